/*
 * Supplies session parameters keyed by name, whose values may be null.
 */
package com.weldedor.android.xmediator.core.internal

internal interface SessionIdProvider {
    fun sessionParams(): Map<String, Any?>
}
