package com.weldedor.android.xmediator.core.internal

/**
 * The app as requests describe it. adapterVersions maps each adapter name to its version.
 */
data class AppDetails(
    val appKey: String,
    val packageName: String,
    val versionName: String,
    val mediationKey: String?,
    val adapterVersions: Map<String, String>,
    val versionCode: Long,
    val appName: String,
)
