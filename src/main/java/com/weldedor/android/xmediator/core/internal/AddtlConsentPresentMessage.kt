/*
 * Lazily supplies a fixed log line stating that IABTCF_AddtlConsent exists.
 */
package com.weldedor.android.xmediator.core.internal

internal object AddtlConsentPresentMessage : () -> String {
    override fun invoke(): String = "IABTCF_AddtlConsent is present"
}
