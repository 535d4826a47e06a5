/*
 * Sits in the uncaught exception chain. The filter decides whether a throwable comes from the SDK,
 * and only then does the handler store a report.
 */
package com.weldedor.android.xmediator.core.internal

/**
 * The default uncaught exception handler while crash tracking is on. An SDK crash is stored
 * before the exception goes on to the handler that was in place before.
 */
internal class CrashMonitor(
    private val handler: CrashReportHandler,
    private val filter: SdkErrorFilter,
) : Thread.UncaughtExceptionHandler {

    var previousUncaughtExceptionHandler: Thread.UncaughtExceptionHandler? = null
        // A later start installs this monitor again; it must not become its own previous handler.
        set(value) {
            if (value !== this) field = value
        }

    override fun uncaughtException(thread: Thread, throwable: Throwable) {
        try {
            // A null match means the crash is not the SDK's, and nothing is stored.
            filter.match(throwable)?.let { handler.handle(throwable, it) }
        } finally {
            // In finally, so the previous handler runs even when storing the report throws.
            previousUncaughtExceptionHandler?.uncaughtException(thread, throwable)
        }
    }
}
