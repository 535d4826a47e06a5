package com.weldedor.android.xmediator.core.internal

/**
 * A tuple class that pairs an ad with its value.
 * Ordered by value, highest first; ties are broken by the configuration's sort key.
 *
 * @property resolutionInfo ad auxiliary information.
 * @property instanceValue ad value.
 */
internal class CacheableConfiguration(
    val resolutionInfo: ConfigurationWrapper,
    val instanceValue: CacheableValue,
) : Comparable<CacheableConfiguration> {
    /**
     * Operands are swapped so the higher value sorts first; equal values fall back to ascending
     * sort key.
     */
    override fun compareTo(other: CacheableConfiguration): Int {
        return when (val comparison = other.instanceValue.compareTo(instanceValue)) {
            // A sorted set keeps only one of two entries whose value and sort key are both equal,
            // even when equals differs.
            0 -> resolutionInfo.configuration.sortKey().compareTo(other.resolutionInfo.configuration.sortKey())
            else -> comparison
        }
    }

    override fun toString(): String {
        return "CacheableConfiguration(resolutionInfo=$resolutionInfo, instanceValue=$instanceValue)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CacheableConfiguration) return false
        if (resolutionInfo != other.resolutionInfo) return false
        if (instanceValue != other.instanceValue) return false
        return true
    }

    /**
     * Uses the same two fields as equals so equal objects hash alike.
     */
    override fun hashCode(): Int {
        var result = resolutionInfo.hashCode()
        result = 31 * result + instanceValue.hashCode()
        return result
    }
}
