/*
 * Counts remainingMillis down in coroutine steps. pause() cancels the running step but keeps the
 * count, and resume() starts a new countdown from it. Example: start(600) runs steps of 250, 250
 * and 100; a pause 300 ms in leaves 350, so after resume steps of 250 and 100 run.
 */
package com.weldedor.android.xmediator.core.internal

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

/**
 * Runs an action once its delay has passed; time spent paused does not count. The countdown runs
 * in steps, so a pause loses at most the step under way.
 */
internal class PausableTimer(context: CoroutineContext) {
    private val scope = CoroutineScope(context)
    private var action: (() -> Unit)? = null
    private var remainingMillis = 0L
    private var paused = false
    private var job: Job? = null

    /**
     * Replaces any countdown under way. While paused, the countdown waits for [resume].
     */
    fun start(delayMillis: Long, action: () -> Unit) {
        // Clears the old action, so a replaced countdown never fires it.
        stop()
        this.action = action
        remainingMillis = delayMillis
        if (!paused) countDown()
    }

    fun pause() {
        paused = true
        job?.cancel()
        job = null
    }

    fun resume() {
        paused = false
        // The job check stops a resume() during a running countdown from starting a second one.
        if (job == null && action != null) countDown()
    }

    fun stop() {
        job?.cancel()
        job = null
        action = null
    }

    private fun countDown() {
        job = scope.launch {
            while (remainingMillis > 0) {
                val step = minOf(STEP_MILLIS, remainingMillis)
                delay(step)
                remainingMillis -= step
            }
            val action = action
            // Cleared before invoking, so the action can call start() again without its new
            // countdown being wiped.
            this@PausableTimer.action = null
            job = null
            action?.invoke()
        }
    }

    private companion object {
        const val STEP_MILLIS = 250L
    }
}
