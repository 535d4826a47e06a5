/*
 * Holds what one fullscreen ad, keyed by uuid and placement, works with: its format, dispatchers,
 * logger, latency tracker, loader and event tracker. It declares no methods.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.utils.logging.AdTypeLogger

internal class FullscreenAdController(
    private val uuid: String,
    private val placementId: String,
    private val adType: AdType,
    private val dispatchers: CoroutineDispatchers,
    private val logger: AdTypeLogger,
    private val loadLatencyTracker: LoadLatencyTracker,
    private val loader: FullscreenAdLoader,
    private val adEventTracker: EventTracker,
)
