/*
 * Runs one suspending ad load. It maps the waterfall configuration to an init partner and passes
 * that to the network, together with the repository's application and reference.
 */
package com.weldedor.android.xmediator.core.internal

internal class AdLoadCoroutine(
    private val adLoader: InitializedNetwork,
    private val waterfallConfig: WaterfallAdapterConfiguration,
    private val sdkContext: LoadingRepository,
) {

    suspend fun load(): Any =
        adLoader.load(
            InitPartnerMapper.toInitPartner(waterfallConfig),
            sdkContext.application,
            sdkContext.reference,
        )
}
