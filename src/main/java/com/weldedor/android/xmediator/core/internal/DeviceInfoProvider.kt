/*
 * Builds a string map of device and OS facts whose size grows with the requested info level. Build
 * constants are read on each call, while the user agent and locale come from what attach stored.
 * attach should run before getDeviceInfo so those three keys hold real values, and close drops the
 * Application reference.
 */
package com.weldedor.android.xmediator.core.internal

import android.app.Application
import android.os.Build
import android.webkit.WebSettings

/**
 * The constructor level is the fallback used when a caller passes InfoLevel.UNSET.
 */
internal class DeviceInfoProvider(private val infoLevel: InfoLevel = InfoLevel.LOW) : Adapter {
    /**
     * Plain fields with no synchronization, written by attach and close and read by getDeviceInfo.
     */
    private var application: Application? = null
    private var userAgent: String? = null
    /**
     * Higher levels add keys on top of the base set. MEDIUM adds security patch and incremental
     * build, and HIGH also adds codename and preview SDK. Before attach, user agent, country and
     * language are empty strings.
     */
    override fun getDeviceInfo(infoLevel: InfoLevel): Map<String, String> = buildMap {
        // Example: built with LOW and asked for UNSET, the provider returns the LOW set; asked for
        // HIGH, it returns every key.
        val deviceInfoLevel = if (infoLevel == InfoLevel.UNSET) this@DeviceInfoProvider.infoLevel else infoLevel
        val systemInfo = mapOf(
            DeviceInfoKey.SOFTWARE_OS_VERSION.lowercaseName() to Build.VERSION.SDK_INT.toString(),
            DeviceInfoKey.SOFTWARE_OS_VERSION_RELEASE.lowercaseName() to Build.VERSION.RELEASE,
            DeviceInfoKey.SOFTWARE_USER_AGENT.lowercaseName() to (userAgent ?: ""),
            DeviceInfoKey.SOFTWARE_COUNTRY.lowercaseName() to
                (application?.resources?.configuration?.locales?.get(0)?.country ?: ""),
            DeviceInfoKey.SOFTWARE_LANGUAGE.lowercaseName() to
                (application?.resources?.configuration?.locales?.get(0)?.language ?: "")
        )

        // Empty when the level is below MEDIUM, so the merge adds nothing from it.
        val systemInfoLevel2 = buildMap {
            // Enum comparison uses declaration order, so every level declared at or after MEDIUM
            // adds these two keys.
            if (deviceInfoLevel >= InfoLevel.MEDIUM) {
                put(DeviceInfoKey.SOFTWARE_OS_VERSION_SECURITY_PATCH.lowercaseName(), Build.VERSION.SECURITY_PATCH.toString())
                put(DeviceInfoKey.SOFTWARE_OS_VERSION_INCREMENTAL.lowercaseName(), Build.VERSION.INCREMENTAL.toString())
            }
        }
        val systemInfoLevel3 = buildMap {
            if (deviceInfoLevel >= InfoLevel.HIGH) {
                put(DeviceInfoKey.SOFTWARE_OS_VERSION_CODENAME.lowercaseName(), Build.VERSION.CODENAME.toString())
                put(DeviceInfoKey.SOFTWARE_OS_VERSION_PREVIEW_SDK_INT.lowercaseName(), Build.VERSION.PREVIEW_SDK_INT.toString())
            }
        }
        putAll(systemInfo + systemInfoLevel2 + systemInfoLevel3)
    }

    /**
     * A second call replaces the Application and reads the user agent again.
     */
    override fun attach(application: Application) {
        this@DeviceInfoProvider.application = application
        // Reading the WebView user agent can throw. A failure stores an empty string instead of
        // propagating.
        userAgent = try {
            WebSettings.getDefaultUserAgent(application)
        } catch (e: Exception) {
            ""
        }
    }

    /**
     * Only the application is released. The user agent read at attach is kept.
     */
    override fun close() {
        this@DeviceInfoProvider.application = null
    }
}
