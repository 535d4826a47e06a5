/*
 * A single hook with no arguments, so the listener learns nothing about which ad was taken.
 */
package com.weldedor.android.xmediator.core.internal

/**
 * Told when the ad of a repository is taken for display.
 */
internal interface ConsumeListener {
    fun onConsumed()
}
