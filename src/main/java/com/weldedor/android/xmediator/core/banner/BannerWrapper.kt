/*
 * Adapts one Banner to the placement-keyed BannerAds events. The listener set at construction
 * forwards loads, impressions and clicks to the shared BannerEventNotifier, while view, load and
 * setAdSpace pass straight through to the banner.
 */
package com.weldedor.android.xmediator.core.banner

import android.view.View
import com.drabenex.xmediator.core.api.Banner
import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.LoadError
import com.drabenex.xmediator.core.api.entities.LoadResult

/**
 * The banner of one placement of BannerAds; its loads, impressions and clicks go to the notifier
 * with the placement id.
 */
public class BannerWrapper internal constructor(
    private val eventNotifier: BannerEventNotifier,
    private val placementId: String,
    private val banner: Banner,
) {
    init {
        // The listener is attached in init, before load() can be called on this wrapper.
        banner.setListener(object : Banner.Listener {
            override fun onLoaded(loadResult: LoadResult) {
                eventNotifier.onLoaded(placementId, loadResult)
            }

            // Load failures are dropped here, so nothing reaches the notifier for them.
            override fun onFailedToLoad(loadError: LoadError, loadResult: LoadResult?) {}

            override fun onImpression(impressionData: ImpressionData) {
                eventNotifier.onImpression(placementId, impressionData)
            }

            override fun onClicked() {
                eventNotifier.onClicked(placementId)
            }
        })
    }

    /**
     * Read from the banner on every access, and it can be null.
     */
    internal val view: View?
        get() = banner.getView()

    internal fun load() {
        banner.load()
    }

    internal fun setAdSpace(adSpace: String?) {
        banner.setAdSpace(adSpace)
    }
}
