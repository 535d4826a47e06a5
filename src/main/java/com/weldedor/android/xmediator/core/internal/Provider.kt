/*
 * Exposes an untyped value, so callers cast what they read.
 */
package com.weldedor.android.xmediator.core.internal

/**
 * Gives the current value each time it is read.
 */
interface Provider {
    val value: Any?
}
