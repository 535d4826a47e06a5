package com.weldedor.android.xmediator.core.banner

import android.app.Activity
import com.drabenex.xmediator.core.api.Banner
import com.weldedor.android.xmediator.core.di.DIComponent
import com.weldedor.android.xmediator.core.internal.XMediatorLocator

/**
 * Factory class responsible for creating [BannerWrapper] instances.
 *
 * This class encapsulates the logic for determining the necessary [Activity] context and
 * constructing a [BannerWrapper] with a specific placement identifier and banner size.
 *
 * @param eventNotifier An instance of [BannerEventNotifier] to be passed to the created
 * [BannerWrapper] for event notification purposes.
 */
class BannerWrapperFactory(internal val eventNotifier: BannerEventNotifier) {

    /**
     * Creates a [BannerWrapper] for a given placement identifier and banner size.
     *
     * This method retrieves the current [Activity] using [XMediatorLocator.activityProvider],
     * creates a [Banner] instance with the provided parameters, and then wraps it
     * within a [BannerWrapper] along with the [eventNotifier].
     *
     * @param placementId A unique string identifier for the banner's placement.
     * @param size The desired [Banner.Size] for the banner.
     * @return A configured [BannerWrapper] instance.
     */
    fun create(placementId: String, size: Banner.Size): BannerWrapper {
        // The activity is looked up on every call, so each banner binds to whatever activity the
        // provider returns at creation time, not one fixed when the factory was built.
        val activity = XMediatorLocator.activityProvider.provide()
        // The test and verbose flags are read from DIComponent on each call, so changing them only
        // affects banners created afterwards.
        val banner = Banner.create(
            activity,
            placementId,
            size,
            test = DIComponent.test,
            verbose = DIComponent.verbose,
        )
        return BannerWrapper(eventNotifier, placementId, banner)
    }

}
