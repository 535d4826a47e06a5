/*
 * Builds a log line prefix only when invoked: for tag "Ads" and pid 42 it yields "(Ads) (pid:42) "
 * followed by the process's own string form.
 */
package com.weldedor.android.xmediator.core.internal

internal class LogLineMessage(
    private val owner: LogCollector,
    private val process: ProcessInfo
) : () -> String {

    override fun invoke(): String {
        return StringBuilder()
            .append('(')
            .append(owner.tag)
            .append(") (pid:")
            .append(process.pid)
            .append(") ")
            .append(process)
            .toString()
    }
}
