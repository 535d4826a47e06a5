package com.weldedor.android.xmediator.core.internal

/**
 * Maps a ConfigurationWrapper into a CacheableValue object
 */
internal fun ConfigurationWrapper.fromResolutionInfo() = configuration.fromBid()

/**
 * Maps an AdEventSource.AdEvent object into a CacheableValue object
 */
internal fun AdEventSource.AdEvent.fromAdapterEvent() = CacheableValue(
    normalizedValue = normalizedValue(),
    instanceValue = instance.instanceValue(),
)

/**
 * Maps an AdapterLoadResult.AdapterResult object into a CacheableValue object
 */
internal fun AdapterLoadResult.AdapterResult.fromAdapterResult() =
    this.loadEvent
        .fromAdapterEvent()

/**
 * Maps a WaterfallAdapterConfiguration object into a CacheableValue object
 */
internal fun WaterfallAdapterConfiguration.fromBid() =
    CacheableValue(
        normalizedValue = normalizedValue(),
        instanceValue = instanceValue(),
    )
