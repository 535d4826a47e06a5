/*
 * Stores one LogConfig as JSON in private SharedPreferences under a single key, so each save
 * overwrites the last.
 */
package com.weldedor.android.xmediator.core.internal

import android.app.Application
import android.content.Context
import com.drabenex.xmediator.core.domain.papertrail.LogConfig
import com.google.gson.Gson

/**
 * Keeps the last log config of the init response, so remote logging starts with it on the next
 * start, before the init response arrives.
 */
internal class LogConfigRepository(application: Application) {
    private val preferences = application.getSharedPreferences("xmediator_log_config", Context.MODE_PRIVATE)
    private val gson = Gson()

    /**
     * apply() updates the in-memory preferences at once and writes to disk in the background, so
     * getLogConfig() called right after sees the new value.
     */
    fun save(logConfig: LogConfig) {
        preferences.edit().putString(KEY, gson.toJson(logConfig)).apply()
    }

    fun hasLogConfig(): Boolean = preferences.contains(KEY)

    fun getLogConfig(): LogConfig? = preferences.getString(KEY, null)?.let { gson.fromJson(it, LogConfig::class.java) }

    private companion object {
        const val KEY = "log_config"
    }
}
