/*
 * A NetworkStatusProvider whose only dependency is the coroutine dispatchers.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.networkstatus

import com.weldedor.android.xmediator.core.internal.CoroutineDispatchers

internal class MetaViaAdMobNetworkStatusProvider(
    private val coroutineDispatchers: CoroutineDispatchers
) : NetworkStatusProvider
