/*
 * Log severity; ConsoleAppender maps each value to one android.util.Log call.
 */
package com.drabenex.xmediator.core.utils.logging

enum class Level {
    DEBUG,
    INFO,
    WARN,
    ERROR,
}
