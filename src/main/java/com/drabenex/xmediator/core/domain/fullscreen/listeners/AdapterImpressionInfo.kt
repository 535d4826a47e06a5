package com.drabenex.xmediator.core.domain.fullscreen.listeners

/**
 * What the network tells about an impression: the eCPM it paid.
 */
data class AdapterImpressionInfo(val ecpm: Double)
