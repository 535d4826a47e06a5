/*
 * Carries the outcome of one placement load. matchedSource is the first AdEvent in events, so
 * failure events before it are skipped and the earliest fill wins.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.api.entities.CustomProperties
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterImpressionInfo
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType

/**
 * The outcome of one placement load: the events of its waterfall phases and what the loaded ad
 * needs afterwards (auto refresh, viewability, impression info).
 */
internal data class LoadResult(
    val placementId: String,
    val lifecycleId: String,
    val events: List<AdEventSource>,
    val secondaryEvents: List<AdEventSource>,
    val waterfallId: String,
    val configuration: MutableMap<String, Any?>,
    val tags: Map<String, Any?>,
    val properties: CustomProperties,
    val loadExtras: Map<String, Any?>?,
    val config: AdConfiguration,
    val viewability: ViewabilityConfiguration?,
    val firstPhase: WaterfallType,
    val secondPhase: WaterfallType,
    val adType: AdType,
    val impressionInfo: AdapterImpressionInfo? = null,
    val adSpace: String? = null,
) {
    /**
     * The load event of the instance that filled, or null for a no-fill.
     */
    val matchedSource: AdEventSource.AdEvent?
        get() = events.firstOrNull { it is AdEventSource.AdEvent } as AdEventSource.AdEvent?

    /**
     * The configuration of the instance that filled.
     */
    val instance: WaterfallAdapterConfiguration?
        get() = matchedSource?.instance

    /**
     * False when events is empty or holds only failures.
     */
    fun isMatched(): Boolean = matchedSource != null

    /**
     * copy is shallow, so the returned result shares the same mutable configuration map with this
     * one.
     */
    fun withImpressionInfo(impressionInfo: AdapterImpressionInfo?): LoadResult = copy(impressionInfo = impressionInfo)

    /**
     * Like withImpressionInfo, returns a copy and leaves this result unchanged.
     */
    fun withAdSpace(adSpace: String?): LoadResult = copy(adSpace = adSpace)

    // A next phase request refers to the load it continues.
    fun requestId(): String = lifecycleId

    // A buffered ad keeps the lifecycle of the load that filled the buffer.
    fun bufferLifecycleId(): String = lifecycleId
}
