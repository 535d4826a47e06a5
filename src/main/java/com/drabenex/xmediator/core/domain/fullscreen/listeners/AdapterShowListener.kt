/*
 * Callbacks a network adapter makes while its ad is on screen; an impression can be reported with
 * or without the eCPM paid.
 */
package com.drabenex.xmediator.core.domain.fullscreen.listeners

import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError

/**
 * How a network adapter reports a shown ad.
 */
interface AdapterShowListener {
    fun onShowed()

    fun onFailedToShow(adapterShowError: AdapterShowError)

    /**
     * The network counted an impression and tells its revenue.
     */
    fun onNetworkImpression(info: AdapterImpressionInfo)

    /**
     * The network counted an impression.
     */
    fun onNetworkImpression()

    fun onDismissed()

    fun onClicked()

    /**
     * The user earned the reward of a rewarded ad; other formats ignore it.
     */
    fun onEarnedReward() {}
}
