/*
 * The interface the network status providers implement; it declares no members.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.networkstatus

internal interface NetworkStatusProvider
