/*
 * Handles a click in one of two option dialogs, with the behaviour chosen by kind. Kind 0 treats
 * the host as a DownloadsActivity and the payload as a DownloadEntry, and asks PianDownloadService
 * to remove that entry's download. Any other kind treats the host as a PlayerActivity and the
 * payload as a float array of speeds, and applies the clicked speed. The caller must pair kind,
 * host type and payload type correctly, or the casts throw ClassCastException.
 */
package app.site;

import android.content.DialogInterface;
import android.content.Intent;

import androidx.activity.ComponentActivity;
import androidx.media3.common.PlaybackParameters;
import androidx.media3.common.util.Util;
import androidx.media3.exoplayer.ExoPlayer;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;

import tv.pian.app.DownloadsActivity;
import tv.pian.app.PianDownloadService;
import tv.pian.app.PlayerActivity;

public final class OptionDialogListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final ComponentActivity host;
    public final Object payload;

    public OptionDialogListener(ComponentActivity host, Object payload, int kind) {
        this.kind = kind;
        this.host = host;
        this.payload = payload;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        Object result;
        Object itemEntry = this.payload;
        final ComponentActivity detailHost = this.host;
        switch (this.kind) {
            case 0:
                final DownloadsActivity activity = (DownloadsActivity) detailHost;
                final DownloadEntry selected = (DownloadEntry) itemEntry;
                // Building and starting the service intent sits inside a try, so any throw becomes
                // a captured result that the activity reports rather than a crash.
                try {
                    final String contentId = selected.contentId;
                    // Below 26 for Util.SDK_INT the service is started with startService, otherwise with
                    // startForegroundService. The intents are identical: the REMOVE_DOWNLOAD
                    // action, the foreground flag and the entry's contentId.
                    if (Util.SDK_INT < 26) {
                        Intent intent = new Intent(activity, (Class<?>) PianDownloadService.class).setAction("androidx.media3.exoplayer.downloadService.action.REMOVE_DOWNLOAD").putExtra("foreground", true).putExtra("content_id", contentId);
                        activity.startService(intent);
                    } else {
                        Intent foregroundIntent = new Intent(activity, (Class<?>) PianDownloadService.class).setAction("androidx.media3.exoplayer.downloadService.action.REMOVE_DOWNLOAD").putExtra("foreground", true).putExtra("content_id", contentId);
                        activity.startForegroundService(foregroundIntent);
                    }
                    result = Unit.INSTANCE;
                } catch (Throwable th) {
                    result = ResultKt.createFailure(th);
                }
                // The toast appears only when the captured result yields a non-null throwable;
                // success returns silently.
                Throwable failure = result instanceof Result.Failure ? ((Result.Failure) result).exception : null;
                if (failure != null) {
                    UiUtils.showToast(activity, "无法启动缓存服务，请重试");
                }
                return;
            default:
                final PlayerActivity playerActivity = (PlayerActivity) detailHost;
                final float[] speeds = (float[]) itemEntry;
                // which indexes straight into the speeds array, so the dialog's items must follow
                // the same order. For speeds {0.5, 1.0, 1.5, 2.0} and which 2, playbackSpeed
                // becomes 1.5. The speed is stored on the activity even when no player exists.
                float speed = playerActivity.playbackSpeed = speeds[which];
                ExoPlayer player = playerActivity.player;
                if (player != null) {
                    PlaybackParameters oldParams = player.getPlaybackParameters();
                    // The new PlaybackParameters keeps the old value's pitch field and replaces only the speed.
                    final PlaybackParameters newParams = new PlaybackParameters(speed, oldParams.pitch);
                    player.setPlaybackParameters(newParams);
                }
                // Only this branch dismisses the dialog explicitly.
                dialogInterface.dismiss();
                return;
        }
    }
}
