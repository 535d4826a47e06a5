/*
 * Creates DataStore preferences files under the app's files directory and hands the same instance
 * to every caller for a given name.
 */
package com.weldedor.android.xmediator.core.internal

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.Preferences
import java.io.File
import java.util.concurrent.ConcurrentHashMap

/**
 * DataStore allows one instance per file in a process, so instances are kept by file path.
 */
private val stores = ConcurrentHashMap<String, DataStore<Preferences>>()

private fun Context.store(name: String): DataStore<Preferences> {
    // Example: the name "xmediator_settings" maps to
    // filesDir/datastore/xmediator_settings.preferences_pb.
    val file = File(filesDir, "datastore/$name.preferences_pb")
    // computeIfAbsent runs the factory at most once per path, even with concurrent callers.
    return stores.computeIfAbsent(file.absolutePath) { PreferenceDataStoreFactory.create { file } }
}

/**
 * Installation id, debug mode, circuit breaker configuration, usage stats, selected network.
 */
internal fun preferencesStore(context: Context): DataStore<Preferences> = context.store("xmediator_preferences")

/**
 * Consent and circuit breaker state.
 */
internal fun settingsStore(context: Context): DataStore<Preferences> = context.store("xmediator_settings")
