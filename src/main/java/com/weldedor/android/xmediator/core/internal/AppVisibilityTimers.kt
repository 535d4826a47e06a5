/*
 * Runs delayed actions on timers that stop counting while the app is in the background. Each
 * scheduled timer stays in a shared list until it fires. A visibility observer, started at
 * construction, pauses every listed timer on Background and resumes them on any other status.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.domain.banner.AppVisibilityState
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

internal class AppVisibilityTimers(
    appVisibility: AppVisibilityState,
    dispatchers: CoroutineDispatchers,
    private val timers: MutableList<PausableTimer> = CopyOnWriteArrayList()
) {
    private val scope = CoroutineScope(SupervisorJob() + dispatchers.default())

    init {
        appVisibility.observe()
            .onEach { if (it == AppVisibilityStatus.Background) pauseAll() else resumeAll() }
            .launchIn(scope)
    }

    fun scheduleTimer(delay: Long, onFire: TimerAction) {
        val timer = PausableTimer(scope.coroutineContext)
        timers += timer
        timer.start(delay) {
            onFire.run()
            timers.remove(timer)
        }
    }

    private fun pauseAll() = timers.forEach { it.pause() }
    private fun resumeAll() = timers.forEach { it.resume() }
}
