/*
 * Extension on CoroutineWorker that receives a JobFuture and sets its future with foreground
 * information.
 */
package app.work

import androidx.work.CoroutineWorker
import androidx.work.impl.utils.futures.SettableFuture

/** Holds the future that doWorkCoroutine fills in. */
internal class JobFuture(val future: SettableFuture<Any>)

internal suspend fun CoroutineWorker.doWorkCoroutine(jobFuture: JobFuture) {
    // Foreground info is not provided, so the future is never completed here.
    val foregroundInfo: Any = throw IllegalStateException("Not implemented")
    jobFuture.future.set(foregroundInfo)
}
