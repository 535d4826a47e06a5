/*
 * Each create() returns a new AdNotifier that shares this tracker's event tracker and clock.
 */
package com.weldedor.android.xmediator.core.internal

/**
 * Makes the notifier of each loaded ad; its reports carry the time since the ad was loaded.
 */
internal class LoadLatencyTracker(
    private val eventTracker: EventTracker,
    private val timeProvider: TimeProvider,
) {
    fun create(adRepository: AdRepository): AdNotifier = AdNotifier(eventTracker, timeProvider, adRepository)
}
