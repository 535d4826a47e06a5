/*
 * Which placements to keep preloaded, and how many ads of each.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType

/**
 * The fullscreen ads to keep loaded, from the init response's "buffer_configuration".
 */
internal data class BufferConfiguration(val buffers: List<BufferEntry>)

/**
 * Keeps bufferSize ads of the request loaded. A lazyLoad entry is not prefetched at init; it loads
 * the first time an ad of its type is asked for. Lower priority values load and show first.
 */
internal data class BufferEntry(
    val request: AdLoadRequest,
    val lazyLoad: Boolean,
    val bufferSize: Int,
    val priority: Int,
)

/**
 * A placement with its ad type; as a data class it compares by value.
 */
internal data class AdLoadRequest(val placementId: String, val adType: AdType)
