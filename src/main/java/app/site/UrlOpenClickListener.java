/*
 * Click handler for a button inside an AlertDialog. It opens url outside the WebView through
 * MainActivity.openExternalApp.
 */
package app.site;

import android.app.AlertDialog;
import android.view.View;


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
        MainActivity mainActivity = this.activity;
        String url = this.url;
        // The dialog is dismissed only when openExternalApp returns true and keepOpen is
        // false. When keepOpen is true (a forced update), or opening fails, the dialog stays open.
        if (mainActivity.openExternalApp(url) && !this.keepOpen) {
            this.dialog.dismiss();
        }
    }
}
