package com.weldedor.android.xmediator.core.api

import com.weldedor.android.xmediator.core.internal.XMediatorLocator

/**
 * Consent utility class to retrieve consent data in Java code.
 */
public object ConsentUtils {

    private val consentData get() = XMediatorLocator.consentService

    /**
     * Get Ac string
     *
     * @return Ac string
     */
    @JvmStatic
    public fun getAcString(): String? = consentData.consentStrings.acString

    /**
     * Get Tc string
     *
     * @return Tc string
     */
    @JvmStatic
    public fun getTcString(): String? = consentData.consentStrings.tcString

    /**
     * Get US privacy string
     *
     * @return String
     */
    @JvmStatic
    public fun getUsPrivacyString(): String? = consentData.consentStrings.usPrivacyString

    /**
     * Indicates whether GDPR applies.
     *
     * @return the stored GDPR applies value
     */
    @JvmStatic
    public fun getGdprApplies(): Int = consentData.getGdprApplies()

    /**
     * Indicates whether AC consent was given to a specific vendor.
     *
     * @param vendorId Vendor ID
     * @return the consent of the vendor, or null when it is unknown.
     */
    @JvmStatic
    public fun hasAcConsent(vendorId: Int): Boolean? = consentData.hasAcConsent(vendorId)

    /**
     * Indicates whether TC consent was given to a specific vendor.
     *
     * @param vendorId Vendor ID
     * @return the consent of the vendor, or null when it is unknown.
     */
    @JvmStatic
    public fun hasTcConsent(vendorId: Int): Boolean? = consentData.hasTcConsent(vendorId)
}
