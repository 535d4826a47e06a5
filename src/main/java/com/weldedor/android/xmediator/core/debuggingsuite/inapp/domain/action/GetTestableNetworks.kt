/*
 * Use case for in-app network testing, built from the debugging-suite repository and the
 * NetworkStatusService also given to GetNetworksInfo.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.inapp.domain.action

import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.DebuggingSuiteRepository
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.NetworkStatusService

internal class GetTestableNetworks(
    private val debuggingSuiteRepository: DebuggingSuiteRepository,
    private val networkStatusService: NetworkStatusService
)
