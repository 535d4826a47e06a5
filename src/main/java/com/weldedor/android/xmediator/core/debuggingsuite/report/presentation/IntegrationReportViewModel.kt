/*
 * Integration report view model, built from its two sources, GetAppInfo and GetNetworksInfo.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.report.presentation

import com.weldedor.android.xmediator.core.debuggingsuite.report.domain.action.GetAppInfo
import com.weldedor.android.xmediator.core.debuggingsuite.report.domain.action.GetNetworksInfo

internal class IntegrationReportViewModel(
    private val getAppInfo: GetAppInfo,
    private val getNetworksInfo: GetNetworksInfo
) : IntegrationReportContract
