/*
 * Use case that removes the saved network choice through the repository.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.inapp.domain.action

import com.weldedor.android.xmediator.core.debuggingsuite.inapp.domain.SelectedNetworkRepository

internal class ClearSelectedNetwork(private val selectedNetworkRepository: SelectedNetworkRepository) {
    suspend fun execute() = selectedNetworkRepository.clear()
}
