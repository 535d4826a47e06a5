/*
 * Builds CrashReport records for ANRs, JVM throwables and native crashes read from exit info. The
 * ANR and throwable reports follow one recipe: a fresh id from ReportIdGenerator, a timestamp from
 * the injected time provider, the ErrorRule's trigger, the live thread count, a formatted stack
 * trace, all toggles and the session params. The native report instead takes its timestamp and
 * description from ApplicationExitInfo and fills the remaining fields with fixed values.
 */
package com.weldedor.android.xmediator.core.internal

import android.app.ApplicationExitInfo
import android.os.Build
import androidx.annotation.RequiresApi

import com.drabenex.xmediator.core.utils.XMediatorToggles

internal class CrashReportFactory(timeProvider: TimeProvider) {
    private val timeProvider: TimeProvider = timeProvider
    private val sessionIdProvider: SessionIdProvider = SessionParamsRepository
    private val idProvider = ReportIdGenerator

    /**
     * An ANR has no throwable, so the caller's short message stands in as the exception type.
     */
    fun anrReport(errorRule: ErrorRule, shortMsg: String, stacktrace: Array<StackTraceElement>): CrashReport {
        return CrashReport(
            sid = idProvider(),
            type = "anr",
            timestamp = Timestamps.of(timeProvider),
            crashTrigger = errorRule.trigger(),
            exceptionType = shortMsg,
            threadCount = Thread.activeCount(),
            stacktrace = StackTraceFormatter.format(stacktrace),
            enabledToggles = XMediatorToggles.all,
            sessionParamsMap = sessionIdProvider.sessionParams()
        )
    }

    /**
     * exceptionType is the throwable's message, which is null when the throwable was created
     * without one.
     */
    fun crashReport(throwable: Throwable, errorRule: ErrorRule): CrashReport {
        return CrashReport(
            sid = idProvider(),
            type = "crash",
            timestamp = Timestamps.of(timeProvider),
            crashTrigger = errorRule.trigger(),
            exceptionType = throwable.message,
            threadCount = Thread.activeCount(),
            stacktrace = StackTraceFormatter.format(throwable.stackTrace),
            enabledToggles = XMediatorToggles.all,
            sessionParamsMap = sessionIdProvider.sessionParams()
        )
    }

    /**
     * Needs API level R because ApplicationExitInfo exists only there. The thread count, stack
     * trace and toggles describe the current process, so they are filled with 0, null and an empty
     * set. The exit info describes a process that has already ended.
     */
    @RequiresApi(Build.VERSION_CODES.R)
    fun nativeCrashReport(applicationExitInfo: ApplicationExitInfo): CrashReport =
        CrashReport(
            sid = idProvider(),
            type = "crash",
            timestamp = applicationExitInfo.timestamp,
            crashTrigger = "native",
            exceptionType = applicationExitInfo.description,
            threadCount = 0,
            stacktrace = null,
            enabledToggles = emptySet(),
            sessionParamsMap = sessionIdProvider.sessionParams()
        )
}
