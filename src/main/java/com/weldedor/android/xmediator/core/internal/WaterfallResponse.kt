package com.weldedor.android.xmediator.core.internal

/**
 * A waterfall response: the instances to load in order, the optional fast impression instances and
 * the optional next (postbid) phase. confidenceTimeout is Long.MAX_VALUE when unbounded.
 */
internal data class WaterfallResponse(
    val waterfallName: String,
    val lifecycleId: String,
    val autoRefresh: AutoRefreshTime,
    val confidenceTimeout: Long,
    val configurations: List<WaterfallAdapterConfiguration>,
    val adUnits: List<WaterfallAdapterConfiguration>?,
    val loadExtras: Map<String, Any?>?,
    val next: AdOpportunity?,
)

/**
 * The next phase offered by a waterfall response; name goes back in the next phase request.
 */
internal data class AdOpportunity(val name: String)
