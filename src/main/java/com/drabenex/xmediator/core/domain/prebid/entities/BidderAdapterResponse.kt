/*
 * One network's bid: the network's name and the eCPM it offered.
 */
package com.drabenex.xmediator.core.domain.prebid.entities

internal data class BidderAdapterResponse(
    val network: String,
    val ecpm: Double,
)
