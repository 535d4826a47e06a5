package com.drabenex.xmediator.core.domain.prebid

import com.drabenex.xmediator.core.api.Banner
import com.drabenex.xmediator.core.api.entities.ConsentInformation
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType

/**
 * What a bidder is asked to bid on. bannerSize is set for banners only.
 */
data class AppBidderRequest(
    val placementId: String,
    val adType: AdType,
    val bannerSize: Banner.Size?,
    val consent: ConsentInformation?,
)
