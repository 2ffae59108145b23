/*
 * When a MainActivity dialog is dismissed, by any means, it asks the activity to show its
 * notification prompt, so that prompt follows the dialog.
 */
package app.site;

import android.content.DialogInterface;


import tv.pian.app.MainActivity;

public final class MainDismissListener implements DialogInterface.OnDismissListener {
    public final MainActivity activity;

    public MainDismissListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        MainActivity mainActivity = this.activity;
        mainActivity.showNotificationPrompt();
    }
}
