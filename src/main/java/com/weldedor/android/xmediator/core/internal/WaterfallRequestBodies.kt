package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.api.Banner
import com.drabenex.xmediator.core.api.entities.CustomProperties
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.google.gson.annotations.SerializedName

/**
 * Body of a waterfall request. instanceIdPlacement is the client lifecycle id of the load.
 */
internal data class PlacementRequestResult(
    @SerializedName("session_id") val sessionId: String?,
    @SerializedName("use_cache") val useCache: Boolean,
    @SerializedName("test") val isTestMode: Boolean,
    @SerializedName("ad_type") val adType: AdType,
    @SerializedName("placement_id") val placementId: String,
    @SerializedName("lifecycle_id") val instanceIdPlacement: String?,
    @SerializedName("custom_properties") val options: CustomProperties,
    @SerializedName("load_options") val loadOptions: LoadOptions,
    @SerializedName("stats") val initParams: Map<String, Any?>,
    @SerializedName("banner_size") val bannerSize: Banner.Size?,
    @SerializedName("app") val appDetails: AppDetails,
    @SerializedName("device") val deviceInfo: Any?,
    @SerializedName("user_properties") val userProperties: Any?,
    @SerializedName("app_status") val appStatus: AppStatus,
    @SerializedName("consent") val consentState: Any?,
    @SerializedName("xm_overrides") val xmOverrides: Any?,
)

/**
 * Body of a next phase request; loadResult is the result of the phase before.
 */
internal data class AdRequestResult(
    @SerializedName("session_id") val sessionId: String?,
    @SerializedName("ad_opportunity") val adOpportunityId: AdOpportunity,
    @SerializedName("device") val deviceInfo: Any?,
    @SerializedName("app") val appDetails: AppDetails,
    @SerializedName("use_cache") val useCache: Boolean,
    @SerializedName("test") val isTestMode: Boolean,
    @SerializedName("ad_type") val adType: AdType,
    @SerializedName("placement_id") val placementId: String,
    @SerializedName("load_result") val loadResult: LoadResult,
    @SerializedName("custom_properties") val options: CustomProperties,
    @SerializedName("user_properties") val userProperties: Any?,
    @SerializedName("xm_overrides") val xmOverrides: Any?,
    @SerializedName("consent") val acIds: Any?,
    @SerializedName("request_id") val requestId: String,
    @SerializedName("load_options") val loadOptions: LoadOptions,
    @SerializedName("stats") val initParams: Map<String, Any?>,
)
