package com.weldedor.android.xmediator.core.internal

import com.google.gson.annotations.SerializedName

/**
 * One crash or ANR of the SDK as it is stored and sent; type is "crash" or "anr".
 */
internal data class CrashReport(
    @SerializedName("sid") val sid: String,
    @SerializedName("type") val type: String,
    @SerializedName("timestamp") val timestamp: Long,
    @SerializedName("crash_trigger") val crashTrigger: String,
    @SerializedName("exception_type") val exceptionType: String?,
    @SerializedName("thread_count") val threadCount: Int,
    @SerializedName("stacktrace") val stacktrace: String?,
    @SerializedName("enabled_toggles") val enabledToggles: Set<String>,
    @SerializedName("session_params") val sessionParamsMap: Map<String, Any?>,
)
