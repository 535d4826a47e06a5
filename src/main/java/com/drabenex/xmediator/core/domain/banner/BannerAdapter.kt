/*
 * Extends Loadable with what a banner needs after loading: a view to embed, a show listener and a
 * flag for impressions the network counts itself.
 */
package com.drabenex.xmediator.core.domain.banner

import android.view.View
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.mediation.adapters.Loadable

/**
 * A network adapter's banner (the same object as its Loadable). Once loaded, [view] is embedded in
 * the banner's container; the adapter reports clicks and impressions through the show listener.
 */
interface BannerAdapter : Loadable {
    val view: View?

    /**
     * True when the network reports its own impressions through
     * [AdapterShowListener.onNetworkImpression].
     */
    val networkImpressionAware: Boolean

    /**
     * Called on the main thread; null detaches the listener.
     */
    fun setShowListener(showListener: AdapterShowListener?)
}
