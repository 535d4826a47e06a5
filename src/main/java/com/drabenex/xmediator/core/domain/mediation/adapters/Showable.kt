/*
 * The show side of a fullscreen adapter, reached through the same object that loaded.
 */
package com.drabenex.xmediator.core.domain.mediation.adapters

import android.app.Activity
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener

/**
 * A loaded fullscreen ad of a network adapter (the same object as its Loadable). show is called on
 * the main thread, at most once, and only while isReady is true; the adapter reports through the
 * listener.
 */
interface Showable {
    /**
     * Checked before every show; show is not called while this is false.
     */
    val isReady: Boolean

    fun show(activity: Activity, listener: AdapterShowListener)
}
