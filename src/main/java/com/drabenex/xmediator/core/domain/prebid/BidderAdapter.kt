package com.drabenex.xmediator.core.domain.prebid

import android.app.Activity
import android.app.Application

/**
 * Implemented by a network adapter that takes part in app bidding. Every initialized network whose
 * adapter implements it is asked before each waterfall request.
 */
interface BidderAdapter {
    /**
     * The network's bid in USD eCPM, or null for no bid.
     */
    suspend fun bid(request: AppBidderRequest, application: Application, activity: Activity?): Double?
}
