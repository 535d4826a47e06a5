/*
 * Process-wide list of networks; @Volatile makes each whole-list replacement visible to every
 * thread, and the list starts empty.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.report.infrastructure

import com.weldedor.android.xmediator.core.internal.NetworkInitItem

internal class InMemoryNetworkRepository {
    @Volatile
    var networks: List<NetworkInitItem> = emptyList()
}
