/*
 * Wraps a PausableTimer that starts paused and is resumed or paused by one observer coroutine,
 * which follows the shown flow combined with the caller's pause state. start stores the time and
 * calls reset; reset restarts the count and launches the observer if none runs; stop cancels both.
 * The elapsed flag lets an action set after firing still run.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlin.coroutines.CoroutineContext

/**
 * Runs its action once the view has been shown for the given time, counting only while it is shown
 * and the timer is not paused. Once the time is up, an action set later runs at once.
 */
internal class RefreshTimer(
    private val context: CoroutineContext,
    private val name: String,
    private val uuid: String,
    private val beingShownFlow: Flow<Boolean>,
) {
    private val timer = PausableTimer(context).apply { pause() }
    /**
     * The caller's own pause flag starts true, so until pause() is called only being shown gates
     * the count. pause and resume only change this flag; the observer applies it to the timer.
     */
    private val resumed = MutableStateFlow(true)
    private var action: () -> Unit = {}
    private var timeMillis = 0L
    private var elapsed = false
    private var observer: Job? = null

    fun setAction(action: () -> Unit) {
        this.action = action
        if (elapsed) action()
    }

    fun start(timeMillis: Long) {
        this.timeMillis = timeMillis
        reset()
    }

    /**
     * Counts the full time again from now, even after the timer was stopped.
     */
    fun reset() {
        elapsed = false
        timer.start(timeMillis) {
            XMediatorLogger.debug(Category.Banner) { "($uuid) $name timer fired" }
            elapsed = true
            action()
        }
        // The observer is launched once and kept across resets. After stop has cleared it, the
        // next reset launches a new one, whose first combined value sets the timer's state again.
        if (observer == null) {
            observer = combine(beingShownFlow, resumed) { shown, resumed -> shown && resumed }
                .onEach { running -> if (running) timer.resume() else timer.pause() }
                .launchIn(CoroutineScope(context))
        }
    }

    fun stop() {
        timer.stop()
        observer?.cancel()
        observer = null
    }

    fun pause() {
        resumed.value = false
    }

    fun resume() {
        resumed.value = true
    }
}
