/*
 * A public contract for device-info sources; getDeviceInfo returns string pairs for the requested
 * info level.
 */
package com.weldedor.android.xmediator.core.internal

import android.app.Application

/**
 * A device-info source that is attached to the application before use and closed after.
 */
interface Adapter {
    fun getDeviceInfo(infoLevel: InfoLevel): Map<String, String>

    fun attach(application: Application)

    fun close()
}
