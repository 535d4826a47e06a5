/*
 * Keeps the params in one concurrent map, so a put from any thread needs no lock.
 */
package com.weldedor.android.xmediator.core.internal

import java.util.concurrent.ConcurrentHashMap

/**
 * Process-wide params that insights put and error reports carry; a later put replaces a value.
 * Only the default scope exists, so the scope is not kept.
 */
internal object CustomParams {
    private val params = ConcurrentHashMap<String, Any>()

    fun put(param: Pair<String, Any>, scope: ParamScope) {
        params[param.first] = param.second
    }

    /**
     * Returns a copy, so later puts don't change a map already handed out.
     */
    fun all(): Map<String, Any?> = params.toMap()
}
