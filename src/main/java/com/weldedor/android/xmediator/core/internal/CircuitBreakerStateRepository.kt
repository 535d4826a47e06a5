/*
 * Stores the circuit breaker's failure count and open time as one JSON string under a single
 * preferences key, so the breaker survives process restarts. A read decodes that string, or gives
 * a closed breaker with zero failures when the key is absent. A save overwrites the whole state,
 * and clear removes the key.
 */
package com.weldedor.android.xmediator.core.internal

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.flow.first

/**
 * failures counts failed waterfall requests in a row; openedAt is when the breaker opened (epoch
 * millis), null while it is closed.
 */
internal data class CircuitBreakerState(
    val failures: Int = 0,
    val openedAt: Long? = null,
)

/**
 * The circuit breaker's state, kept across starts.
 */
internal interface CircuitBreakerStateRepository {
    suspend fun get(): CircuitBreakerState

    suspend fun save(state: CircuitBreakerState)

    suspend fun clear()
}

internal class DataStoreCircuitBreakerStateRepository(
    private val dataStore: DataStore<Preferences>,
    private val jsonSerializer: JsonSerializer,
) : CircuitBreakerStateRepository {

    /**
     * first() takes one snapshot of the store rather than a live stream, so each call sees the
     * latest committed edit.
     */
    override suspend fun get(): CircuitBreakerState =
        dataStore.data.first()[stateKey]?.let { jsonSerializer.fromJson(it, CircuitBreakerState::class.java) }
            ?: CircuitBreakerState()

    override suspend fun save(state: CircuitBreakerState) {
        dataStore.edit { it[stateKey] = jsonSerializer.toJson(state) }
    }

    override suspend fun clear() {
        dataStore.edit { it.remove(stateKey) }
    }

    private companion object {
        val stateKey = stringPreferencesKey("circuit_breaker_state")
    }
}
