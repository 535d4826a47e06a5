package com.weldedor.android.xmediator.core.internal

import com.google.gson.annotations.SerializedName

/**
 * The body of the init request.
 */
internal data class InitRequest(
    @SerializedName("app_key") val appKey: String,
    @SerializedName("test") val test: Boolean,
    @SerializedName("verbose") val verbose: Boolean,
    @SerializedName("client_version") val clientVersion: String?,
    @SerializedName("placement_ids") val placementIds: List<String>,
    @SerializedName("app") val app: AppDetails,
    @SerializedName("device") val device: Map<String, Any?>,
    @SerializedName("app_status") val appStatus: AppStatus,
    @SerializedName("consent") val consent: Map<String, Any?>,
    @SerializedName("session") val session: Map<String, Any?>,
    @SerializedName("user_properties") val userProperties: Map<String, Any>,
    @SerializedName("usage_stats") val usageStats: Map<String, Any>,
)
