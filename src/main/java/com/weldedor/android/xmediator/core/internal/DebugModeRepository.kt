/*
 * Stores the test-device flag as one boolean preference. A read combines it with a toggle that
 * forces test mode.
 */
package com.weldedor.android.xmediator.core.internal

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import com.drabenex.xmediator.core.utils.XMediatorToggles
import kotlinx.coroutines.flow.first

/**
 * Whether this device is a test device, as the last init response said.
 */
internal interface DebugModeRepository {
    /**
     * True for a test device; the toggle xmediator_force_test_device makes every device one.
     */
    suspend fun type(): Boolean

    suspend fun save(isTestDevice: Boolean)
}

internal class DataStoreDebugModeRepository(
    private val dataStore: DataStore<Preferences>
) : DebugModeRepository {

    /**
     * The toggle is checked first and skips the store read when set, and a missing key counts as
     * false.
     */
    override suspend fun type(): Boolean =
        XMediatorToggles.forceTestDevice || dataStore.data.first()[testDeviceKey] == true

    override suspend fun save(isTestDevice: Boolean) {
        // Every save overwrites the flag, so false from a later response clears an earlier true.
        dataStore.edit { it[testDeviceKey] = isTestDevice }
    }

    private companion object {
        val testDeviceKey = booleanPreferencesKey("debug_mode_test_device")
    }
}
