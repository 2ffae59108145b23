/*
 * Handles a dialog button click according to kind. Kind 0 requests the POST_NOTIFICATIONS
 * permission through MainActivity's permissionLauncher, kind 1 finishes a PlayerActivity, and any
 * other kind calls prepare on the player. Each branch casts host, so host must match the kind; the
 * clicked button index is never used.
 */
package app.site;

import android.content.DialogInterface;

import androidx.media3.exoplayer.ExoPlayer;


import tv.pian.app.MainActivity;
import tv.pian.app.PlayerActivity;

public final class DialogActionListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object host;

    public DialogActionListener(Object host, int kind) {
        this.kind = kind;
        this.host = host;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        Object obj = this.host;
        switch (this.kind) {
            case 0:
                final MainActivity activity = (MainActivity) obj;
                activity.permissionLauncher.launch("android.permission.POST_NOTIFICATIONS");
                return;
            case 1:
                final PlayerActivity playerActivity = (PlayerActivity) obj;
                playerActivity.finish();
                return;
            default:
                final ExoPlayer exoPlayer = (ExoPlayer) obj;
                exoPlayer.prepare();
                return;
        }
    }
}
