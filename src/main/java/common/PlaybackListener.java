/*
 * Listens to one player of PlayerActivity. The first time the player is ready it seeks to the
 * activity's resumePosition, if there is one, and sets playerReady, after which onStop and
 * onSaveInstanceState read the live position. A playback error opens a dialog that retries
 * (prepare) or leaves the player. download is the cached record played offline, or null when
 * streaming.
 */
package common;

import android.app.AlertDialog;

import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.offline.Download;

import app.site.DialogActionListener;
import tv.pian.app.PlayerActivity;

public final class PlaybackListener implements Player.Listener {
    public final PlayerActivity activity;
    public final ExoPlayer player;
    public final Download download;

    public PlaybackListener(PlayerActivity activity, ExoPlayer player, Download download) {
        this.activity = activity;
        this.player = player;
        this.download = download;
    }

    @Override
    public final void onPlaybackStateChanged(int playbackState) {
        PlayerActivity activity = this.activity;
        // Only the first ready state of this player restores the position; later ones (after a
        // seek or a retry) leave it alone.
        if (playbackState == Player.STATE_READY && !activity.playerReady) {
            if (activity.resumePosition > 0) {
                this.player.seekTo(activity.resumePosition);
            }
            activity.playerReady = true;
        }
    }

    @Override
    public final void onPlayerError(PlaybackException error) {
        PlayerActivity activity = this.activity;
        new AlertDialog.Builder(activity).setTitle("播放失败")
                .setMessage(this.download != null ? "离线缓存无法播放。" : "视频加载失败，请检查网络后重试。")
                .setNegativeButton("退出", new DialogActionListener(activity, 1))
                .setPositiveButton("重试", new DialogActionListener(this.player, 2)).show();
    }
}
