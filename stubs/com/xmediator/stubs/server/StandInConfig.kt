// Stand-in support: the data a run gives the stand-in ad server (StandInAdServer), from which it computes
// every answer: the networks to initialize, the placements with their waterfall instances, the buffers.
package com.xmediator.stubs.server

import com.xmediator.stubs.networks.StandInAd

data class StandInConfig(
    val networks: List<Network>,
    val placements: List<Placement>,
    val buffers: List<Buffer> = emptyList(),
    val networksInitTimeoutMillis: Long = 5_000,
    val testDevice: Boolean = false,
    /** The init response's remote_config.log_config, e.g. mapOf("token" to "t", "level" to "WARN"); null = none. */
    val logConfig: Map<String, String>? = null,
) {
    /**
     * A network of the init response. classname is its init class (one class per network); adClassname
     * the class its waterfall instances load. bid: its app bid in USD eCPM, null = no bid.
     */
    data class Network(
        val name: String,
        val classname: String,
        val adClassname: String = StandInAd::class.java.name,
        val initFails: Boolean = false,
        val bid: Double? = null,
        val enabled: Boolean = true,
    )

    /**
     * adType is the wire value ("banner", "interstitial", "rewarded"). postbid instances are offered
     * as the next phase. autoRefreshSeconds null = no auto refresh.
     */
    data class Placement(
        val id: String,
        val adType: String,
        val instances: List<Instance>,
        val postbid: List<Instance> = emptyList(),
        val autoRefreshSeconds: Long? = null,
        val trackNetworkImpressions: Boolean = true,
    )

    data class Instance(val network: String, val ecpm: Double, val outcome: Outcome = Outcome.FILL)

    enum class Outcome(val param: String) { FILL("fill"), NO_FILL("no_fill"), FAIL("fail") }

    data class Buffer(val placementId: String, val adType: String, val size: Int = 1, val priority: Int = 0, val lazyLoad: Boolean = false)
}
