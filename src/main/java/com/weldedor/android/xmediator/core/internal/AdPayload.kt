package com.weldedor.android.xmediator.core.internal

import com.google.gson.annotations.SerializedName

/**
 * Body of one notifier event. The load result is kept for the trackability check and is not
 * serialized; the context values are written as their providers return them.
 */
internal class AdPayload(
    @Transient val loadResult: LoadResult,
    @SerializedName("ad_type") val adType: String,
    @SerializedName("placement_id") val placementId: String,
    @SerializedName("lifecycle_id") val lifecycleId: String?,
    @SerializedName("waterfall_id") val waterfallId: String?,
    @SerializedName("instance_id") val instanceId: String?,
    @SerializedName("network") val network: String?,
    @SerializedName("ecpm") val ecpm: Double?,
    @SerializedName("show_id") val showId: String?,
    @SerializedName("custom_properties") val customProperties: Map<String, Any>,
    @SerializedName("metadata") val metadata: EventMetadata?,
    @SerializedName("ad_opportunity") val adOpportunity: AdOpportunityStats?,
    @SerializedName("app") val app: Any?,
    @SerializedName("identifiers") val identifiers: Any?,
    @SerializedName("user_properties") val userProperties: Any?,
    @SerializedName("consent") val consent: Any?,
    @SerializedName("stats") val stats: Any?,
    @SerializedName("xm_overrides") val xmOverrides: Any?,
)
