/*
 * Resolves network ids to wrapped, initialized networks and caches each success. A mutex guards
 * the map, so lookups and snapshots never run at the same time. Failed lookups are not stored and
 * are tried again on the next call.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

internal class InitializableNetworkManager(
    initializableNetworkProvider: InitializableNetworkProvider,
    private val wrapperFactory: MediationNetworkWrapperFactory
) {
    private val networkRegistry = initializableNetworkProvider
    private val mutex = Mutex()
    private val networks: HashMap<String, InitializedNetwork> = HashMap()

    /**
     * Because the whole lookup holds the lock, two callers asking for the same new id resolve it
     * only once; the second one finds the cached entry.
     */
    suspend fun getNetwork(networkId: String): Either<AdapterLoadError, InitializedNetwork> = mutex.withLock {
        return if (networks.containsKey(networkId)) {
            success(networks[networkId]!!)
        } else {
            val resolveNetworkEither = resolveNetwork(networkId)
            // This step only stores a success; the value returned afterwards is the same as the
            // result of resolveNetwork.
            val either: Either<AdapterLoadError, Unit> = when (val result = resolveNetworkEither) {
                is Either.Error -> result

                is Either.Success -> {
                    networks[networkId] = result.value
                    success(Unit)
                }
            }
            return when (either) {
                is Either.Error -> error(either.error)

                is Either.Success -> success((resolveNetworkEither as Either.Success).value)
            }
        }
    }

    /**
     * The networks resolved so far, e.g. to ask each for a bid.
     */
    suspend fun initializedNetworks(): List<InitializedNetwork> = mutex.withLock { networks.values.toList() }

    /**
     * A registry error is passed through unchanged. A hit is wrapped by the factory before it is
     * stored.
     */
    private fun resolveNetwork(networkId: String): Either<AdapterLoadError, InitializedNetwork> {
        return when (val either = networkRegistry.find(networkId)) {
            is Either.Error -> error(either.error)

            is Either.Success -> success(wrapperFactory.wrap(either.value))
        }
    }

}
