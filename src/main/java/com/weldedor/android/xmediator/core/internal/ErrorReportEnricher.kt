/*
 * Returns a copy of the report whose identifiers and customParams are fetched at call time; all
 * other fields stay unchanged.
 */
package com.weldedor.android.xmediator.core.internal

/**
 * Adds the device identifiers and the custom params collected so far (e.g. total_crash).
 */
internal class ErrorReportEnricher(private val identifiersProvider: IdentifiersProvider) {
    suspend fun enrich(report: ErrorReport): ErrorReport =
        report.copy(identifiers = identifiersProvider.get(), customParams = CustomParams.all())
}
