/*
 * Shared type for the integration report's view models, initialized or not.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.report.presentation

internal interface IntegrationReportContract
