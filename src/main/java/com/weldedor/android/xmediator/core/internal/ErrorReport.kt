package com.weldedor.android.xmediator.core.internal

import com.google.gson.annotations.SerializedName

/**
 * Body of one error report: the stored report with the app, its state and the session context at send
 * time. The context values are written as their providers return them.
 */
internal data class ErrorReport(
    @SerializedName("report") val report: CrashReport,
    @SerializedName("app") val app: Any?,
    @SerializedName("app_status") val appStatus: Any?,
    @SerializedName("user_properties") val userProperties: Any?,
    @SerializedName("consent") val consent: Any?,
    @SerializedName("xm_overrides") val xmOverrides: Any?,
    @SerializedName("test") val test: Boolean,
    @SerializedName("verbose") val verbose: Boolean,
    @SerializedName("identifiers") val identifiers: Any? = null,
    @SerializedName("custom_params") val customParams: Map<String, Any?> = emptyMap(),
)
