package com.drabenex.xmediator.core.api.entities

/**
 * The outcome of a load as the app sees it; networkName and ecpm are null for a no-fill.
 */
data class LoadResult(
    val placementId: String,
    val waterfallId: String,
    val lifecycleId: String,
    val networkName: String?,
    val ecpm: Double?,
)
