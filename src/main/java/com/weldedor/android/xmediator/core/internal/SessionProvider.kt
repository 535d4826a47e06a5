/*
 * Stores user properties in the given SessionStore and reads them back as a map through
 * UserPropertyMapping, so the storage can be swapped.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.api.entities.UserProperties

/**
 * The app's user properties, as given at init, in the form requests send them.
 */
internal class SessionProvider(private val store: SessionStore) {
    fun save(userProperties: UserProperties) = store.save(userProperties)

    /**
     * E.g. {"app_user_id": "u1", "level": 3}; empty when none were given.
     */
    fun get(): Map<String, Any> =
        store.get()?.let { UserPropertyMapping.UserPropertyMapper.toMap(it) } ?: emptyMap()
}
