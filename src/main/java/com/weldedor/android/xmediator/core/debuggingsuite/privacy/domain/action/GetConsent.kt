/*
 * Use case for privacy settings, built from the debugging-suite repository, a ComponentLogger and
 * the ConsentDataSource that NetworksConsentService also uses.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.privacy.domain.action

import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.DebuggingSuiteRepository
import com.weldedor.android.xmediator.core.internal.ComponentLogger
import com.weldedor.android.xmediator.core.internal.ConsentDataSource

internal class GetConsent(
    private val debuggingSuiteRepository: DebuggingSuiteRepository,
    private val logger: ComponentLogger,
    private val consentDataSource: ConsentDataSource
)
