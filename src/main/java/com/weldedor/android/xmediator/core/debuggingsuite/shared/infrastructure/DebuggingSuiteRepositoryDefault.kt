/*
 * In-memory DebuggingSuiteRepository, written at initialization and read by the debugging suite
 * screens; both fields stay null until their setter runs.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure

import com.drabenex.xmediator.core.api.entities.InitResult
import com.drabenex.xmediator.core.domain.core.Either
import com.weldedor.android.xmediator.core.debuggingsuite.report.infrastructure.InMemoryNetworkRepository
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.DebuggingSuiteRepository
import com.weldedor.android.xmediator.core.internal.AppDetails
import com.weldedor.android.xmediator.core.internal.NetworkInitPlan

/**
 * Keeps the last initialization result and app details. A successful plan's networks go to the
 * shared InMemoryNetworkRepository.
 */
internal class DebuggingSuiteRepositoryDefault(
    private val networkRepository: InMemoryNetworkRepository
) : DebuggingSuiteRepository {

    /**
     * Volatile, so a result set on the initialization thread is visible to readers on other
     * threads; private set keeps writes behind the interface methods.
     */
    @Volatile
    var initializationResult: Either<InitResult.Error, NetworkInitPlan>? = null
        private set

    @Volatile
    var appDetails: AppDetails? = null
        private set

    override fun setInitializationResult(result: Either<InitResult.Error, NetworkInitPlan>) {
        initializationResult = result
        // An error result leaves the earlier network list in place; only a success replaces it.
        if (result is Either.Success) networkRepository.networks = result.value.networks
    }

    override fun setAppDetails(appDetails: AppDetails) {
        this.appDetails = appDetails
    }
}
