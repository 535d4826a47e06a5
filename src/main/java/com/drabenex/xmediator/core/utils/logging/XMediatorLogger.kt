/*
 * Single entry point for SDK logging: callers pass a category and a lazy message, and log passes
 * both to every appender.
 */
package com.drabenex.xmediator.core.utils.logging

import com.drabenex.xmediator.core.utils.logging.appenders.ConsoleAppender
import com.drabenex.xmediator.core.utils.logging.appenders.LoggingAppender
import java.util.concurrent.CopyOnWriteArraySet

/**
 * Hands every line to each registered appender. The console appender is always registered; the
 * set keeps one appender per equals(), so registering an equal one again changes nothing.
 */
object XMediatorLogger {
    /**
     * The copy-on-write set lets appenders be added from any thread while forEach walks a
     * snapshot, so a log in progress never sees a concurrent change.
     */
    private val appenders = CopyOnWriteArraySet<LoggingAppender>(listOf(ConsoleAppender))

    internal fun addAppender(appender: LoggingAppender) {
        appenders.add(appender)
    }

    fun debug(category: Category, message: () -> String) = log(category, Level.DEBUG, message)

    fun info(category: Category, message: () -> String) = log(category, Level.INFO, message)

    fun warning(category: Category, message: () -> String) = log(category, Level.WARN, message)

    fun error(category: Category, message: () -> String) = log(category, Level.ERROR, message)

    internal fun log(category: Category, level: Level, message: () -> String) {
        // The message lambda goes to each appender unevaluated, so with two appenders that build a
        // line it runs twice.
        appenders.forEach { it.sendLog(category, level, message) }
    }
}
