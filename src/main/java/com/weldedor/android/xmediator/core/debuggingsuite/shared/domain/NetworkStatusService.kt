/*
 * Service built on the shared InMemoryNetworkRepository with a mapper and CoroutineDispatchers;
 * the in-app testing and report use cases take it.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.shared.domain

import com.weldedor.android.xmediator.core.debuggingsuite.report.infrastructure.InMemoryNetworkRepository
import com.weldedor.android.xmediator.core.internal.CoroutineDispatchers

internal class NetworkStatusService(
    private val networkRepository: InMemoryNetworkRepository,
    private val mapper: NetworkStatusMapperService,
    private val coroutineDispatchers: CoroutineDispatchers
)
