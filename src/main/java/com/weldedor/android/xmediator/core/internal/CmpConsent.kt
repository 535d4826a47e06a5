/*
 * Holds the consent fields listed below, and toString spells out each of them, printing null for
 * any that is missing.
 */
package com.weldedor.android.xmediator.core.internal

internal data class CmpConsent(
    val gdprApplies: Int?,
    val tcString: String?,
    val usPrivacyString: String?,
    val acString: String?
) {
    override fun toString() = "CMPConsent(gdprApplies=$gdprApplies, tcString=$tcString, usPrivacyString=$usPrivacyString, acString=${acString})"
}
