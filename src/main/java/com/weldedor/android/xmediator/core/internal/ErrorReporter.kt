/*
 * Each send launches a coroutine on the given scope that checks the API toggle. Under a mutex, it
 * adds newly counted native crashes to the store and then posts every stored report. Each body is
 * built from the report plus the current app, status, session, consent and overrides, then
 * enriched with identifiers and custom params. A report is removed after a successful post, or
 * after any attempt when retries are off.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Sends the stored crash and ANR reports (plus newly counted native crashes) to the API, one by
 * one, and removes each one sent. A failed one stays stored for the next start, unless retries
 * are disabled. Nothing is sent while sending to the API is disabled. Sends run one at a time, so
 * a report is not posted twice when send is called again before the last one finished.
 */
internal class ErrorReporter(
    private val scope: CoroutineScope,
    private val store: ErrorReportStore,
    private val counter: ErrorReportCounter,
    private val enricher: ErrorReportEnricher,
    private val api: ErrorReportApi,
    private val appDetails: AppDetails,
    private val sessionProvider: SessionProvider,
    identifiersProvider: IdentifiersProvider,
    private val appStatusProvider: AppStatusProvider,
    private val test: Boolean,
    private val verbose: Boolean,
    private val consentService: ConsentService,
    private val usageStatsRepository: UsageStatsRepository,
) {
    private val mutex = Mutex()

    fun send() {
        scope.launch {
            // The toggle is read at each send, inside the coroutine, not at construction.
            if (!XMediatorToggles.isSendReportsToApiEnabled) return@launch
            mutex.withLock { sendStored() }
        }
    }

    private suspend fun sendStored() {
        // Saved before getAll, so new native crashes go out in this same pass. The counter has
        // already moved its mark past them, so the store is the only place they survive a failed
        // send.
        counter.newNativeCrashReports().forEach { store.save(it) }
        store.getAll().forEach { report ->
            val sent = try {
                api.sendErrorReport(enricher.enrich(buildReport(report))).isSuccessful
            } catch (e: Exception) {
                // A thrown error is handled like a non-2xx answer.
                false
            }
            XMediatorLogger.debug(Category.errorReporting) { "Error report ${report.sid} sent: $sent" }
            if (sent || !XMediatorToggles.isSendReportsRetryEnabled) {
                store.remove(report)
            }
        }
    }

    private suspend fun buildReport(report: CrashReport) =
        ErrorReport(
            report = report,
            app = appDetails,
            appStatus = appStatusProvider.get(),
            userProperties = sessionProvider.get(),
            consent = consentService.get(),
            xmOverrides = usageStatsRepository.xmOverrides(),
            test = test,
            verbose = verbose,
        )
}
