/*
 * Splits the per-network bid map into priced bids and failed bidders for the waterfall request,
 * and turns load options back into the prebidding results the app sees.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.api.entities.PrebiddingResult
import com.drabenex.xmediator.core.api.entities.PrebiddingResults
import com.drabenex.xmediator.core.domain.prebid.entities.BidderAdapterResponse

/**
 * Turns the bids by network (null = no bid) into the waterfall request's load options.
 */
internal abstract class AppBidderResponseMapper {
    /**
     * Example: {A: 1.5, B: null} gives bids [A at 1.5] and failedBidders [B]; an empty map gives
     * two empty lists.
     */
    fun map(bids: Map<String, Double?>): LoadOptions =
        LoadOptions(
            bids = bids.mapNotNull { (network, ecpm) -> ecpm?.let { BidderAdapterResponse(network, it) } },
            failedBidders = bids.filterValues { it == null }.keys.toList(),
        )
}

/**
 * The three subclasses add no behaviour; each only gives its ad type its own mapper type.
 */
internal class BannerAppBidderResponseMapper : AppBidderResponseMapper()

internal class InterstitialAppBidderResponseMapper : AppBidderResponseMapper()

internal class RewardedAppBidderResponseMapper : AppBidderResponseMapper()

/**
 * The app's view of the bids (Banner's onPrebiddingFinished): the bidders with a bid, then those
 * without.
 */
internal fun LoadOptions.toPrebidding(): PrebiddingResults =
    PrebiddingResults(bids.map { PrebiddingResult(it.network, it.ecpm) } + failedBidders.map { PrebiddingResult(it, null) })
