/*
 * Supplies a fixed log message saying a consent requirements update was requested.
 */
package com.weldedor.android.xmediator.core.internal

internal object ConsentUpdateLogger : () -> String {
    override fun invoke(): String = "Consent requirements update requested..."
}
