/*
 * Lazy log text used when a soft-timed-out instance is not added to the ad cache.
 */
package com.weldedor.android.xmediator.core.internal

internal object IstCachingLogMessage : () -> String {
    override fun invoke(): String = "Not supported Ad Caching for IST"
}
