/*
 * Persists each CrashReport as a Gson JSON file named by store time and report sid, reads the
 * files back in name order and deletes them by sid. All three methods lock the instance, so they
 * do not interleave.
 */
package com.weldedor.android.xmediator.core.internal

import android.app.Application
import com.google.gson.Gson
import java.io.File

/**
 * Keeps crash and ANR reports as JSON files in the app's files directory, so a report written as
 * the process dies is sent on a later start. Files are named by the time they were stored, so
 * getAll returns reports oldest first.
 */
internal class ErrorReportStore(
    application: Application,
    private val timeProvider: ClockTimeProvider,
) {
    private val directory = File(application.filesDir, "xmediator_error_reports")
    private val gson = Gson()

    @Synchronized
    fun save(report: CrashReport) {
        directory.mkdirs()
        File(directory, "${timeProvider.millis()}_${report.sid}.json").writeText(gson.toJson(report))
    }

    @Synchronized
    fun getAll(): List<CrashReport> =
        directory.listFiles().orEmpty()
            .sortedBy { it.name }
            .mapNotNull { file -> runCatching { gson.fromJson(file.readText(), CrashReport::class.java) }.getOrNull() }

    @Synchronized
    fun remove(report: CrashReport) {
        // Matches by the sid suffix, so every stored copy with that sid is deleted.
        directory.listFiles().orEmpty()
            .filter { it.name.endsWith("_${report.sid}.json") }
            .forEach { it.delete() }
    }
}
