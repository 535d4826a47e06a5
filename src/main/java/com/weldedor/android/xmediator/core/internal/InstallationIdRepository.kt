/*
 * Supplies a persistent installation id backed by a Preferences DataStore. The first get makes a
 * random UUID string and stores it under installation_id, and later calls return that stored
 * value.
 */
package com.weldedor.android.xmediator.core.internal

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import java.util.UUID

/**
 * The installation id (Xifa): made once and kept for the life of the app's data.
 */
internal interface InstallationIdRepository {
    suspend fun get(): String
}

internal class DataStoreInstallationIdRepository(
    private val dataStore: DataStore<Preferences>
) : InstallationIdRepository {

    override suspend fun get(): String {
        var id: String? = null
        // Read and written in one edit, so two first calls cannot make two ids.
        dataStore.edit { preferences ->
            id = preferences[installationIdKey] ?: UUID.randomUUID().toString().also { preferences[installationIdKey] = it }
        }
        // edit runs the block before returning and throws if the write fails, so id is set
        // whenever this line is reached.
        return checkNotNull(id)
    }

    private companion object {
        val installationIdKey = stringPreferencesKey("installation_id")
    }
}
