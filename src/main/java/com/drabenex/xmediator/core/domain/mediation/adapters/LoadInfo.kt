package com.drabenex.xmediator.core.domain.mediation.adapters

/**
 * What an adapter reports with a load. A null ecpm keeps the instance's configured ecpm.
 */
data class LoadInfo(
    val ecpm: Float? = null,
    val subNetwork: String? = null,
    val creativeId: String? = null,
    val extras: Map<String, Any?>? = null,
)
