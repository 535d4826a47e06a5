/*
 * Builds, on demand, a log line showing the stored additional-consent string.
 */
package com.weldedor.android.xmediator.core.internal

internal class AddtlConsentLogger(private val addtlConsent: String) : () -> String {
    override fun invoke(): String = "IABTCF_AddtlConsent contents: $addtlConsent"
}
