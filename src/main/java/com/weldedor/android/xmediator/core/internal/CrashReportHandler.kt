/*
 * Turns a throwable and the rule it matched into a report through the factory, and hands it
 * straight to the store.
 */
package com.weldedor.android.xmediator.core.internal

/**
 * Stores a crash report at once, on the crashing thread, so it survives the process.
 */
internal class CrashReportHandler(
    private val factory: CrashReportFactory,
    private val store: ErrorReportStore,
) {
    fun handle(throwable: Throwable, errorRule: ErrorRule) {
        store.save(factory.crashReport(throwable, errorRule))
    }
}
