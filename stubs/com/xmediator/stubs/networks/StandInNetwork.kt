// Stands in for an ad-network SDK's init class: the class an init response's network "classname" names,
// which the SDK initializes (Initializable) and asks for app bids (BidderAdapter).
package com.xmediator.stubs.networks

import android.app.Activity
import android.app.Application
import com.drabenex.xmediator.core.domain.mediation.adapters.AdapterInitRequest
import com.drabenex.xmediator.core.domain.mediation.adapters.Initializable
import com.drabenex.xmediator.core.domain.mediation.adapters.InitializableListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.prebid.AppBidderRequest
import com.drabenex.xmediator.core.domain.prebid.BidderAdapter

/**
 * Reads the network's init params the stand-in server sends: "name", "init" ("ok" or "fail") and
 * "bid" (USD eCPM, absent = no bid).
 */
open class StandInNetwork : Initializable, BidderAdapter {
    private var name = javaClass.simpleName
    private var bid: Double? = null

    override fun initialize(request: AdapterInitRequest, listener: InitializableListener) {
        name = request.params["name"]?.toString() ?: name
        bid = (request.params["bid"] as? Number)?.toDouble()
        println("[stand-in $name] initialize ${request.params}")
        if (request.params["init"] == "fail") {
            listener.onFailedToInitialize(AdapterLoadError.RequestFailed("STAND_IN_INIT_FAILED", "configured to fail"))
        } else {
            listener.onInitialized()
        }
    }

    override suspend fun bid(request: AppBidderRequest, application: Application, activity: Activity?): Double? {
        println("[stand-in $name] bid for ${request.placementId} (${request.adType}): $bid")
        return bid
    }
}
