/*
 * Passes banner callbacks to registered BannerAds.Listener instances, adding the placement id so
 * one listener can serve many placements.
 */
package com.weldedor.android.xmediator.core.banner

import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.weldedor.android.xmediator.core.api.BannerAds
import java.util.concurrent.CopyOnWriteArraySet

/**
 * Passes each banner event, with its placement id, to every listener added.
 */
public class BannerEventNotifier {
    /**
     * Copy-on-write set: a listener may be added or removed during a dispatch without a
     * ConcurrentModificationException, and a listener added twice is called once per event.
     */
    private val listeners = CopyOnWriteArraySet<BannerAds.Listener>()

    internal fun addListener(listener: BannerAds.Listener) {
        listeners.add(listener)
    }

    internal fun removeListener(listener: BannerAds.Listener) {
        listeners.remove(listener)
    }

    internal fun onLoaded(placementId: String, loadResult: LoadResult) {
        listeners.forEach { it.onLoaded(placementId, loadResult) }
    }

    internal fun onImpression(placementId: String, impressionData: ImpressionData) {
        listeners.forEach { it.onImpression(placementId, impressionData) }
    }

    internal fun onClicked(placementId: String) {
        listeners.forEach { it.onClicked(placementId) }
    }
}
