/*
 * Gives typed access to the IAB consent keys by looking each one up in the full preferences map.
 * This copes with a CMP that stores a key under an unexpected type.
 */
package com.weldedor.android.xmediator.core.internal

import android.app.Application
import android.content.SharedPreferences
import android.preference.PreferenceManager

/**
 * Reads the IAB keys a CMP writes to the app's default SharedPreferences, on every call.
 */
internal class ConsentPreferencesReader(private val application: Application) {
    /**
     * A getter, so every access asks PreferenceManager again instead of holding one
     * SharedPreferences.
     */
    private val preferences: SharedPreferences
        get() = PreferenceManager.getDefaultSharedPreferences(application)

    /**
     * Any stored type is turned into text, and an empty string counts as absent, so "" gives null.
     */
    fun string(key: String): String? = preferences.all[key]?.toString()?.takeIf { it.isNotEmpty() }

    /**
     * CMPs store IABTCF_gdprApplies as an int; a string holding a number is read as well.
     */
    fun int(key: String): Int? = when (val value = preferences.all[key]) {
        is Number -> value.toInt()
        is String -> value.toIntOrNull()
        else -> null
    }

    companion object {
        const val TC_STRING = "IABTCF_TCString"
        const val ADDTL_CONSENT = "IABTCF_AddtlConsent"
        const val US_PRIVACY = "IABUSPrivacy_String"
        const val GDPR_APPLIES = "IABTCF_gdprApplies"
        const val VENDOR_CONSENTS = "IABTCF_VendorConsents"
    }
}
