package com.drabenex.xmediator.core.domain.mediation.errors

/**
 * Why a network adapter could not show its ad.
 */
data class AdapterShowError(val message: String)
