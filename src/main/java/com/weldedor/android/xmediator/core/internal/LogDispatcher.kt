/*
 * LogDispatcher only stores its two constructor values, and ConsoleLogSink is an empty singleton
 * object.
 */
package com.weldedor.android.xmediator.core.internal

/**
 * Pairs the console sink with the component logger. XMediatorLogger prints to the console by
 * itself, so nothing is dispatched through here yet.
 */
internal class LogDispatcher(
    private val sink: ConsoleLogSink,
    private val logger: ComponentLogger,
)

internal object ConsoleLogSink
