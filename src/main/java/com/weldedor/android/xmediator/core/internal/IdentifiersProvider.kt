/*
 * Gathers the device description. An interface with one suspending get is paired with a default
 * that combines the installation id, the consent-derived ad tracking flag and fixed Build fields
 * into one map.
 */
package com.weldedor.android.xmediator.core.internal

import android.os.Build

/**
 * The device as requests describe it: its ids and model.
 */
internal interface IdentifiersProvider {
    suspend fun get(): Map<String, Any?>
}

/**
 * Each get reads the id and the flag anew; the Build values are constants for the process.
 */
internal class DefaultIdentifiersProvider(
    private val installationIdRepository: InstallationIdRepository,
    private val consentFlagsProvider: ConsentFlagsProvider,
) : IdentifiersProvider {

    /**
     * E.g. {"xifa": "…", "limit_ad_tracking": false, "os": "android", "os_version": "15", ...}.
     */
    override suspend fun get(): Map<String, Any?> = mapOf(
        "xifa" to installationIdRepository.get(),
        "limit_ad_tracking" to consentFlagsProvider.limitAdTracking(),
        "os" to "android",
        "os_version" to Build.VERSION.RELEASE,
        "api_level" to Build.VERSION.SDK_INT,
        "manufacturer" to Build.MANUFACTURER,
        "model" to Build.MODEL,
    )
}
