/*
 * Owns one ViewabilityObserver that serves as the banner's container. It is built at construction
 * with a fixed pixel size, and embed fills it with one ad view at a time. After destroy drops it,
 * view and viewable return null and embed does nothing.
 */
package com.weldedor.android.xmediator.core.internal

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.drabenex.xmediator.core.api.Banner
import com.drabenex.xmediator.core.utils.XMediatorToggles

/**
 * Builds the banner's container view, sized to the banner size, and puts each loaded ad view in it.
 * After [destroy] there is no view.
 */
internal class EmbeddableInflater(context: Context, size: Banner.Size) {
    private var container: ViewabilityObserver? = ViewabilityObserver(context).apply {
        val density = context.resources.displayMetrics.density
        // Banner sizes are in dp and are converted to pixels, with the fraction cut off: 320x50 at
        // density 2.75 gives 880x137.
        layoutParams = ViewGroup.LayoutParams((size.width * density).toInt(), (size.height * density).toInt())
        if (XMediatorToggles.isBannerBlockDescendantsFocusabilityEnabled) {
            descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
        }
    }

    val view: View?
        get() = container

    fun viewable(): Viewable? = container

    /**
     * Replaces the ad view shown, centred in the container.
     */
    fun embed(view: View) {
        container?.apply {
            // Cleared first, so a refresh leaves only the new ad view in the container.
            removeAllViews()
            addView(view, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        }
    }

    fun destroy() {
        container?.removeAllViews()
        container = null
    }
}
