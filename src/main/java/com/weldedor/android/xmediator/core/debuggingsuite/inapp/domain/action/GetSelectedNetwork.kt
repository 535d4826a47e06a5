/*
 * Use case over SelectedNetworkRepository: execute suspends while the repository reads the stored
 * choice, and returns it unchanged.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.inapp.domain.action

import com.weldedor.android.xmediator.core.debuggingsuite.inapp.domain.SelectedNetworkRepository
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.DebuggingSuiteRepository
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.NetworkStatusService

/**
 * The network chosen for in-app testing, or null when none is saved.
 */
internal class GetSelectedNetwork(
    private val debuggingSuiteRepository: DebuggingSuiteRepository,
    private val selectedNetworkRepository: SelectedNetworkRepository,
    private val networkStatusService: NetworkStatusService
) {
    /**
     * Null means nothing was saved or the choice was cleared.
     */
    suspend fun execute(): String? = selectedNetworkRepository.get()
}
