/*
 * Reads the system's process exit records and keeps only the native crashes newer than the stored
 * timestamp. It then saves the newest timestamp and maps each crash to a CrashReport through the
 * factory. The toggle and the API level are checked first.
 */
package com.weldedor.android.xmediator.core.internal

import android.app.ActivityManager
import android.app.Application
import android.app.ApplicationExitInfo
import android.content.Context
import android.os.Build
import com.drabenex.xmediator.core.utils.XMediatorToggles
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.longPreferencesKey
import kotlinx.coroutines.flow.first

/**
 * Counts the native crashes the system recorded for this app since the last count (API 30+, with
 * track_native_crashes on) and turns each into a report. The time of the newest one counted is
 * kept, so no crash is reported twice.
 */
internal class ErrorReportCounter(
    private val application: Application,
    private val dataStore: DataStore<Preferences>,
    private val factory: CrashReportFactory,
) {
    suspend fun newNativeCrashReports(): List<CrashReport> {
        if (!XMediatorToggles.trackNativeCrashes || Build.VERSION.SDK_INT < Build.VERSION_CODES.R) return emptyList()
        // Defaults to 0 when nothing is stored, so the first run counts every native crash the
        // system recorded.
        val lastCounted = dataStore.data.first()[LAST_NATIVE_CRASH] ?: 0L
        // A null package, pid 0 and max 0 ask for every recorded exit of this app.
        val crashes = (application.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager)
            .getHistoricalProcessExitReasons(null, 0, 0)
            .filter { it.reason == ApplicationExitInfo.REASON_CRASH_NATIVE && it.timestamp > lastCounted }
        // The mark is written before the reports are built: with crashes at 1200 and 1500 after a
        // mark of 1000, 1500 is stored. Nothing is written when the list is empty.
        crashes.maxOfOrNull { it.timestamp }?.let { newest ->
            dataStore.edit { it[LAST_NATIVE_CRASH] = newest }
        }
        return crashes.map { factory.nativeCrashReport(it) }
    }

    private companion object {
        val LAST_NATIVE_CRASH = longPreferencesKey("xmediator_last_native_crash")
    }
}
