/*
 * Records a loaded instance's waterfall, placement id and key, and which InstanceSource path
 * supplied it.
 */
package com.weldedor.android.xmediator.core.internal

internal data class InstanceSourceInfo(
    val waterfallId: String,
    val placementId: String,
    val placementKey: String,
    val source: InstanceSource,
)

internal enum class InstanceSource {
    WATERFALL_RESULT,
    CLIENT_BIDDING,
    SERVER_BIDDING,
    ALREADY_LOADED,
    INSTANCE_SOFT_TIMEOUT,
}
