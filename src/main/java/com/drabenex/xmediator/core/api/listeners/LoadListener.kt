/*
 * Load callbacks for an ad; onPrebiddingFinished has an empty default, so implementers need only
 * write onLoaded and onFailedToLoad.
 */
package com.drabenex.xmediator.core.api.listeners

import com.drabenex.xmediator.core.api.entities.LoadError
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.drabenex.xmediator.core.api.entities.PrebiddingResults

interface LoadListener {
    fun onPrebiddingFinished(result: PrebiddingResults) {}

    fun onLoaded(loadResult: LoadResult)

    /**
     * loadResult is null when no waterfall ran (e.g. the request failed or the ad was already used).
     */
    fun onFailedToLoad(loadError: LoadError, loadResult: LoadResult?)
}
