/*
 * Carries the per-instance outcome of a waterfall load and turns a success into a stand-alone
 * cache entry. loadScore picks the ecpm used to rank a load. asAdPromise builds a fresh LoadResult
 * around a single instance, so the ad can sit in the cache apart from its waterfall.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.domain.mediation.adapters.LoadInfo
import com.drabenex.xmediator.core.domain.mediation.adapters.Loadable
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

/**
 * What loading one instance gave: its adapter loaded, or the error and the event recording it.
 */
internal sealed class AdapterLoadResult {
    /**
     * The instance configuration that either outcome refers to.
     */
    abstract val resolution: ConfigurationWrapper

    /**
     * A failure keeps the adapter error, the event that records it and the time the load took.
     */
    data class Failure(
        override val resolution: ConfigurationWrapper,
        val error: AdapterLoadError,
        val event: AdEventSource,
        val loadTime: Long,
    ) : AdapterLoadResult()

    data class AdapterResult(
        override val resolution: ConfigurationWrapper,
        val loadable: Loadable,
        val loadEvent: AdEventSource.AdEvent,
        val loadInfo: LoadInfo,
    ) : AdapterLoadResult()
}

/**
 * The score of a load: the ecpm the adapter reported, or else the configured one.
 */
internal fun loadScore(instance: WaterfallAdapterConfiguration, loadInfo: LoadInfo): Float =
    loadInfo.ecpm ?: instance.ecpm

/**
 * The instance alone, as a cached ad promise with a load result of its own.
 */
internal fun AdapterLoadResult.AdapterResult.asAdPromise(
    waterfallId: String,
    waterfallConfig: WaterfallRequest,
    events: List<AdEventSource.AdEvent>,
    adType: com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType,
): AdPromise {
    val response = waterfallConfig.response
    // The placement, lifecycle id, load extras and auto-refresh setting come from the waterfall
    // request. The price floor and viewability come from this instance's configuration. The
    // remaining collections start empty, and the two waterfall types are fixed to BASIC and FAST.
    val loadResult = LoadResult(
        waterfallConfig.placementId,
        response.lifecycleId,
        events,
        emptyList(),
        waterfallId,
        mutableMapOf(),
        emptyMap(),
        com.drabenex.xmediator.core.api.entities.CustomProperties(),
        response.loadExtras,
        AdConfiguration(response.autoRefresh, resolution.configuration.minPriceThreshold()),
        resolution.configuration.viewabilityConfiguration,
        WaterfallType.BASIC,
        WaterfallType.FAST,
        adType,
    )
    // The promise is valued from loadEvent, the event of this instance's own load.
    return AdPromise(AdPromiseInput(loadable, loadResult), loadEvent.fromAdapterEvent())
}
