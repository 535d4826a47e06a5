/*
 * Lifecycle contract for a tracker: track first registers the callback, then either fire forces
 * the result or cancel ends tracking.
 */
package com.weldedor.android.xmediator.core.internal

/**
 * Reports at most one [ImpressionResult] for a shown ad, on the main thread.
 */
internal interface ImpressionTracker {
    fun track(callback: (ImpressionResult) -> Unit)

    /**
     * The network counted the impression: report it now.
     */
    fun fire()

    /**
     * Stops tracking; nothing is reported afterwards.
     */
    fun cancel()
}
