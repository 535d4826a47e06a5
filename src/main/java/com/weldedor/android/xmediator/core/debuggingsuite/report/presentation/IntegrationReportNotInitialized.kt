/*
 * IntegrationReportContract implementation that needs no use cases.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.report.presentation

internal class IntegrationReportNotInitialized : IntegrationReportContract
