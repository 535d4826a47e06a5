/*
 * Answers consent questions from what a consent management platform stored. The raw strings go
 * through the mapper, while each per-vendor check takes a string from the reader and lets the
 * decoder parse it. Nothing is cached, so a CMP update shows up on the next call.
 */
package com.weldedor.android.xmediator.core.internal

import android.app.Application
import com.weldedor.android.xmediator.core.internal.ConsentPreferencesReader.Companion.ADDTL_CONSENT
import com.weldedor.android.xmediator.core.internal.ConsentPreferencesReader.Companion.TC_STRING
import com.weldedor.android.xmediator.core.internal.ConsentPreferencesReader.Companion.VENDOR_CONSENTS

/**
 * The IAB consent a CMP left in the app's default SharedPreferences, read fresh on every call.
 */
internal class ConsentDataSource(
    private val application: Application,
    private val reader: ConsentPreferencesReader,
    private val decoder: ConsentStringDecoder,
    private val mapper: ConsentFieldMapper,
) {
    fun cmpConsent(): CmpConsent = mapper.toCmpConsent(reader)

    /**
     * From the TC string, else from IABTCF_VendorConsents; null when neither can be read.
     */
    fun hasTcConsent(vendorId: Int): Boolean? =
        reader.string(TC_STRING)?.let { decoder.tcVendorConsent(it, vendorId) }
            ?: reader.string(VENDOR_CONSENTS)?.let { decoder.bitStringConsent(it, vendorId) }

    /**
     * Null when no Additional Consent string is stored or the decoder cannot parse it.
     */
    fun hasAcConsent(vendorId: Int): Boolean? =
        reader.string(ADDTL_CONSENT)?.let { decoder.acConsent(it, vendorId) }
}
