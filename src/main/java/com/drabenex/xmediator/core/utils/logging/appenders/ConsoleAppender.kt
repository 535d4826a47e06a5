/*
 * Default appender that writes every line to logcat, choosing the Log method by level; it keeps no
 * state.
 */
package com.drabenex.xmediator.core.utils.logging.appenders

import android.util.Log
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.Level
import com.drabenex.xmediator.core.utils.logging.Metadata

/**
 * Prints through android.util.Log, e.g. "[BANNER] (1a2b3c4d) Banner pause" under the "[WeldeDor]" tag.
 */
internal object ConsoleAppender : LoggingAppender {
    private const val TAG = "[WeldeDor]"

    override fun sendLog(category: Category, level: Level, message: () -> String) {
        // The message lambda runs here, once per call, whatever the level.
        val line = "[${category.name}] ${message()}"
        when (level) {
            Level.DEBUG -> Log.d(TAG, line)
            Level.INFO -> Log.i(TAG, line)
            Level.WARN -> Log.w(TAG, line)
            Level.ERROR -> Log.e(TAG, line)
        }
    }

    /**
     * Console lines carry no metadata, so the call does nothing.
     */
    override fun setMetadata(metadata: Metadata) = Unit
}
