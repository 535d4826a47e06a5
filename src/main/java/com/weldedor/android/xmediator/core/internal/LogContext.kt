/*
 * A fun interface, so a lambda can serve as a LogContext.
 */
package com.weldedor.android.xmediator.core.internal

/**
 * Describes who logs a line, e.g. "Banner p1"; PrefixedMessage puts it in front of the message.
 */
internal fun interface LogContext {
    fun format(): String
}
