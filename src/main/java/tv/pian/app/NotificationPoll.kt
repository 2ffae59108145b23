/*
 * The WorkManager worker behind the notification poll. NotificationChannels.schedulePoll keeps one
 * periodic run of it; pollNow adds a single run at once, as after the notification permission is
 * granted. The work itself is pollService (NotificationPollCoroutine.kt).
 */
package tv.pian.app

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import app.site.pollService
import kotlinx.coroutines.sync.Mutex

class NotificationPoll(context: Context, params: WorkerParameters) : CoroutineWorker(context, params) {
    override suspend fun doWork(): Result = pollService()

    companion object {
        /** Shared by every run, so a periodic and an immediate poll never overlap. */
        val mutex = Mutex()

        /** Enqueues one poll now, next to the periodic one. */
        @JvmStatic
        fun pollNow(context: Context) {
            WorkManager.getInstance(context).enqueue(OneTimeWorkRequest.from(NotificationPoll::class.java))
        }
    }
}
