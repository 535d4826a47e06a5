/*
 * Stores the circuit breaker settings as a JSON string under one Preferences DataStore key, so a
 * config from one start can be read on the next. Reads block the calling thread, while saves
 * suspend.
 */
package com.weldedor.android.xmediator.core.internal

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.google.gson.Gson
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking

/**
 * The circuit breaker configuration of the last init response, kept across starts.
 */
internal interface CircuitBreakerConfigRepository {
    /**
     * Null when nothing is stored or when the stored value fails to parse.
     */
    fun getConfig(): CircuitBreakerConfig?

    fun hasConfig(): Boolean = getConfig() != null

    /**
     * A remote config without a circuit breaker removes the stored one.
     */
    suspend fun save(remoteConfig: RemoteConfig)
}

internal class DataStoreCircuitBreakerConfigRepository(
    private val dataStore: DataStore<Preferences>
) : CircuitBreakerConfigRepository {
    private val gson = Gson()

    override fun getConfig(): CircuitBreakerConfig? {
        // runBlocking waits for the first preferences snapshot, blocking the caller's thread until
        // DataStore answers.
        val json = runBlocking { dataStore.data.first()[configKey] } ?: return null
        // A corrupt stored value logs a warning and reads as absent, but it stays stored, so every
        // read warns until the next save.
        return try {
            gson.fromJson(json, CircuitBreakerConfig::class.java)
        } catch (e: Exception) {
            XMediatorLogger.warning(Category.remoteConfigCategory, ConfigErrorMessage())
            null
        }
    }

    override suspend fun save(remoteConfig: RemoteConfig) {
        val config = remoteConfig.circuitBreaker
        // Removal or replacement of the single key happens within one edit transaction.
        dataStore.edit { preferences ->
            if (config == null) {
                preferences.remove(configKey)
            } else {
                val json = gson.toJson(config)
                preferences[configKey] = json
                XMediatorLogger.debug(Category.remoteConfigCategory, KeyChangedLogMessage(configKey.name, json))
            }
        }
    }

    private companion object {
        val configKey = stringPreferencesKey("circuit_breaker")
    }
}
