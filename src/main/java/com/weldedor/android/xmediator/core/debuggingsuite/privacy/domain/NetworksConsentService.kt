/*
 * Service built from the debugging-suite repository, the shared InMemoryNetworkRepository of
 * networks and a ConsentDataSource; GetNetworksConsent passes its work to it.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.privacy.domain

import com.weldedor.android.xmediator.core.debuggingsuite.report.infrastructure.InMemoryNetworkRepository
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.DebuggingSuiteRepository
import com.weldedor.android.xmediator.core.internal.ConsentDataSource

internal class NetworksConsentService(
    private val debuggingSuiteRepository: DebuggingSuiteRepository,
    private val networkRepository: InMemoryNetworkRepository,
    private val consentDataSource: ConsentDataSource
)
