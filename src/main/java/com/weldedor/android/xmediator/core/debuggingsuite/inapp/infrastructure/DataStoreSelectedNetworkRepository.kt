/*
 * Keeps the selected network in a Preferences DataStore under one string key, so the choice
 * survives process restarts.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.inapp.infrastructure

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import com.weldedor.android.xmediator.core.debuggingsuite.inapp.domain.SelectedNetworkRepository
import kotlinx.coroutines.flow.first

internal class DataStoreSelectedNetworkRepository(
    private val dataStore: DataStore<Preferences>
) : SelectedNetworkRepository {

    /**
     * first() takes the current snapshot rather than observing, and a missing key gives null.
     */
    override suspend fun get(): String? = dataStore.data.first()[selectedNetworkKey]

    override suspend fun save(network: String) {
        // edit writes in one transaction and overwrites any earlier value.
        dataStore.edit { it[selectedNetworkKey] = network }
    }

    override suspend fun clear() {
        // Removing a key that is absent changes nothing.
        dataStore.edit { it.remove(selectedNetworkKey) }
    }

    private companion object {
        val selectedNetworkKey = stringPreferencesKey("debugging_suite_selected_network")
    }
}
