/*
 * Defines where user properties are kept; the in-memory store keeps only the last one saved,
 * replacing any earlier save.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.api.entities.UserProperties

internal interface SessionStore {
    fun get(): UserProperties?

    fun save(userProperties: UserProperties)
}

/**
 * Lives as long as the process; nothing is written to disk.
 */
internal class InMemorySessionStore : SessionStore {
    /**
     * Volatile so that a save on one thread is seen by get on another.
     */
    @Volatile
    private var userProperties: UserProperties? = null

    override fun get(): UserProperties? = userProperties

    override fun save(userProperties: UserProperties) {
        this.userProperties = userProperties
    }
}
