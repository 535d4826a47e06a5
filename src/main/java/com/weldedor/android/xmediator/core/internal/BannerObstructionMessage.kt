/*
 * Builds, only when invoked, a log line naming what obstructs a banner tracker; it prints null
 * when the view handle is not a ViewabilityObserver.
 */
package com.weldedor.android.xmediator.core.internal

internal class BannerObstructionMessage(private val tracker: BannerViewabilityTracker) : () -> String {
    override fun invoke(): String = "(" + tracker.id + ") BannerViewabilityImpressionTracker: Obstructed by " + (tracker.viewHandle as? ViewabilityObserver)?.obstructingViewInfo
}
