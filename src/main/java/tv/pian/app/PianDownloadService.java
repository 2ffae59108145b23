/*
 * Service started by MainActivity.onResume with media3's download INIT action.
 */
package tv.pian.app;

import android.app.Notification;

import androidx.media3.exoplayer.offline.Download;
import androidx.media3.exoplayer.offline.DownloadManager;
import androidx.media3.exoplayer.offline.DownloadNotificationHelper;
import androidx.media3.exoplayer.offline.DownloadService;
import androidx.media3.exoplayer.scheduler.Scheduler;

import app.site.DownloadHelper;

import java.util.List;

import notifications.NotificationChannels;

public final class PianDownloadService
extends DownloadService {
    /**
     * The foreground notification goes to the "downloads" channel, which
     * NotificationChannels.createDownloadsChannel creates when the app starts; no channel is created here.
     */
    public PianDownloadService() {
        super(1, DEFAULT_FOREGROUND_NOTIFICATION_UPDATE_INTERVAL, null, 0, 0);
    }

    /** The process's one manager, shared with DownloadHelper's readers. */
    @Override
    protected DownloadManager getDownloadManager() {
        return DownloadHelper.getDownloadManager(this);
    }

    /** No scheduler: downloads run only while the service runs. */
    @Override
    protected Scheduler getScheduler() {
        return null;
    }

    /** Made on the first notification and reused for every update after it. */
    private DownloadNotificationHelper notificationHelper;

    @Override
    protected Notification getForegroundNotification(List<Download> downloads, int notMetRequirements) {
        if (notificationHelper == null) {
            notificationHelper = new DownloadNotificationHelper(this, NotificationChannels.CHANNEL_DOWNLOADS);
        }
        return notificationHelper.buildProgressNotification(this, android.R.drawable.stat_sys_download, null, null, downloads, notMetRequirements);
    }
}
