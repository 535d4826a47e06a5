/*
 * DEFAULT holds the constructor defaults: no network impressions, and 50 percent visible for 1000
 * ms.
 */
package com.weldedor.android.xmediator.core.internal

/**
 * How a banner impression is counted: by the network's own callback, or once at least
 * minVisiblePercentage of the view has been visible for minVisibleTimeMillis.
 */
internal data class ViewabilityConfiguration(
    val trackNetworkImpressions: Boolean = false,
    val minVisiblePercentage: Int = 50,
    val minVisibleTimeMillis: Long = 1000,
) {
    companion object {
        val DEFAULT = ViewabilityConfiguration()
    }
}
