/*
 * Gives components a logging seam, plus a default that filters lines by level ordinal before
 * handing them to the global logger.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.Level
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

/**
 * Logger handed to components built by the locator.
 */
internal interface ComponentLogger {
    fun log(category: Category, level: Level, message: () -> String)
}

/**
 * Passes on lines whose level ordinal is at least minLevel (0 passes every line).
 */
internal class DefaultComponentLogger(private val minLevel: Int) : ComponentLogger {
    override fun log(category: Category, level: Level, message: () -> String) {
        // The message lambda is only passed on and is never evaluated here, so a filtered line
        // costs no string building.
        if (level.ordinal >= minLevel) XMediatorLogger.log(category, level, message)
    }
}
