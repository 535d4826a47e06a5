/*
 * Detects a stalled main thread by posting a no-op tick to its looper and checking, on later runs
 * of checkTask, whether the tick has run. The tick clears tickPostedAt on the main thread while
 * checkTask sets and reads it on its own thread. checkTask is not scheduled by this class, and
 * each run either posts a new tick or judges the pending one.
 */
package com.weldedor.android.xmediator.core.internal

import android.app.Application
import android.os.Handler
import android.os.SystemClock
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService

/**
 * Watches the main thread. Each run of checkTask posts a tick to it unless one is pending; a tick
 * still pending after ANR_THRESHOLD_MILLIS means the main thread is blocked, and if its stack is
 * in the SDK one ANR report is stored for that block.
 */
internal class AnrMonitor(
    application: Application,
    private val filter: SdkErrorFilter,
    private val handler: AnrReportHandler,
) {
    // A daemon thread, so the watch never keeps the process alive.
    val executor: ScheduledExecutorService = Executors.newSingleThreadScheduledExecutor { task ->
        Thread(task, "xmediator-anr-monitor").apply { isDaemon = true }
    }

    private val mainHandler = Handler(application.mainLooper)

    /**
     * Null means no tick is waiting; volatile because the main thread clears it while the checking
     * thread reads it.
     */
    @Volatile
    private var tickPostedAt: Long? = null

    /**
     * Touched only inside checkTask; it is reset when the next tick is posted, so each block is
     * judged once.
     */
    private var reported = false

    private val tick = Runnable {
        tickPostedAt = null
    }

    val checkTask = Runnable {
        val postedAt = tickPostedAt
        if (postedAt == null) {
            reported = false
            tickPostedAt = SystemClock.uptimeMillis()
            mainHandler.post(tick)
        } else if (!reported && SystemClock.uptimeMillis() - postedAt >= ANR_THRESHOLD_MILLIS) {
            reported = true
            val stackTrace = mainHandler.looper.thread.stackTrace
            // reported is already true, so a block the filter does not match is not examined again
            // either.
            filter.match(stackTrace)?.let {
                handler.handle(it, "Main thread blocked for ${ANR_THRESHOLD_MILLIS} ms", stackTrace)
            }
        }
    }

    private companion object {
        const val ANR_THRESHOLD_MILLIS = 5_000L
    }
}
