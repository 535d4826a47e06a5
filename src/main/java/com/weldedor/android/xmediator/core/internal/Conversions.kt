/*
 * Maps AppDetails onto AppInfo, copying the package name, version name, version code and app name
 * field by field.
 */
package com.weldedor.android.xmediator.core.internal

fun AppDetails.convert(): AppInfo {
    return AppInfo(
        packageName = this.packageName,
        appVersionName = this.versionName,
        appVersionCode = this.versionCode,
        appName = this.appName,
    )
}
