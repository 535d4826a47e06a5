/*
 * Use case for the integration report's app section, given an Android Context, the debugging-suite
 * repository that receives app details, the installation id repository and a ComponentLogger.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.report.domain.action

import android.content.Context
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.DebuggingSuiteRepository
import com.weldedor.android.xmediator.core.internal.ComponentLogger
import com.weldedor.android.xmediator.core.internal.InstallationIdRepository

internal class GetAppInfo(
    private val context: Context,
    private val debuggingSuiteRepository: DebuggingSuiteRepository,
    private val installationIdRepository: InstallationIdRepository,
    private val logger: ComponentLogger
)
