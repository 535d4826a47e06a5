/*
 * Wraps one BannerViewabilityTracker at a time, built on the session's scope and dispatchers and
 * tagged with the session's uuid.
 */
package com.weldedor.android.xmediator.core.internal

import kotlinx.coroutines.CoroutineScope

/**
 * Tracks the viewability impression of one shown ad at a time; [start] again replaces the tracking.
 */
internal class AdSession(
    private val scope: CoroutineScope,
    private val dispatchers: CoroutineDispatchers,
    private val uuid: String,
) {
    private var tracker: ImpressionTracker? = null

    fun start(viewable: Viewable, config: ViewabilityConfiguration, callback: (ImpressionResult) -> Unit) {
        // Any previous tracker is cancelled and dropped before the new one is made, so only the
        // newest tracker is held.
        stop()
        tracker = BannerViewabilityTracker(dispatchers, scope, viewable, config, uuid).also { it.track(callback) }
    }

    fun stop() {
        tracker?.cancel()
        tracker = null
    }
}
