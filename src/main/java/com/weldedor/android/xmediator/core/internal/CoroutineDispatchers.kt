/*
 * Maps each kind of work to a Dispatchers member in one place. background and loading are aliases
 * of IO and Main, and cleanup is the only choice that depends on a toggle.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.utils.XMediatorToggles
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

/**
 * Names the dispatcher for each kind of work, so callers don't pick Dispatchers directly.
 */
internal class CoroutineDispatchers {
    fun main(): CoroutineDispatcher = Dispatchers.Main

    fun io(): CoroutineDispatcher = Dispatchers.IO

    /**
     * Used for CPU-bound work, and by cleanup when the toggle is off.
     */
    fun default(): CoroutineDispatcher = Dispatchers.Default

    /**
     * Requests and other blocking work off the main thread.
     */
    fun background(): CoroutineDispatcher = Dispatchers.IO

    /**
     * Network adapters load on the main thread.
     */
    fun loading(): CoroutineDispatcher = Dispatchers.Main

    /**
     * Replaced instances are destroyed on the main thread unless destroy_fast_instance_on_main_disabled is set.
     */
    fun cleanup(): CoroutineDispatcher =
        if (XMediatorToggles.destroyFastInstanceOnMain) Dispatchers.Main else Dispatchers.Default
}
