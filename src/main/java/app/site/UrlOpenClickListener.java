/*
 * Click handler for a button inside an AlertDialog. It opens url outside the WebView through
 * MainActivity.openExternalApp.
 */
package app.site;

import android.app.AlertDialog;
import android.view.View;

import java.util.concurrent.ExecutorService;

import tv.pian.app.MainActivity;

public final class UrlOpenClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final String url;
    public final boolean keepOpen;
    public final AlertDialog dialog;

    public UrlOpenClickListener(MainActivity activity, String url, boolean keepOpen, AlertDialog dialog) {
        this.activity = activity;
        this.url = url;
        this.keepOpen = keepOpen;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        ExecutorService executorService = MainActivity.backgroundExecutor;
        MainActivity mainActivity = this.activity;
        String str = this.url;
        // The dialog is dismissed only when openExternalApp returns true and keepOpen is
        // false. When keepOpen is true (a forced update), or opening fails, the dialog stays open.
        if (mainActivity.openExternalApp(str) && !this.keepOpen) {
            this.dialog.dismiss();
        }
    }
}
