/*
 * Turns a loaded Loadable and its LoadResult into an AdRepository, with an optional
 * ConsumeListener.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.domain.mediation.adapters.Loadable

internal interface WaterfallLoadedFactory {
    fun create(loadable: Loadable, loadResult: LoadResult, consumer: ConsumeListener? = null): AdRepository
}
