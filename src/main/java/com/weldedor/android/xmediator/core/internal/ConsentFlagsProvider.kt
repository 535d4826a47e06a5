/*
 * Derives a limit-ad-tracking flag from the consent that ConsentService holds in memory.
 */
package com.weldedor.android.xmediator.core.internal

internal interface ConsentFlagsProvider {
    /**
     * True when the saved consent says the user is a child or opted out of sale.
     */
    fun limitAdTracking(): Boolean
}

internal class DefaultConsentFlagsProvider(private val consentService: ConsentService) : ConsentFlagsProvider {
    override fun limitAdTracking(): Boolean {
        // Tracking is not limited while no consent is set, and a null flag counts as false.
        val consent = consentService.consentInformation() ?: return false
        return consent.isChildDirected == true || consent.doNotSell == true
    }
}
