/*
 * Serialized form of an ad event: four strings naming the event type and the lifecycle, waterfall
 * and placement it belongs to.
 */
package com.weldedor.android.xmediator.core.internal

import com.google.gson.annotations.SerializedName

internal class AdEventDto(
    @SerializedName("type") private val type: String,
    @SerializedName("lifecycle_id") private val lifecycleId: String,
    @SerializedName("waterfall_id") private val waterfallId: String,
    @SerializedName("placement_id") private val placementId: String
)
