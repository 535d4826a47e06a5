/*
 * start launches a single IO job and returns at once. The job prunes crash records older than the
 * retention window and records a crash if the previous run ended with one. It then publishes the
 * stored crash count as a custom parameter.
 */
package com.weldedor.android.xmediator.core.internal

import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The TotalCrashDetector is responsible for detecting
 * if a crash occurred during the previous program execution
 */
internal class TotalCrashDetector(
    private val retentionDays: Int = 7,
    private val timeProvider: TimeProvider = XMediatorLocator.clockTimeProvider
) : InsightsDetector {

    /**
     * The launched job in start assigns it, and because it is lateinit, any earlier read throws.
     */
    private lateinit var repository: CrashRepository
    private val crashKey = "TOTAL_CRASH".lowercase(Locale.US)
    private val totalCrashId = 1
    /**
     * Cleared on the first report, so later start calls on this instance do not save the same
     * crash again.
     */
    private val pendingCheck = AtomicBoolean(true)
    private var crashCount = crashKey to 0

    private val crashDetector = PreviousExecutionChecker()
    private val scope = CoroutineScope(Dispatchers.IO)

    private suspend fun reportPreviousCrash() {
        if (crashDetector.endedWithCrash() && pendingCheck.get()) {
            pendingCheck.set(false)
            val crash = CrashRecord(totalCrashId, timeProvider.millis())
            repository.save(crash)

            "Crash detected on previous execution".also { CrashEventNotifier.listener().invoke(it) }
        }
    }

    private suspend fun updateCrashCount() {
        // A null count counts as 0, so three stored records give the pair (total_crash, 3).
        val count = repository.count(totalCrashId) ?: 0
        crashCount = crashCount.copy(second = count)

        CustomParams.put(crashCount, ParamScope.UNSET)
    }

    override suspend fun start(context: InsightsDependencies) {
        // The steps run in the order delete, report, count, so the published count reflects the
        // pruning and any newly saved record.
        scope.launch {
            repository = context.crashRepository
            repository.deleteExpired(totalCrashId, retentionDays)
            reportPreviousCrash()
            updateCrashCount()
        }
    }
}
