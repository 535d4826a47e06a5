/*
 * Orders instances so the best one compares greatest.
 */
package com.weldedor.android.xmediator.core.internal

/**
 * An instance's worth: the higher normalizedValue wins; on a tie the lower instanceValue (the
 * earlier waterfall position) wins.
 */
internal data class CacheableValue(
    val normalizedValue: Float,
    val instanceValue: Int,
) : Comparable<CacheableValue> {
    override fun compareTo(other: CacheableValue): Int =
        when (val comparison = normalizedValue.compareTo(other.normalizedValue)) {
            // Operands are reversed, so (1.0, 2) > (1.0, 5) when normalizedValue ties.
            0 -> other.instanceValue.compareTo(instanceValue)
            else -> comparison
        }
}
