/*
 * A Loadable that never fills: load calls onFailedToLoad with NoFill at once, on the caller's
 * thread, and destroy has nothing to release.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.domain.mediation.adapters.AdapterLoadRequest
import com.drabenex.xmediator.core.domain.mediation.adapters.Loadable
import com.drabenex.xmediator.core.domain.mediation.adapters.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

/**
 * Stands for "no ad" in a repository.
 */
internal class EmptyLoadable : Loadable {
    override fun load(request: AdapterLoadRequest, listener: LoadableListener) {
        listener.onFailedToLoad(AdapterLoadError.NoFill)
    }

    override fun destroy() = Unit
}
