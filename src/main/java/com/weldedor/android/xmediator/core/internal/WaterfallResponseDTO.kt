/*
 * Holds the waterfall response as Gson reads it, with each field bound to the JSON key in its
 * SerializedName annotation. Nested confidence, instance and next-phase data use their own DTO
 * types.
 */
package com.weldedor.android.xmediator.core.internal

import com.google.gson.annotations.SerializedName

/**
 * nextPhase defaults to null, and the secondary constructor also fills fastImpressionInstances
 * with an empty list rather than null.
 */
internal data class WaterfallResponseDTO(
    @SerializedName("waterfall_id")
    val waterfallId: String,
    @SerializedName("lifecycle_id")
    val lifecycleId: String,
    @SerializedName("auto_refresh")
    val autoRefresh: Long?,
    @SerializedName("auto_load_delay")
    val autoloadDelay: Long?,
    @SerializedName("confidence")
    val confidence: ConfidenceDTO?,
    @SerializedName("instances")
    val instances: List<InstanceDTO>,
    @SerializedName("notify_params")
    val notifyParams: Map<String, Any?>?,
    @SerializedName("fast_impression_instances")
    val fastImpressionInstances: List<InstanceDTO>?,
    @SerializedName("next_phase")
    val nextPhase: NextPhaseDTO? = null,
) {

    // Creates a response without fast impression instances.
    constructor(
        waterfallId: String,
        lifecycleId: String,
        autoRefresh: Long?,
        autoloadDelay: Long?,
        confidence: ConfidenceDTO?,
        instances: MutableList<InstanceDTO>,
        notifyParams: Map<String, Any?>?,
    ) : this(
        waterfallId, lifecycleId, autoRefresh, autoloadDelay, confidence, instances, notifyParams,
        listOf()
    )

}
