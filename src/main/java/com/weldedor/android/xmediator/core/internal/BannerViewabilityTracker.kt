/*
 * Decides whether a shown banner earns an impression. track starts a coroutine that combines the
 * shown flag with app visibility and, each time both hold, samples on-screen time on the main
 * thread. fire reports an impression without any check. report delivers at most one result,
 * clearing the callback and stopping the job, and cancel drops the callback so nothing is
 * delivered.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.domain.banner.AppVisibilityState
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Counts an impression once the banner has been shown, with the app in the foreground and at least
 * the configured share of it on screen, for the configured time without a break. If another view
 * covers it at that point, the impression fails instead (unless the obstruction check is disabled).
 */
internal class BannerViewabilityTracker(
    private val dispatchers: CoroutineDispatchers,
    private val scope: CoroutineScope,
    val viewHandle: Viewable,
    private val config: ViewabilityConfiguration,
    val id: String,
    private val appVisibilityState: AppVisibilityState = AppVisibilityState(),
) : ImpressionTracker {
    /**
     * Set by track and cleared by report or cancel; while it is null, every report does nothing.
     */
    private var callback: ((ImpressionResult) -> Unit)? = null
    private var job: Job? = null

    override fun track(callback: (ImpressionResult) -> Unit) {
        this.callback = callback
        job = scope.launch {
            // collectLatest cancels a running sampling loop when visibility changes, so hiding the
            // banner or backgrounding the app restarts the count from zero.
            combine(viewHandle.beingShownFlow, appVisibilityState.observe()) { shown, status ->
                shown && status == AppVisibilityStatus.Foreground
            }.collectLatest { visible ->
                if (visible) report(awaitViewable())
            }
        }
    }

    override fun fire() {
        scope.launch { report(ImpressionResult.Impressed) }
    }

    override fun cancel() {
        callback = null
        job?.cancel()
    }

    // Samples the view on the main thread, where it may be read.
    private suspend fun awaitViewable(): ImpressionResult = withContext(dispatchers.main()) {
        var visibleMillis = 0L
        while (visibleMillis < config.minVisibleTimeMillis) {
            delay(CHECK_INTERVAL_MILLIS)
            // Any sample under the threshold resets the count. Example: with minVisibleTimeMillis
            // 1000, ten 100 ms samples in a row must each reach the percentage.
            visibleMillis = if (visiblePercentage() >= config.minVisiblePercentage) visibleMillis + CHECK_INTERVAL_MILLIS else 0L
        }
        val obstructingView = (viewHandle as? ViewabilityObserver)?.obstructingViewInfo
        // Obstruction is read only once, after the time is reached; a viewable that is not a
        // ViewabilityObserver never fails this way.
        if (XMediatorToggles.viewabilityObstructionDisabled || obstructingView == null) return@withContext ImpressionResult.Impressed
        val message = BannerObstructionMessage(this@BannerViewabilityTracker)
        XMediatorLogger.warning(Category.Banner, message)
        ImpressionResult.Failed(ImpressionResult.OBSTRUCTED, message())
    }

    // A viewable that is not a view counts as fully on screen.
    private fun visiblePercentage(): Int = (viewHandle as? ViewabilityObserver)?.visiblePercentage() ?: 100

    private suspend fun report(result: ImpressionResult) {
        withContext(dispatchers.main()) {
            val callback = callback ?: return@withContext
            // Cleared before the call so that fire and the tracking loop together still give one
            // delivery.
            this@BannerViewabilityTracker.callback = null
            job?.cancel()
            callback(result)
        }
    }

    private companion object {
        const val CHECK_INTERVAL_MILLIS = 100L
    }
}
