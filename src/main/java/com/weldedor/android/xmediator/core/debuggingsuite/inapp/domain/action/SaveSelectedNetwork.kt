/*
 * Stores the network chosen for in-app testing, replacing any earlier choice, since the repository
 * holds one value.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.inapp.domain.action

import com.weldedor.android.xmediator.core.debuggingsuite.inapp.domain.SelectedNetworkRepository

internal class SaveSelectedNetwork(private val selectedNetworkRepository: SelectedNetworkRepository) {
    suspend fun execute(network: String) = selectedNetworkRepository.save(network)
}
