/*
 * Gson shapes for the parts of one waterfall response: a confidence block, the next phase name,
 * each ad instance with its load parameters, and that instance's viewability thresholds. A
 * nullable field is one the JSON may leave out, and toWaterfallResponse replaces each missing one
 * with a default when it builds WaterfallAdapterConfiguration.
 */
package com.weldedor.android.xmediator.core.internal

import com.google.gson.annotations.SerializedName

internal data class ConfidenceDTO(
    @SerializedName("timeout")
    val timeout: Long?,
)

internal data class NextPhaseDTO(
    @SerializedName("name")
    val name: String,
)

internal data class InstanceDTO(
    @SerializedName("id")
    val id: String,
    @SerializedName("name")
    val name: String,
    @SerializedName("classname")
    val classname: String,
    @SerializedName("params")
    val params: Map<String, Any>?,
    @SerializedName("ecpm")
    val ecpm: Float?,
    @SerializedName("timeout")
    val timeout: Long?,
    @SerializedName("confidence")
    val confidence: Int?,
    @SerializedName("notify_params")
    val notifyParams: Map<String, Any>?,
    @SerializedName("mode")
    val mode: AdMode?,
    @SerializedName("viewability")
    val viewability: ViewabilityDTO?,
    @SerializedName("priority")
    val priority: Int?,
)

/**
 * The mapper fills each field that is left out from the matching field of
 * ViewabilityConfiguration.DEFAULT, so a block with only one field still yields a full
 * configuration.
 */
internal data class ViewabilityDTO(
    @SerializedName("track_network_impressions")
    val trackNetworkImpressions: Boolean?,
    @SerializedName("min_visible_percentage")
    val minVisiblePercentage: Int?,
    @SerializedName("min_visible_time_ms")
    val minVisibleTimeMillis: Long?,
)
