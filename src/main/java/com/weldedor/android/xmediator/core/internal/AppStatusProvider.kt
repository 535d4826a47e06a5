/*
 * Gives the app's visibility, its ready partners and memory figures for each request.
 */
package com.weldedor.android.xmediator.core.internal

/**
 * The app's state at request time.
 */
internal interface AppStatusProvider {
    suspend fun get(): AppStatus
}

/**
 * Memory figures are in MB and are null until the device properties were collected.
 */
internal class DefaultAppStatusProvider(private val properties: DevicePropertiesProvider) : AppStatusProvider {
    override suspend fun get(): AppStatus {
        // memoryInfo only decides whether the memory fields are filled; app usage comes from the
        // runtime heap (total minus free), and free and threshold come from memoryInfo.
        val memory = properties.memoryInfo
        val runtime = Runtime.getRuntime()
        return AppStatus(
            visibility = properties.appStateMonitor.status.name.lowercase(),
            readyPartners = XMediatorLocator.mediationHandler.partnersStore.partners(),
            memoryAppUsage = memory?.let { ((runtime.totalMemory() - runtime.freeMemory()) / MB).toInt() },
            memoryAppFree = memory?.let { (it.availMem / MB).toInt() },
            memoryAppThreshold = memory?.let { (it.threshold / MB).toInt() },
            anrTotal = null,
            crashTotal = null,
        )
    }

    private companion object {
        /**
         * Integer division truncates, so 1.9 MB is reported as 1.
         */
        const val MB = 1024 * 1024
    }
}
