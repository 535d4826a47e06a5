/*
 * Lets callers obtain a RefreshTimer through an interface, so another factory can be supplied in
 * place of the default, which builds one directly from the given arguments.
 */
package com.weldedor.android.xmediator.core.internal

import kotlinx.coroutines.flow.Flow
import kotlin.coroutines.CoroutineContext

internal interface RefreshTimerFactory {
    fun create(context: CoroutineContext, name: String, uuid: String, beingShownFlow: Flow<Boolean>): RefreshTimer
}

internal class DefaultRefreshTimerFactory : RefreshTimerFactory {
    override fun create(context: CoroutineContext, name: String, uuid: String, beingShownFlow: Flow<Boolean>) =
        RefreshTimer(context, name, uuid, beingShownFlow)
}
