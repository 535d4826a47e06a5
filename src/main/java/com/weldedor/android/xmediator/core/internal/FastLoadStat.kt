package com.weldedor.android.xmediator.core.internal

/**
 * One fill of a placement, saved into the load history.
 */
internal data class FastLoadStat(
    val placementId: String,
    val adType: String,
    val network: String,
    val ecpm: Float,
    val durationMillis: Long,
)
