/*
 * Groups the parent session, load and auction ids; any may be null.
 */
package com.weldedor.android.xmediator.core.internal

internal data class SessionIds(
    val parentSessionId: String?,
    val loadId: String?,
    val auctionId: String?,
)
