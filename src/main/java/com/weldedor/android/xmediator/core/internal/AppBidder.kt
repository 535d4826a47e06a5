/*
 * Runs the app-side bid round for one placement. It builds a single bid request from the placement
 * and the current consent, sends it at the same time to each initialized network whose adapter can
 * bid, collects the prices keyed by network name, and passes them to the response mapper to get
 * load options. create in the companion only forwards its arguments to the constructor.
 */
package com.weldedor.android.xmediator.core.internal

import android.app.Activity
import android.app.Application
import com.drabenex.xmediator.core.domain.prebid.BidderAdapter
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import java.lang.ref.WeakReference
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

/**
 * Collects the app bids for one placement before each waterfall request.
 */
internal class AppBidder(
    private val placementId: String,
    private val requestFactory: AppBidderRequestFactory,
    private val responseMapper: AppBidderResponseMapper,
    private val signalsCollector: InitializableNetworkManager,
    private val consentService: ConsentService,
    private val timeProvider: TimeProvider,
    private val application: Application,
    private val activityWeakReference: WeakReference<Activity>,
    private val uuid: String,
) {
    /**
     * Asks every initialized network whose adapter is a BidderAdapter, all at once, and waits for all
     * of them. A bidder that throws counts as giving no bid.
     */
    suspend fun getBids(): LoadOptions = coroutineScope {
        // Taken before the request is built, so the logged duration includes the consent lookup
        // and request creation.
        val startTime = timeProvider.millis()
        val request = requestFactory.create(placementId, consentService.consentInformation())
        // A network is named by its adapter's classname, the key the networks are looked up by.
        val bids = signalsCollector.initializedNetworks()
            .mapNotNull { it.adapter as? BidderAdapter }
            .map { bidder ->
                bidder.javaClass.name to async {
                    // Each bid runs in its own async child, and runCatching turns a throw into
                    // null, so one failing bidder neither cancels the scope nor loses the other
                    // bids. The activity is read for each bid and may be null.
                    runCatching { bidder.bid(request, application, activityWeakReference.get()) }.getOrNull()
                }
            }
            .associate { (network, bid) -> network to bid.await() }
        XMediatorLogger.debug(Category.appBidding) {
            "($uuid) App bidding for $placementId took ${timeProvider.millis() - startTime} ms: $bids"
        }
        // One entry per bidding network, with null meaning no bid; with no bidders the map is
        // empty and so are both lists in the result.
        responseMapper.map(bids)
    }

    companion object {
        fun create(
            placementId: String,
            requestFactory: AppBidderRequestFactory,
            responseMapper: AppBidderResponseMapper,
            signalsCollector: InitializableNetworkManager,
            consentService: ConsentService,
            timeProvider: TimeProvider,
            application: Application,
            activityWeakReference: WeakReference<Activity>,
            uuid: String,
        ): AppBidder = AppBidder(
            placementId,
            requestFactory,
            responseMapper,
            signalsCollector,
            consentService,
            timeProvider,
            application,
            activityWeakReference,
            uuid,
        )
    }
}
