/*
 * Reads the adapter version entries from the app's manifest metadata once and caches them as a map
 * from adapter name to version string. preload() only triggers that read early.
 */
package com.weldedor.android.xmediator.core.internal

import android.content.Context
import android.content.pm.PackageManager

/**
 * Adapters declare their version in the app manifest as
 * `<meta-data android:name="xmediator.adapter.<name>" android:value="<version>"/>`.
 */
internal class AdaptersVersionProvider(private val context: Context) {
    /**
     * Volatile so a map cached on one thread is seen by others; two threads arriving before the
     * cache is set may both read the manifest.
     */
    @Volatile
    private var versions: Map<String, String>? = null

    /**
     * Reads the manifest now, so a later `versions()` does not.
     */
    fun preload() {
        versions()
    }

    fun versions(): Map<String, String> = versions ?: read().also { versions = it }

    private fun read(): Map<String, String> {
        // A package manager failure or an app without metadata gives an empty map, which is cached
        // like any other result.
        val metaData = try {
            context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA).metaData
        } catch (e: Exception) {
            null
        } ?: return emptyMap()
        // Example: key "xmediator.adapter.foo" becomes "foo"; every value, whatever its type, is
        // turned into a string.
        return metaData.keySet()
            .filter { it.startsWith(PREFIX) }
            .associate { it.removePrefix(PREFIX) to metaData.get(it).toString() }
    }

    private companion object {
        const val PREFIX = "xmediator.adapter."
    }
}
