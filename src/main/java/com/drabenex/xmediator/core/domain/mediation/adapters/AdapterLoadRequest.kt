package com.drabenex.xmediator.core.domain.mediation.adapters

import android.app.Activity
import android.app.Application
import com.drabenex.xmediator.core.api.Banner
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType

/**
 * What an adapter gets to load one waterfall instance: params are the instance's "params" from the
 * waterfall response; bannerSize is null for fullscreen ads.
 */
class AdapterLoadRequest(
    val application: Application,
    val activity: Activity?,
    val adType: AdType,
    val bannerSize: Banner.Size?,
    val params: Map<String, Any>,
)
