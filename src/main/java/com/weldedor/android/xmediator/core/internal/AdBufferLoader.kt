/*
 * Builds the independent loads that fill an ad buffer. AdBufferLoader carries what one prefetch
 * shares. AdBidFactory wires a fresh AdBid for each load from XMediatorLocator. AdBid.load runs
 * app bidding and then the waterfall, takes the fill out of the cache, and wraps it as a
 * BufferedAd whose callback reports the load result when the ad is handed out.
 */
package com.weldedor.android.xmediator.core.internal

import android.app.Activity
import android.app.Application
import com.drabenex.xmediator.core.api.entities.CustomProperties
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.mediation.adapters.Showable
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.core.utils.short
import java.lang.ref.WeakReference
import java.util.UUID

/**
 * What every buffered load of one prefetch shares; AdLoadLambda builds each load from it.
 */
internal class AdBufferLoader(
    val bidFactory: AdBidFactory,
    val application: Application,
    val activityReference: WeakReference<Activity>,
)

/**
 * test and verbose are captured once and passed unchanged to every waterfall loader this factory
 * creates.
 */
internal class AdBidFactory(private val test: Boolean, private val verbose: Boolean) {
    /**
     * Each bid gets its own uuid, event tracker, app bidder and waterfall loader, as a banner does.
     */
    fun create(
        request: AdLoadRequest,
        placement: String,
        application: Application,
        activityReference: WeakReference<Activity>,
    ): AdBid {
        // The same uuid goes to this bid's event tracker, app bidder and waterfall loader, tying
        // their events together.
        val uuid = UUID.randomUUID().short()
        val adEventTracker = XMediatorLocator.createAdEventTracker(placement, request.adType, uuid)
        // One notifier is shared by the waterfall loader and the AdBid, so the lifecycle id set in
        // load and the later flush reach the same object the waterfall reports to.
        val adLoadNotifier = AdLoadNotifier(adEventTracker)
        return AdBid(
            request,
            uuid,
            adEventTracker,
            adLoadNotifier,
            XMediatorLocator.createAppBidder(placement, request.adType, application, activityReference, uuid),
            XMediatorLocator.createWaterfallLoader(
                placement,
                request.adType,
                uuid,
                test,
                verbose,
                activityReference,
                null,
                adLoadNotifier,
            ),
            LoadLatencyTracker(adEventTracker, XMediatorLocator.latencyTimeProvider()),
        )
    }
}

internal class AdBid(
    private val request: AdLoadRequest,
    private val uuid: String,
    private val adEventTracker: EventTracker,
    private val adLoadNotifier: AdLoadNotifier,
    private val appBidder: AppBidder,
    private val waterfallLoader: WaterfallRequestHandler,
    private val latencyTracker: LoadLatencyTracker,
) {
    /**
     * Bids, then runs the waterfall under a new lifecycle id; a fill is taken out of the format's
     * cache at once so that it belongs to this buffer. Null when nothing filled. The load result
     * is reported when the buffer hands the ad out for a show.
     */
    suspend fun load(): BufferedAd? {
        // Each call of load gets its own lifecycle id, so repeated loads of one bid are told
        // apart.
        val lifecycleId = UUID.randomUUID().toString()
        adLoadNotifier.onLifecycleId(lifecycleId)
        // Bids are gathered before the waterfall starts and passed to it as its load options.
        val loadOptions = appBidder.getBids()
        // The waterfall runs with empty custom properties.
        return when (val result = waterfallLoader.loadPlacement(lifecycleId, loadOptions, CustomProperties())) {
            is Either.Success -> {
                val repository = result.value
                // Only a Showable fill is kept. An empty cache or a fill that is not Showable
                // returns null here, and no loaded notification is sent.
                val ad = repository.fetchFromCache()?.takeIf { it is Showable } ?: return null
                val adNotifier = latencyTracker.create(repository)
                // The load time is stamped as soon as the fill is taken, so the latencies reported
                // later count from this moment.
                adNotifier.notifyLoaded()
                // The callback reads repository.loadResult only when it runs, so it reports the
                // result as it stands at hand-out time.
                BufferedAd(request, ad, repository.loadResult, adNotifier) {
                    adLoadNotifier.flushPendingLoadResult()
                    adEventTracker.trackAdReceivedFromBuffer(uuid, repository.loadResult)
                }
            }
            is Either.Error -> {
                // A failed waterfall is only logged at info level, and load returns null.
                XMediatorLogger.info(Category.adBuffer) {
                    "${request.adType.longName} ${request.placementId} not buffered: ${result.error}"
                }
                null
            }
        }
    }
}
