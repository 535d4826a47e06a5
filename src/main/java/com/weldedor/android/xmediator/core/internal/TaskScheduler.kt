/*
 * One thread runs every task, so a slow task delays later ones; the returned future can cancel a
 * task that has not run yet.
 */
package com.weldedor.android.xmediator.core.internal

import java.util.concurrent.Executors
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

/**
 * Runs tasks later on one background thread, in the order they fall due.
 */
internal class TaskScheduler {
    private val executor = Executors.newSingleThreadScheduledExecutor()

    fun schedule(delayMillis: Long, task: () -> Unit): ScheduledFuture<*> =
        executor.schedule(task, delayMillis, TimeUnit.MILLISECONDS)
}
