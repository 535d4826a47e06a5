/*
 * Builds, on demand, a log line for a successful bid showing the adapter position, network id and
 * CPM, such as "(2) (pid:n1) Success with CPM 1.5".
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.prebid.entities.BidderAdapterResponse

internal class BidSuccessLogger(
    private val adapter: AdInstance,
    private val adapterInfo: NetworkInitItem,
    private val loadResult: Either<AdapterLoadError, BidderAdapterResponse>,
) : () -> String {
    /**
     * Requires loadResult to be Either.Success; the cast throws for any other result.
     */
    override fun invoke(): String =
        StringBuilder().append("(").append(adapter.position)
            .append(") (pid:").append(adapterInfo.networkId).append(") ")
            .append("Success with CPM ").append((loadResult as Either.Success<BidderAdapterResponse>).value.ecpm).toString()
}
