/*
 * The constructor launches one DataStore edit that increments the start counter and records the
 * first start time if none is stored. xmOverrides waits for that edit, then reads the stored
 * values and adds the monitor's session id, so its counts always include this start.
 */
package com.weldedor.android.xmediator.core.internal

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * Counts the SDK starts of this installation and keeps the first one's time. Building it counts a
 * start, so the locator's single instance counts one per process.
 */
internal class UsageStatsRepository(
    private val timeProvider: ClockTimeProvider,
    private val dataStore: DataStore<Preferences>,
    private val appStateMonitor: AppStateMonitor,
    dispatchers: CoroutineDispatchers,
) {
    private val counted = CoroutineScope(dispatchers.io()).launch {
        dataStore.edit {
            // edit reads and writes in one transaction; e.g. a stored 2 becomes 3, and an absent
            // count becomes 1.
            it[startsKey] = (it[startsKey] ?: 0) + 1
            if (it[firstStartKey] == null) it[firstStartKey] = timeProvider.millis()
        }
    }

    /**
     * Global stats sent with every request, e.g. {"sdk_starts": 3, "first_start_ts": 1700000000000,
     * "client_session_id": "…"}.
     */
    suspend fun xmOverrides(): Map<String, Any> {
        counted.join()
        val preferences = dataStore.data.first()
        return buildMap {
            put("sdk_starts", preferences[startsKey] ?: 0)
            // Left out when no first start time is stored.
            preferences[firstStartKey]?.let { put("first_start_ts", it) }
            put("client_session_id", appStateMonitor.sessionId)
        }
    }

    private companion object {
        val startsKey = intPreferencesKey("usage_sdk_starts")
        val firstStartKey = longPreferencesKey("usage_first_start_ts")
    }
}
