/*
 * Parses three IAB consent formats to answer whether one vendor id has consent. The TCF v2 core
 * string is read bit by bit, the per-vendor 0/1 string by position, and the Additional Consent
 * list by membership. Malformed input gives null rather than an exception, so callers can fall
 * back to another source.
 */
package com.weldedor.android.xmediator.core.internal

import java.util.Base64

/**
 * Reads a vendor's consent out of IAB strings. Every function gives null when the string cannot be
 * read.
 */
internal class ConsentStringDecoder {

    /**
     * The vendor consent section of a TCF v2 core string (the part before the first "."),
     * base64url: MaxVendorId (16 bits) at bit 213, IsRangeEncoding (1), then either a bitfield of
     * MaxVendorId bits or NumEntries (12) ranges of IsARange (1), StartOrOnlyVendorId (16) and, for a
     * range, EndVendorId (16).
     */
    fun tcVendorConsent(tcString: String, vendorId: Int): Boolean? = try {
        val bits = Bits(Base64.getUrlDecoder().decode(tcString.substringBefore('.').trimEnd('=')))
        val maxVendorId = bits.int(VENDOR_SECTION, 16)
        when {
            vendorId < 1 || vendorId > maxVendorId -> false
            // In the bitfield case, vendor n is bit n-1 after the 17 header bits; for example,
            // vendor 3 is bit 213 + 17 + 2 = 232.
            bits.int(VENDOR_SECTION + 16, 1) == 0 -> bits.int(VENDOR_SECTION + 17 + vendorId - 1, 1) == 1
            else -> {
                var position = VENDOR_SECTION + 17
                val entries = bits.int(position, 12)
                position += 12
                var found = false
                repeat(entries) {
                    val isRange = bits.int(position, 1) == 1
                    val start = bits.int(position + 1, 16)
                    val end = if (isRange) bits.int(position + 17, 16) else start
                    // A single id takes 17 bits (the flag and the id), and a range takes 33 bits
                    // (the flag, the start and the end).
                    position += if (isRange) 33 else 17
                    // Example: an entry 5..9 with vendorId 7 sets found, while a lone id 4 covers
                    // only 4.
                    if (vendorId in start..end) found = true
                }
                found
            }
        }
    } catch (e: Exception) {
        // Bad base64 fails in decode, and a string too short for a read fails the require in Bits;
        // both end here.
        null
    }

    /**
     * IABTCF_VendorConsents: "1" or "0" per vendor, the first character being vendor 1. A vendor
     * past the end has no consent.
     */
    fun bitStringConsent(vendorConsents: String, vendorId: Int): Boolean? {
        // Any character other than '0' or '1', or an id below 1, makes the string unreadable for
        // this call.
        if (vendorConsents.any { it != '0' && it != '1' } || vendorId < 1) return null
        return vendorConsents.getOrNull(vendorId - 1) == '1'
    }

    /**
     * Additional Consent, e.g. "2~1.35.41~dv.9.21.81": the ids between the first and second "~"
     * have consent.
     */
    fun acConsent(acString: String, vendorId: Int): Boolean? {
        val parts = acString.split('~')
        if (parts.size < 2 || parts[0].toIntOrNull() == null) return null
        // A single non-numeric id gives null for the whole call. Empty pieces from doubled dots
        // are dropped, so "2~1..35" gives ids 1 and 35.
        val ids = parts[1].split('.').filter { it.isNotEmpty() }.map { it.toIntOrNull() ?: return null }
        return vendorId in ids
    }

    private class Bits(private val bytes: ByteArray) {
        fun int(from: Int, length: Int): Int {
            require(from + length <= bytes.size * 8)
            var value = 0
            for (i in from until from + length) {
                // Bits are read most significant first; for example, byte 0b10100000 read from bit
                // 0 for 3 bits gives 5.
                value = (value shl 1) or ((bytes[i / 8].toInt() shr (7 - i % 8)) and 1)
            }
            return value
        }
    }

    private companion object {
        const val VENDOR_SECTION = 213
    }
}
