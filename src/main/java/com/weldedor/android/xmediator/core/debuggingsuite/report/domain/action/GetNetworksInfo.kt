/*
 * Use case for the integration report's network section, built from the debugging-suite repository
 * and NetworkStatusService.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.report.domain.action

import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.DebuggingSuiteRepository
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.NetworkStatusService

internal class GetNetworksInfo(
    private val debuggingSuiteRepository: DebuggingSuiteRepository,
    private val networkStatusService: NetworkStatusService
)
