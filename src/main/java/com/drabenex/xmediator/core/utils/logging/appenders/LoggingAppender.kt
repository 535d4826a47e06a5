/*
 * Contract for a log destination: sendLog gets each line with its message unevaluated, and
 * setMetadata gets the fields for remote lines.
 */
package com.drabenex.xmediator.core.utils.logging.appenders

import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.Level
import com.drabenex.xmediator.core.utils.logging.Metadata

internal interface LoggingAppender {
    fun sendLog(category: Category, level: Level, message: () -> String)

    fun setMetadata(metadata: Metadata)
}
