/*
 * Wraps another NetworkStatusMapperService and takes a list of NetworkStatusProvider and the
 * coroutine dispatchers. It is itself a NetworkStatusMapperService, so it can stand wherever its
 * delegate would.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.networkstatus

import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.NetworkStatusMapperService
import com.weldedor.android.xmediator.core.internal.CoroutineDispatchers

internal class CacheNetworkStatusMapperService(
    private val delegate: NetworkStatusMapperService,
    private val providers: List<NetworkStatusProvider>,
    private val coroutineDispatchers: CoroutineDispatchers
) : NetworkStatusMapperService
