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
    public final boolean closeOnSuccess;
    public final AlertDialog dialog;

    public UrlOpenClickListener(MainActivity activity, String url, boolean closeOnSuccess, AlertDialog dialog) {
        this.activity = activity;
        this.url = url;
        this.closeOnSuccess = closeOnSuccess;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        ExecutorService executorService = MainActivity.backgroundExecutor;
        MainActivity mainActivity = this.activity;
        String str = this.url;
        // The dialog is dismissed only when openExternalApp returns true and closeOnSuccess is
        // false. When closeOnSuccess is true, or opening fails, the dialog stays open.
        if (mainActivity.openExternalApp(str) && !this.closeOnSuccess) {
            this.dialog.dismiss();
        }
    }
}
