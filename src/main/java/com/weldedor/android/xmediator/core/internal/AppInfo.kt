/*
 * The host app's package name, version name and code, and its label.
 */
package com.weldedor.android.xmediator.core.internal

data class AppInfo(
    val packageName: String,
    val appVersionName: String,
    val appVersionCode: Long,
    val appName: String,
)
