/*
 * Small accessors that read an adapter configuration's ecpm, priority and id under the names other
 * code uses, plus an optional price threshold.
 */
package com.weldedor.android.xmediator.core.internal

internal data class Timeout(val value: Long)

/**
 * How the instance got into the waterfall.
 */
internal enum class AdMode {
    WATERFALL,
    CLIENT_BIDDING,
    SERVER_BIDDING,
}

internal fun WaterfallAdapterConfiguration.normalizedValue(): Float = ecpm

internal fun WaterfallAdapterConfiguration.instanceValue(): Int = priority

internal fun WaterfallAdapterConfiguration.sortKey(): String = id

/**
 * The instance's "min_price_threshold" param, if it is a number.
 */
internal fun WaterfallAdapterConfiguration.minPriceThreshold(): Long? =
    (params["min_price_threshold"] as? Number)?.toLong()
