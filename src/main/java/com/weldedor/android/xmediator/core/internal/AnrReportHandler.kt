/*
 * Turns a matched main-thread block into an ANR report through the factory and saves it.
 */
package com.weldedor.android.xmediator.core.internal

internal class AnrReportHandler(
    private val factory: CrashReportFactory,
    private val store: ErrorReportStore,
) {
    fun handle(errorRule: ErrorRule, shortMsg: String, stackTrace: Array<StackTraceElement>) {
        store.save(factory.anrReport(errorRule, shortMsg, stackTrace))
    }
}
