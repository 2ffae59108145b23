/*
 * Polls the server for notifications newer than the last stored id and posts each one as a system
 * notification. The shared mutex stops runs from overlapping, so only one run at a time reads and
 * advances the stored id. When the request or its "items" array is missing, the run returns retry
 * so WorkManager runs it again later. On the very first run nothing is posted and only the newest
 * id is recorded, so older items are never shown.
 */
package app.site

import android.Manifest
import android.app.Notification
import android.app.PendingIntent
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.work.ListenableWorker.Result
import kotlinx.coroutines.sync.withLock
import notifications.NotificationChannels
import tv.pian.app.MainActivity
import tv.pian.app.NotificationPoll

internal suspend fun NotificationPoll.pollService(): Result {
    return NotificationPoll.mutex.withLock {
        val context = applicationContext
        val client = SiteClient(context)
        val sharedPrefs = client.prefs
        // On the first run only the newest id is stored, nothing is shown.
        val firstRun = sharedPrefs.contains("notification_id").not()

        // The id defaults to 0 when nothing is stored, so the first request asks for everything.
        var since = sharedPrefs.getLong("notification_id", 0)
        val json = client.requestJson("notifications?since=$since") ?: return Result.retry()
        val notifications = json.optJSONArray("items") ?: return Result.retry()

        val nm = NotificationManagerCompat.from(context)
        // On API 33 and up the POST_NOTIFICATIONS runtime permission is also required; below that
        // only the app-level switch counts.
        val allowed = nm.areNotificationsEnabled() &&
                (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ||
                        ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) ==
                        PackageManager.PERMISSION_GRANTED)

        // The first run goes ahead without permission because it only records ids. A blocked later
        // run keeps the stored id, so the missed items come back once notifications are allowed.
        if (allowed || firstRun) {
            NotificationChannels.createNewFilmsChannel(context)
            (0 until notifications.length())
                .map { notifications.getJSONObject(it) }
                .sortedBy { it.getLong("id") }
                .forEach { item ->
                    val id = item.getLong("id")
                    // Items are sorted ascending, so since only grows. An item at or below it, for
                    // example id 7 when since is 7, has already been handled.
                    if (id <= since) return@forEach
                    if (!firstRun) {
                        val intent = Intent(context, MainActivity::class.java).apply {
                            // Each id gets its own data URI, so its PendingIntent stays separate.
                            // Intent equality ignores extras, so with request code 0 every
                            // notification would otherwise share one intent.
                            data = Uri.parse("pian-notification://item/$id")
                            putExtra("url", item.optString("url"))
                            putExtra("notification_token", client.getNotificationToken())
                            flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP
                        }
                        val pendingIntent = PendingIntent.getActivity(
                            context,
                            0,
                            intent,
                            PendingIntent.FLAG_IMMUTABLE
                        )
                        val message = item.optString("body")
                        val notification = NotificationCompat
                            .Builder(context, "new_films")
                            .setSmallIcon(android.R.drawable.ic_dialog_info)
                            .setContentTitle(item.optString("title"))
                            .setContentText(message)
                            .setStyle(NotificationCompat.BigTextStyle().bigText(message))
                            .setContentIntent(pendingIntent)
                            .build()
                            .apply { flags = flags or Notification.FLAG_AUTO_CANCEL }
                        runCatching {
                            // The id string is the tag, so each item gets its own notification and
                            // a repeated id replaces the earlier one.
                            nm.notify(id.toString(), 0, notification)
                        }.getOrElse {
                            // A SecurityException ends the run as success and keeps the ids
                            // already committed, while any other error propagates.
                            if (it !is SecurityException) throw it
                            return Result.success()
                        }
                    }
                    since = id
                    // Saving after each post means an interrupted run does not post earlier items
                    // again.
                    if (!firstRun) sharedPrefs.edit().putLong("notification_id", id).commit()
                }
            // since is now the highest new id. For example, items 5, 9 and 12 with since 4 store
            // 12; this write is the only one on the first run.
            sharedPrefs.edit().putLong("notification_id", since).commit()
            return Result.success()
        }

        // Reached when notifications are blocked and this is not the first run.
        Result.success()
    }
}
