/*
 * Builds a CmpConsent snapshot from the reader, one preference key per field.
 */
package com.weldedor.android.xmediator.core.internal

import com.weldedor.android.xmediator.core.internal.ConsentPreferencesReader.Companion.ADDTL_CONSENT
import com.weldedor.android.xmediator.core.internal.ConsentPreferencesReader.Companion.GDPR_APPLIES
import com.weldedor.android.xmediator.core.internal.ConsentPreferencesReader.Companion.TC_STRING
import com.weldedor.android.xmediator.core.internal.ConsentPreferencesReader.Companion.US_PRIVACY

/**
 * Maps the IAB preference keys onto CmpConsent's fields.
 */
internal class ConsentFieldMapper {
    /**
     * A field is null when its key is missing or empty. gdprApplies is also null when the stored
     * value is neither a number nor a numeric string.
     */
    fun toCmpConsent(reader: ConsentPreferencesReader): CmpConsent =
        CmpConsent(
            gdprApplies = reader.int(GDPR_APPLIES),
            tcString = reader.string(TC_STRING),
            usPrivacyString = reader.string(US_PRIVACY),
            acString = reader.string(ADDTL_CONSENT),
        )
}
