/*
 * Lazy log text used when a soft-timed-out instance is added to the ad cache.
 */
package com.weldedor.android.xmediator.core.internal

internal object SoftTimeoutLogMessage : () -> String {
    override fun invoke(): String = "Adding instance soft timeout instance"
}
