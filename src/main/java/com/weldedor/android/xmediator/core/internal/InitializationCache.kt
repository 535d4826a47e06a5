/*
 * Writes the given JSON to one fixed file in filesDir, replacing any earlier content; nothing here
 * reads it back.
 */
package com.weldedor.android.xmediator.core.internal

import android.app.Application
import java.io.File

/**
 * Keeps the last init response as received, in the app's files dir.
 */
internal class InitializationCache(private val application: Application) {
    fun save(json: String) {
        File(application.filesDir, "xmediator_init_response.json").writeText(json)
    }
}
