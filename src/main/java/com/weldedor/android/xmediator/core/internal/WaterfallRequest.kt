/*
 * Bundles the inputs of one waterfall run and derives keys from them. placementKey joins the
 * adType value and the placement id, so an adType value of "banner" with placement "top" gives
 * "banner/top".
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType

/**
 * The input of one waterfall run. result is the fast waterfall run before this one, if any.
 */
internal data class WaterfallRequest(
    val response: WaterfallResponse,
    val instances: List<WaterfallAdapterConfiguration>,
    val result: DeferredWaterfall?,
    val placementId: String,
    val adType: AdType,
) {
    /**
     * Read from the response on every access, so it always matches the response this request
     * holds.
     */
    val waterfallId: String get() = response.waterfallName

    /**
     * Tells this placement's instances apart from other placements' in the shared per-format cache.
     */
    val placementKey: String get() = "${adType.value}/$placementId"
}
