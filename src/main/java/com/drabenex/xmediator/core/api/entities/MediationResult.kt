package com.drabenex.xmediator.core.api.entities

/**
 * The pre-initialization result of every enabled network, in plan order.
 */
data class MediationResult(val networks: List<NetworkInitResult>)
