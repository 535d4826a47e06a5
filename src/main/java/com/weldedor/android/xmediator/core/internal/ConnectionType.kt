/*
 * Lists the kinds of network link the device can report, with NONE meaning no connection.
 */
package com.weldedor.android.xmediator.core.internal

internal enum class ConnectionType {
    WIFI,
    CELLULAR,
    ETHERNET,
    NONE,
}
