/*
 * Each subclass fixes the ad type, and for banners the size, so a bidder request needs only the
 * placement and the consent at call time.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.api.Banner
import com.drabenex.xmediator.core.api.entities.ConsentInformation
import com.drabenex.xmediator.core.domain.prebid.AppBidderRequest
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType

/**
 * bannerSize stays null for the fullscreen types; only the banner subclass passes one.
 */
internal abstract class AppBidderRequestFactory(private val adType: AdType, private val bannerSize: Banner.Size? = null) {
    fun create(placementId: String, consent: ConsentInformation?): AppBidderRequest =
        AppBidderRequest(placementId, adType, bannerSize, consent)
}

internal class BannerAppBidderRequestFactory(size: Banner.Size) : AppBidderRequestFactory(AdType.BANNER, size)

internal class InterstitialAppBidderRequestFactory : AppBidderRequestFactory(AdType.INTERSTITIAL)

internal class RewardedAppBidderRequestFactory : AppBidderRequestFactory(AdType.REWARDED)
