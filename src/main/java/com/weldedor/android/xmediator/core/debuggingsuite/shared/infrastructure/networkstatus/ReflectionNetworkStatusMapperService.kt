/*
 * A NetworkStatusMapperService built from the adapters version provider and the coroutine
 * dispatchers, so its type fits the delegate that CacheNetworkStatusMapperService takes.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.networkstatus

import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.NetworkStatusMapperService
import com.weldedor.android.xmediator.core.internal.AdaptersVersionProvider
import com.weldedor.android.xmediator.core.internal.CoroutineDispatchers

internal class ReflectionNetworkStatusMapperService(
    private val adaptersVersionProvider: AdaptersVersionProvider,
    private val coroutineDispatchers: CoroutineDispatchers
) : NetworkStatusMapperService
