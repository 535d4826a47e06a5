package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.domain.prebid.entities.BidderAdapterResponse
import com.google.gson.annotations.SerializedName

/**
 * The app bidding outcome sent with a waterfall request: the bids received and the bidders that
 * gave none.
 */
internal data class LoadOptions(
    @SerializedName("bids") val bids: List<BidderAdapterResponse>,
    @SerializedName("failed_bidders") val failedBidders: List<String>,
)
