package com.weldedor.android.xmediator.core.api

import android.view.View
import com.drabenex.xmediator.core.api.Banner
import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.banner.BannerEventNotifier
import com.weldedor.android.xmediator.core.banner.BannerWrapper
import com.weldedor.android.xmediator.core.banner.BannerWrapperFactory
import java.util.concurrent.ConcurrentHashMap

/**
 * Holds at most one banner wrapper per placementId. Entries are added only by create and never
 * removed here, so a placement stays registered for the life of this instance.
 */
@Suppress("unused")
public class BannerAds(
    private val eventNotifier: BannerEventNotifier,
    private val bannerWrapperFactory: BannerWrapperFactory,
) {
    private val wrappers: ConcurrentHashMap<String, BannerWrapper> = ConcurrentHashMap()

    /**
     * Adds a new listener to be notified of banner events.
     * @param listener implementation of [Listener].
     */
    public fun addListener(listener: Listener) {
        XMediatorLogger.debug(Category.BannerAds) { "Called #addListener: $listener" }
        eventNotifier.addListener(listener)
    }

    /**
     * Removes a listener that was previously added using [addListener]
     * @param listener implementation of [Listener].
     */
    public fun removeListener(listener: Listener) {
        XMediatorLogger.debug(Category.BannerAds) { "Called #removeListener: $listener" }
        eventNotifier.removeListener(listener)
    }

    /**
     * Creates a banner programmatically and starts loading it.
     * @param placementId identifier of a banner placement.
     * @param size size of the banner
     *
     * When a new instance of [BannerAds] is created and this function is not called, [BannerAds] is not able
     * to serve any banner.
     */
    public fun create(placementId: String, size: Banner.Size) {
        XMediatorLogger.info(Category.BannerAds) { "Creating with placementId $placementId, size: $size" }
        // A second create for the same placement is ignored, including a different size; the first
        // wrapper keeps serving.
        if (wrappers[placementId] != null) {
            XMediatorLogger.warning(Category.BannerAds) { "Duplicate creation of banner with placementId $placementId" }
            return
        }
        val wrapper = bannerWrapperFactory.create(placementId, size)
        wrapper.load()
        // Stored only after load() returns. If load throws, the placement stays unregistered and
        // create can be called again.
        wrappers[placementId] = wrapper
    }

    /**
     * Retrieves the banner view of a banner that was created with [create].
     * @param placementId identifier of a banner placement.
     *
     * @return the [View] of the banner, or null if no banner was created for the placement.
     */
    public fun getView(placementId: String): View? {
        XMediatorLogger.debug(Category.BannerAds) { "Called #getView of banner with placementId $placementId" }
        val wrapper = wrappers[placementId]
        if (wrapper == null) {
            XMediatorLogger.warning(Category.BannerAds) { "Can't get view of banner with placementId $placementId that was not requested" }
        }
        // Null whenever create was not called for this placement.
        return wrapper?.view
    }

    /**
     * Requests a banner ad for the given placement.
     * Does nothing unless banner reloading is allowed.
     */
    public fun load(placementId: String) {
        // With the toggle off, the call does nothing at all: no log, and no warning even for an
        // unknown placement.
        if (XMediatorToggles.isAllowBannerReloadingEnabled) {
            XMediatorLogger.info(Category.BannerAds) { "Manual load with placementId $placementId" }
            val wrapper = wrappers[placementId]
            if (wrapper == null) {
                XMediatorLogger.warning(Category.BannerAds) { "Can't load banner with placementId $placementId that was not requested" }
                return
            }
            // Reloads the wrapper that create built, so the size given to create still applies.
            wrapper.load()
        }
    }

    /**
     * Sets an identifier of a place in the host app where the ad will be shown. This is optional.
     */
    public fun setAdSpace(placementId: String, adSpace: String?) {
        XMediatorLogger.debug(Category.BannerAds) { "Called #setAdSpace with placementId $placementId and adSpace $adSpace" }
        val wrapper = wrappers[placementId]
        if (wrapper == null) {
            XMediatorLogger.warning(Category.BannerAds) { "Attempted to set ad space for banner with placementId $placementId that was not requested" }
            return
        }
        // A null adSpace is passed to the wrapper as is.
        wrapper.setAdSpace(adSpace)
    }

    /**
     * onImpression is the only member without a default body, so implementers must override it;
     * onLoaded and onClicked default to doing nothing.
     */
    public interface Listener {
        /**
         * Invoked when a load request was made and an ad was successfully retrieved.
         *
         * @param placementId identifier of a banner placement.
         * @param loadResult data of the loaded ad.
         */
        public fun onLoaded(placementId: String, loadResult: LoadResult) {}

        /**
         * Called when an ad has been shown and registered as an impression for the given placement.
         *
         * @param placementId identifier of a banner placement.
         * @param impressionData data of the shown ad.
         */
        public fun onImpression(placementId: String, impressionData: ImpressionData)

        /**
         * Called when a banner ad was clicked.
         *
         * @param placementId identifier of a banner placement.
         */
        public fun onClicked(placementId: String) {}
    }
}
