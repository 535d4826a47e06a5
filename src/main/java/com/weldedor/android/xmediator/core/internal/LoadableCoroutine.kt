/*
 * Binds a loadable to its loading repository so that its load can run later as a suspend call.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.domain.mediation.adapters.Loadable

internal class LoadableCoroutine(
    private val loader: LoadingRepository,
    private val loadable: Loadable
) {
    suspend fun run() = loader.load(loadable)
}
