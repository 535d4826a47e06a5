/*
 * Lazy log message that puts the owner's formatted context in parentheses before the provider's
 * text, as in "(ctx) text".
 */
package com.weldedor.android.xmediator.core.internal

internal class PrefixedMessage(
    private val owner: LogContext,
    private val messageProvider: () -> String,
) : () -> String {
    override fun invoke() =
        buildString {
            append('(')
            append(owner.format())
            append(") ")
            append(messageProvider())
        }
}
