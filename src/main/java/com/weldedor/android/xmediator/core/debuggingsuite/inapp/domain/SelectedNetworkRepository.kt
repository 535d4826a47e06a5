/*
 * Suspending store for the one network name chosen for in-app testing.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.inapp.domain

internal interface SelectedNetworkRepository {
    suspend fun get(): String?
    suspend fun save(network: String)
    suspend fun clear()
}
