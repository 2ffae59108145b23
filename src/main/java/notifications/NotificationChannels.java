/*
 * The app's notification channels and the periodic notification poll. MainActivity creates both
 * channels and schedules the poll on every start, MainTask reschedules it after each config fetch,
 * and a poll creates the "new_films" channel again before it posts.
 */
package notifications;

import android.content.Context;

import androidx.core.app.NotificationChannelCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import java.util.concurrent.TimeUnit;

import tv.pian.app.NotificationPoll;

public final class NotificationChannels {
    /** The channel the notification poll posts new films to. */
    public static final String CHANNEL_NEW_FILMS = "new_films";
    /** The channel of PianDownloadService's foreground notification. */
    public static final String CHANNEL_DOWNLOADS = "downloads";
    public static final String POLL_WORK = "notification_poll";

    /**
     * Creates the "new_films" channel; creating it again changes nothing. Below API 26 there are
     * no channels and this does nothing.
     */
    public static void createNewFilmsChannel(Context context) {
        NotificationManagerCompat.from(context).createNotificationChannel(new NotificationChannelCompat.Builder(CHANNEL_NEW_FILMS, NotificationManagerCompat.IMPORTANCE_DEFAULT).setName("新片推送").setDescription("有新片时提醒").build());
    }

    /** Creates the "downloads" channel, quiet, for the offline cache progress. */
    public static void createDownloadsChannel(Context context) {
        NotificationManagerCompat.from(context).createNotificationChannel(new NotificationChannelCompat.Builder(CHANNEL_DOWNLOADS, NotificationManagerCompat.IMPORTANCE_LOW).setName("离线缓存").setDescription("离线缓存的下载进度").build());
    }

    /**
     * Keeps one periodic NotificationPoll every minutes (WorkManager raises anything below 15),
     * run only with a network. UPDATE keeps the existing work and its period start, so calling
     * this again with the same interval does not restart the schedule.
     */
    public static void schedulePoll(Context context, long minutes) {
        PeriodicWorkRequest request = new PeriodicWorkRequest.Builder(NotificationPoll.class, minutes, TimeUnit.MINUTES).setConstraints(new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()).build();
        WorkManager.getInstance(context).enqueueUniquePeriodicWork(POLL_WORK, ExistingPeriodicWorkPolicy.UPDATE, request);
    }
}
