/*
 * Extension on CoroutineWorker that receives a JobFuture and sets its future with foreground
 * information.
 */
package app.work

import androidx.work.CoroutineWorker

internal suspend fun CoroutineWorker.doWorkCoroutine(jobFuture: JobFuture) {
    // Foreground info is not provided, so the future is never completed here.
    val foregroundInfo: Any = throw IllegalStateException("Not implemented")
    jobFuture.future.set(foregroundInfo)
}
