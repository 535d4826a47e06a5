/*
 * Starts initialization of every enabled network in the plan at the same time, each with its own
 * timeout, and collects all the outcomes into one MediationResult. A network that does not answer
 * in time gets an InitTimeout error result, so every enabled network still appears in the result.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.api.entities.MediationResult
import com.drabenex.xmediator.core.api.entities.NetworkInitResult
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.withTimeoutOrNull

internal class ParallelNetworkInitializer(
    private val initializer: SdkInitializer,
    private val plan: NetworkInitPlan
) {
    suspend operator fun invoke(scope: CoroutineScope): MediationResult {
        XMediatorLogger.info(Category.initialization) {
            "Pre-initializing networks parallel: ${plan.networks.size} networks."
        }

        // The log above counts disabled networks too. With five planned and two disabled, it
        // reports five, but the result holds three entries.
        val enabledItems = plan.networks.filter { it.isEnabled }

        val deferredRequests: List<Deferred<NetworkInitResult>> = enabledItems
            .map { item ->
                scope.async {
                    // The timeout covers each network on its own, so the whole call can take about
                    // timeoutMillis even with many networks.
                    withTimeoutOrNull(plan.timeoutMillis) {
                        initializer.initializeNetwork(item)
                    }

                        // Fill timeouts
                        ?: NetworkInitResult.create(
                            network = item.networkId,
                            initResult = error(AdapterLoadError.InitTimeout)
                        )
                }
            }

        // Results keep the order of enabledItems. If any initialization throws rather than timing
        // out, awaitAll fails.
        return MediationResult(deferredRequests.awaitAll())
    }
}
