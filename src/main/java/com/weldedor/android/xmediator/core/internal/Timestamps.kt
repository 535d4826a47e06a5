/*
 * Returns whatever the given provider counts, so its time base depends on that provider.
 */
package com.weldedor.android.xmediator.core.internal

internal object Timestamps {
    /**
     * Milliseconds since the epoch, from the given provider.
     */
    fun of(timeProvider: TimeProvider): Long = timeProvider.millis()
}
