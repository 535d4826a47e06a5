/*
 * Defines how the SDK asks an adapter for one ad and how the adapter answers.
 */
package com.drabenex.xmediator.core.domain.mediation.adapters

import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

/**
 * A network adapter's ad. The SDK creates it by its class name (public no-argument constructor),
 * calls [load] once on the main thread and waits for exactly one [LoadableListener] callback.
 */
interface Loadable {
    fun load(request: AdapterLoadRequest, listener: LoadableListener)

    fun destroy()
}

/**
 * May be called from any thread; only the first callback counts.
 */
interface LoadableListener {
    /**
     * The default LoadInfo carries no ecpm, so a bare onLoaded() keeps the instance's configured
     * eCPM.
     */
    fun onLoaded(info: LoadInfo = LoadInfo())

    fun onFailedToLoad(error: AdapterLoadError)
}
