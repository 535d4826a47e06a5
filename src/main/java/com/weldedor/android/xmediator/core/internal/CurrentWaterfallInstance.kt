/*
 * Pairs a waterfall instance's resolution info with its start time, giving value equality, hashing
 * and a readable string over both fields.
 */
package com.weldedor.android.xmediator.core.internal

internal class CurrentWaterfallInstance(
    val waterfallInstanceResolutionInfo: ConfigurationWrapper,
    val startTime: Long,
) {

    override fun toString(): String {
        return "CurrentWaterfallInstance(waterfallInstanceResolutionInfo=$waterfallInstanceResolutionInfo, startTime=$startTime)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CurrentWaterfallInstance) return false

        if (waterfallInstanceResolutionInfo != other.waterfallInstanceResolutionInfo) return false
        if (startTime != other.startTime) return false

        return true
    }

    override fun hashCode(): Int {
        // Combines the two fields with the usual multiply-by-31 scheme, so objects that equals
        // treats as equal get the same hash.
        var result = waterfallInstanceResolutionInfo.hashCode()
        result = 31 * result + startTime.hashCode()
        return result
    }
}
