/*
 * Models each instance's outcome in a waterfall result as a loaded event, a pending entry or a
 * failure, and each of these carries its instance configuration.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.api.entities.InstanceError
import com.drabenex.xmediator.core.domain.mediation.adapters.LoadInfo
import kotlin.time.Duration

/**
 * One instance's entry in a waterfall result.
 */
internal sealed class AdEventSource {
    abstract val instance: WaterfallAdapterConfiguration

    /**
     * The instance loaded after latency; ecpm is its score for this load.
     */
    data class AdEvent(
        override val instance: WaterfallAdapterConfiguration,
        val latency: Duration,
        val details: LoadInfo,
        val ecpm: Float,
        val position: Int,
    ) : AdEventSource() {
        /**
         * The normalized value is the ecpm as it is; no scaling is applied.
         */
        fun normalizedValue(): Float = ecpm
    }

    /**
     * The instance was not tried, or still loading when the waterfall finished.
     */
    data class Pending(override val instance: WaterfallAdapterConfiguration) : AdEventSource()

    /**
     * A failed instance keeps the error and the time it took before failing.
     */
    data class Failed(
        override val instance: WaterfallAdapterConfiguration,
        val latency: Duration,
        val error: InstanceError,
    ) : AdEventSource()
}
