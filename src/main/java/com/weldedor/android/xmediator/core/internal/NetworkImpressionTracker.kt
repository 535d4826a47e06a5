/*
 * Holds one pending callback. track() stores it; fire() takes it and launches a coroutine that
 * waits for beingShownFlow to emit true before reporting Impressed; cancel() drops both.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * Counts the impression the network reports through [fire], once the view is being shown.
 */
internal class NetworkImpressionTracker(
    private val scope: CoroutineScope,
    private val viewHandle: Viewable,
    private val uuid: String,
) : ImpressionTracker {
    private var callback: ((ImpressionResult) -> Unit)? = null
    private var job: Job? = null

    override fun track(callback: (ImpressionResult) -> Unit) {
        this.callback = callback
    }

    override fun fire() {
        // Because the callback is cleared, a fire() without track(), or a second fire(), returns
        // here.
        val callback = callback ?: return
        this.callback = null
        XMediatorLogger.debug(Category.Banner) { "[$uuid] ${ImpressionCallbackLogger()}" }
        job = scope.launch {
            viewHandle.beingShownFlow.first { it }
            callback(ImpressionResult.Impressed)
        }
    }

    override fun cancel() {
        callback = null
        // Cancelling a job that is still waiting means the callback never runs.
        job?.cancel()
    }
}
