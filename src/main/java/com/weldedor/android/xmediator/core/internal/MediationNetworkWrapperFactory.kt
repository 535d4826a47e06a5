/*
 * Each wrap() returns a new InitializedNetwork around the given adapter, with the dispatchers,
 * consent service and installation id repository.
 */
package com.weldedor.android.xmediator.core.internal

internal class MediationNetworkWrapperFactory(
    private val coroutineDispatchers: CoroutineDispatchers,
    private val statsRepository: StatsRepository,
    private val consentService: ConsentService,
    private val timeProvider: TimeProvider,
    private val installationIdRepository: InstallationIdRepository,
) {
    fun wrap(adapter: Any): InitializedNetwork =
        InitializedNetwork(adapter, coroutineDispatchers, consentService, installationIdRepository)
}
