/*
 * Appends and filters timestamps inside DataStore edit blocks, so each change reads and writes the
 * list in one transaction.
 */
package com.weldedor.android.xmediator.core.internal

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.flow.first

/**
 * Keeps each id's crash times as a comma-separated list of milliseconds.
 */
internal class DataStoreCrashRepository(
    private val dataStore: DataStore<Preferences>,
    private val timeProvider: TimeProvider,
) : CrashRepository {

    override suspend fun save(record: CrashRecord) {
        // Appends even when the same timestamp is already there; "100,200" plus 300 becomes
        // "100,200,300".
        dataStore.edit { it[key(record.id)] = (read(it, record.id) + record.timestampMs).joinToString(",") }
    }

    /**
     * An empty list gives null, not 0.
     */
    override suspend fun count(id: Int): Int? = read(dataStore.data.first(), id).size.takeIf { it > 0 }

    override suspend fun deleteExpired(id: Int, retentionDays: Int) {
        // Example: retentionDays 7 keeps times from the last 604800000 ms and drops older ones.
        val oldest = timeProvider.millis() - TimeUnit.DAYS.toMillis(retentionDays.toLong())
        dataStore.edit { preferences ->
            preferences[key(id)] = read(preferences, id).filter { it >= oldest }.joinToString(",")
        }
    }

    /**
     * A missing key reads as "", which splits into one empty piece that toLongOrNull drops, giving
     * an empty list.
     */
    private fun read(preferences: Preferences, id: Int): List<Long> =
        preferences[key(id)].orEmpty().split(",").mapNotNull { it.toLongOrNull() }

    private fun key(id: Int) = stringPreferencesKey("xmediator_crash_records_$id")
}
