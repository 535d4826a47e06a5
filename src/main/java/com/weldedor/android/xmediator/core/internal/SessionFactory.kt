/*
 * Builds an AdSession for a given uuid; implementations decide how.
 */
package com.weldedor.android.xmediator.core.internal

internal interface SessionFactory {
    fun create(uuid: String): AdSession
}
