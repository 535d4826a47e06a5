/*
 * Holds a bidder's id, its bidName and its parameter map.
 */
package com.drabenex.xmediator.core.domain.initialization.entities

internal data class BidPartner(
    val id: String,
    val bidName: String,
    val params: Map<String, Any>,
)
