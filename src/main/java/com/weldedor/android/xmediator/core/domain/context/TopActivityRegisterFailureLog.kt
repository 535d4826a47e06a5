/*
 * Produces, only when invoked, a log line for a failed callback registration, ending with the
 * throwable's message.
 */
package com.weldedor.android.xmediator.core.domain.context

internal class TopActivityRegisterFailureLog(
    private val throwable: Throwable,
) : () -> String {
    override fun invoke() = StringBuilder()
        .append("Failed to register activity lifecycle callbacks: ")
        .append(throwable.message)
        .toString()
}
