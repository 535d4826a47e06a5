/*
 * Gives each AdSession its own CoroutineDispatchers and a new scope on that set's default
 * dispatcher, so no two sessions share a scope.
 */
package com.weldedor.android.xmediator.core.internal

import kotlinx.coroutines.CoroutineScope

internal class ScopedSessionFactory : SessionFactory {

    override fun create(uuid: String): AdSession {
        val newDispatchers = CoroutineDispatchers()
        return AdSession(
            CoroutineScope(newDispatchers.default()),
            newDispatchers,
            uuid
        )
    }
}
