/*
 * Holds two kinds of consent. The app-level ConsentInformation is kept in a volatile field and
 * mirrored into a DataStore as Gson JSON. The IAB strings are read from the CMP through
 * ConsentDataSource on each access. load fills memory from a store, setDataStore chooses where
 * later saves go, and get() merges both kinds into the map sent with requests. Saves made before
 * setDataStore change only memory.
 */
package com.weldedor.android.xmediator.core.internal

import android.app.Application
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import com.drabenex.xmediator.core.api.entities.ConsentInformation
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.Level
import com.google.gson.Gson
import kotlinx.coroutines.flow.first

private val CONSENT_CATEGORY = Category("CONSENT")

/**
 * The consent the app gave at init or the init response returned (the later save wins), kept in
 * the data store once it is set, plus the IAB consent of the CMP.
 */
internal class ConsentService(
    private val application: Application,
    private val logger: ComponentLogger,
    private val consentDataSource: ConsentDataSource,
) {
    private val gson = Gson()

    // Volatile, so a consent saved on one thread is seen by readers of consentInformation()
    // without a lock.
    @Volatile
    private var consentInformation: ConsentInformation? = null

    // Null until setDataStore is called; until then save and cleanSavedIsChildDirected skip
    // persistence.
    @Volatile
    private var dataStore: DataStore<Preferences>? = null

    // Each read goes back to SharedPreferences through the data source and logs what it found, so
    // get() and getGdprApplies() produce these logs too.
    val consentStrings: CmpConsent
        get() = consentDataSource.cmpConsent().also { consent ->
            consent.gdprApplies?.let { logger.log(CONSENT_CATEGORY, Level.DEBUG, GdprAppliesLogMessage) }
            consent.acString?.let {
                logger.log(CONSENT_CATEGORY, Level.DEBUG, AddtlConsentPresentMessage)
                logger.log(CONSENT_CATEGORY, Level.DEBUG, AddtlConsentLogger(it))
            }
        }

    fun setDataStore(dataStore: DataStore<Preferences>) {
        this.dataStore = dataStore
    }

    /**
     * Takes the consent saved by an earlier start, if any.
     */
    suspend fun load(dataStore: DataStore<Preferences>) {
        // When the key is missing, any consent already in memory stays as it is.
        dataStore.data.first()[consentKey]?.let { consentInformation = gson.fromJson(it, ConsentInformation::class.java) }
    }

    suspend fun save(consentInformation: ConsentInformation) {
        logger.log(CONSENT_CATEGORY, Level.DEBUG, ConsentUpdateLogger)
        // Memory is updated before the write, so readers see the new consent even while persisting
        // is pending or skipped.
        this.consentInformation = consentInformation
        dataStore?.edit { it[consentKey] = gson.toJson(consentInformation) }
    }

    /**
     * Rewrites the saved consent without isChildDirected; the consent in memory keeps it.
     */
    suspend fun cleanSavedIsChildDirected() {
        // Does nothing when no store is set or when no consent has been saved.
        dataStore?.edit { saved ->
            saved[consentKey]?.let { saved[consentKey] = gson.toJson(gson.fromJson(it, ConsentInformation::class.java).copy(isChildDirected = null)) }
        }
    }

    fun consentInformation(): ConsentInformation? = consentInformation

    /**
     * IABTCF_gdprApplies: 1 applies, 0 does not, -1 when the CMP did not set it.
     */
    fun getGdprApplies(): Int = consentStrings.gdprApplies ?: -1

    fun hasAcConsent(vendorId: Int): Boolean? = consentDataSource.hasAcConsent(vendorId)

    fun hasTcConsent(vendorId: Int): Boolean? = consentDataSource.hasTcConsent(vendorId)

    /**
     * Consent as requests send it, e.g. {"has_user_consent": true, "is_child_directed": null,
     * "do_not_sell": false, "gdpr_applies": 1, "tc_string": "…", "ac_string": null,
     * "us_privacy_string": null}. Either half is left out when its toggle is off.
     */
    fun get(): Map<String, Any?> = buildMap {
        // Each half is written only when its toggle is on, and a key with no value is still put,
        // as null.
        if (XMediatorToggles.isConsentInformationEnabled) {
            put("has_user_consent", consentInformation?.hasUserConsent)
            put("is_child_directed", consentInformation?.isChildDirected)
            put("do_not_sell", consentInformation?.doNotSell)
        }
        if (XMediatorToggles.isCMPConsentStringEnabled) {
            // Read once so all four CMP fields come from the same snapshot.
            val cmp = consentStrings
            put("gdpr_applies", cmp.gdprApplies)
            put("tc_string", cmp.tcString)
            put("ac_string", cmp.acString)
            put("us_privacy_string", cmp.usPrivacyString)
        }
    }

    private companion object {
        val consentKey = stringPreferencesKey("consent_information")
    }
}
