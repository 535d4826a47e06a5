package com.drabenex.xmediator.core.api.entities

/**
 * The app-bidding outcome that precedes a waterfall request, one entry per bidder.
 */
data class PrebiddingResults(val results: List<PrebiddingResult>)

/**
 * ecpm is null when the network gave no bid.
 */
data class PrebiddingResult(val network: String, val ecpm: Double?)
