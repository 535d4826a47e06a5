/*
 * Checks that ConsentUtils answers from the keys a consent tool writes to the default
 * SharedPreferences of the SDK's application. cmpPreferences makes sure the locator holds an
 * application and clears that store, so it must be called before a test writes its keys. tcString
 * encodes a TC string bit by bit, with either a consent bitfield or range entries, so vendor
 * lookups can be checked against known bits.
 */
package com.weldedor.android.xmediator.core.api

import android.content.SharedPreferences
import android.preference.PreferenceManager
import com.weldedor.android.xmediator.core.internal.XMediatorLocator
import java.util.Base64
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * The SDK keeps the Application it was first started with for the whole sandbox (this class has its own),
 * so the CMP's keys are written to that app's default SharedPreferences.
 */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["tinit.sandbox.consent"])
class ConsentUtilsTest {

    @Suppress("DEPRECATION")
    private fun cmpPreferences(): SharedPreferences {
        // The locator is initialized only when reading its application fails, so later tests in
        // the sandbox reuse the application set by the first call.
        if (runCatching { XMediatorLocator.application }.isFailure) {
            XMediatorLocator.initialize(RuntimeEnvironment.getApplication(), "app-key", null, OkHttpClient())
        }
        // commit writes the clear at once, so every test starts from an empty store.
        return PreferenceManager.getDefaultSharedPreferences(XMediatorLocator.application).also { it.edit().clear().commit() }
    }

    /**
     * A TCF v2 TC string: core segment (version 2, the 207 bits up to the vendor section left 0, MaxVendorId,
     * IsRangeEncoding, then a bitfield of [consented] or [ranges]) plus a publisher segment.
     */
    private fun tcString(maxVendorId: Int, consented: Set<Int> = emptySet(), ranges: List<IntRange>? = null): String {
        val bits = StringBuilder()
        // Appends value in binary, left-padded with zeros to length, most significant bit first;
        // put(2, 6) appends 000010.
        fun put(value: Int, length: Int) = bits.append(Integer.toBinaryString(value).padStart(length, '0'))
        put(2, 6)
        bits.append("0".repeat(207))
        put(maxVendorId, 16)
        if (ranges == null) {
            put(0, 1)
            // One bit per vendor from 1 to maxVendorId: for 10 and {2, 7} this gives 0100001000,
            // and the whole string is 6 + 207 + 16 + 1 + 10 = 240 bits, 30 bytes.
            for (vendor in 1..maxVendorId) put(if (vendor in consented) 1 else 0, 1)
        } else {
            put(1, 1)
            put(ranges.size, 12)
            for (range in ranges) {
                // A one-vendor range such as 2..2 is a single id (flag 0, 17 bits); 5..7 is a true
                // range (flag 1, 33 bits).
                put(if (range.first == range.last) 0 else 1, 1)
                put(range.first, 16)
                if (range.first != range.last) put(range.last, 16)
            }
        }
        // Pads to whole bytes: the third test's ranges give 242 + 67 = 309 bits, padded to 312, 39
        // bytes.
        while (bits.length % 8 != 0) bits.append('0')
        val bytes = bits.chunked(8).map { it.toInt(2).toByte() }.toByteArray()
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes) + ".YAAAAAAAAAAA"
    }

    @Test
    fun answersFromWhatTheCmpStored() {
        val tc = tcString(maxVendorId = 10, consented = setOf(2, 7))
        cmpPreferences().edit()
            .putString("IABTCF_TCString", tc)
            .putString("IABTCF_AddtlConsent", "2~1.35~dv.")
            .putString("IABUSPrivacy_String", "1YNN")
            .putInt("IABTCF_gdprApplies", 1)
            .commit()

        assertEquals(tc, ConsentUtils.getTcString())
        assertEquals("2~1.35~dv.", ConsentUtils.getAcString())
        assertEquals("1YNN", ConsentUtils.getUsPrivacyString())
        assertEquals(1, ConsentUtils.getGdprApplies())
        assertEquals(true, ConsentUtils.hasTcConsent(7))
        assertEquals(false, ConsentUtils.hasTcConsent(3))
        assertEquals(true, ConsentUtils.hasAcConsent(35))
        assertEquals(false, ConsentUtils.hasAcConsent(89))
    }

    @Test
    fun answersNothingWhenTheCmpStoredNothing() {
        cmpPreferences()

        assertNull(ConsentUtils.getTcString())
        assertNull(ConsentUtils.getAcString())
        assertNull(ConsentUtils.getUsPrivacyString())
        // Without a gdprApplies key the answer is -1, not null.
        assertEquals(-1, ConsentUtils.getGdprApplies())
        assertNull(ConsentUtils.hasTcConsent(2))
        assertNull(ConsentUtils.hasAcConsent(35))
    }

    @Test
    fun tcConsentReadsRangeEncodingAndFallsBackToVendorConsents() {
        val preferences = cmpPreferences()
        preferences.edit().putString("IABTCF_TCString", tcString(maxVendorId = 12, ranges = listOf(2..2, 5..7, 10..10))).commit()

        // Vendors 4 and 8 fall outside every entry, 6 and 7 lie in 5..7, and 13 is above
        // maxVendorId 12, so it reads false.
        assertEquals(listOf(true, false, true, true, false, true, false), listOf(2, 4, 6, 7, 8, 10, 13).map { ConsentUtils.hasTcConsent(it) })

        // With no TC string, the answers come from IABTCF_VendorConsents, one character per vendor
        // from vendor 1.
        preferences.edit().remove("IABTCF_TCString").putString("IABTCF_VendorConsents", "0101").commit()

        // "0101" gives vendor 1 '0', vendor 2 '1', vendor 3 '0'.
        assertEquals(listOf(false, true, false), (1..3).map { ConsentUtils.hasTcConsent(it) })
    }

    @Test
    fun readsGdprAppliesStoredAsTextAndNoAcConsentFromMalformedString() {
        // A gdprApplies stored as the text "0" still reads as 0; an AddtlConsent string that is
        // malformed makes hasAcConsent answer null rather than false.
        cmpPreferences().edit().putString("IABTCF_gdprApplies", "0").putString("IABTCF_AddtlConsent", "1.35").commit()

        assertEquals(0, ConsentUtils.getGdprApplies())
        assertNull(ConsentUtils.hasAcConsent(35))
    }
}
