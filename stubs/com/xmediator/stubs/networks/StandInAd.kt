// Stands in for an ad-network SDK's ad: the class a waterfall instance's "classname" names, which the SDK
// creates by that name and loads (Loadable); shown as a banner (BannerAdapter) or full screen (Showable).
package com.xmediator.stubs.networks

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.mediation.adapters.AdapterLoadRequest
import com.drabenex.xmediator.core.domain.mediation.adapters.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.adapters.Showable
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType

/**
 * Reads the instance params the stand-in server sends: "network" (the word shown), "outcome" ("fill",
 * "no_fill" or "fail"). A banner is a solid-colour TextView that reports its impression once it is on
 * screen and a click when tapped; a fullscreen ad is a full-screen TextView added to the activity that
 * reports a click when tapped and is dismissed with its "Close" view; a rewarded one grants its reward
 * just before.
 */
open class StandInAd : BannerAdapter, Showable {
    private var network = "Stand-in"
    private var adType: AdType? = null
    private var loaded = false
    private var bannerView: TextView? = null
    private var showListener: AdapterShowListener? = null
    private var impressed = false

    override val view: View?
        get() = bannerView

    override val networkImpressionAware = true

    override val isReady: Boolean
        get() = loaded

    override fun load(request: AdapterLoadRequest, listener: LoadableListener) {
        network = request.params["network"]?.toString() ?: network
        val outcome = request.params["outcome"]?.toString() ?: "fill"
        adType = request.adType
        println("[stand-in $network] load ${request.adType} -> $outcome")
        when (outcome) {
            "no_fill" -> listener.onFailedToLoad(AdapterLoadError.NoFill)
            "fail" -> listener.onFailedToLoad(AdapterLoadError.RequestFailed("STAND_IN_FAILED", "configured to fail"))
            else -> {
                if (request.adType == AdType.BANNER) {
                    bannerView = adView(request.activity ?: request.application, network).apply {
                        setOnClickListener { showListener?.onClicked() }
                        addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                            override fun onViewAttachedToWindow(v: View) = reportBannerShown()
                            override fun onViewDetachedFromWindow(v: View) {}
                        })
                    }
                }
                loaded = true
                listener.onLoaded()
            }
        }
    }

    override fun setShowListener(showListener: AdapterShowListener?) {
        this.showListener = showListener
        reportBannerShown()
    }

    private fun reportBannerShown() {
        val listener = showListener ?: return
        if (impressed || bannerView?.isAttachedToWindow != true) return
        impressed = true
        listener.onShowed()
        listener.onNetworkImpression()
    }

    override fun show(activity: Activity, listener: AdapterShowListener) {
        loaded = false
        val root = FrameLayout(activity)
        root.addView(adView(activity, network).apply { setOnClickListener { listener.onClicked() } })
        root.addView(TextView(activity).apply {
            text = "Close"
            tag = CLOSE_TAG
            setOnClickListener {
                (root.parent as? ViewGroup)?.removeView(root)
                if (adType == AdType.REWARDED) listener.onEarnedReward()
                listener.onDismissed()
            }
        }, FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.END))
        activity.addContentView(root, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        listener.onShowed()
        listener.onNetworkImpression()
    }

    override fun destroy() {
        loaded = false
        bannerView = null
        showListener = null
    }

    private fun adView(context: Context, word: String) = TextView(context).apply {
        text = word
        tag = AD_TAG
        gravity = Gravity.CENTER
        setTextColor(Color.WHITE)
        setBackgroundColor(COLOURS[Math.floorMod(word.hashCode(), COLOURS.size)])
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    companion object {
        /** Tag of the ad view (banner or fullscreen): a run clicks it with performClick(). */
        const val AD_TAG = "stand-in-ad"

        /** Tag of a fullscreen ad's close view. */
        const val CLOSE_TAG = "stand-in-close"

        private val COLOURS = intArrayOf(Color.rgb(0xC6, 0x28, 0x28), Color.rgb(0x15, 0x65, 0xC0), Color.rgb(0x2E, 0x7D, 0x32), Color.rgb(0x6A, 0x1B, 0x9A))
    }
}
