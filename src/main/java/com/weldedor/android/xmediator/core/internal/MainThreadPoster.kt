/*
 * Queues blocks on the main looper through a new Handler; blocks run later, even when called from
 * the main thread.
 */
package com.weldedor.android.xmediator.core.internal

import android.os.Handler
import android.os.Looper
import com.drabenex.xmediator.core.utils.logging.Category

object MainThreadPoster {
    val loaderRefTag = Category("ADAPTER-LOADER-REF")

    fun runOnMainThread(block: () -> Unit) {
        val handler = Handler(Looper.getMainLooper())
        handler.post { block() }
    }
}
