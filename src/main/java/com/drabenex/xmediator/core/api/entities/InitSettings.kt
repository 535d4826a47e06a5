package com.drabenex.xmediator.core.api.entities

/**
 * What the app passes to initialization.
 */
data class InitSettings(
    val clientVersion: String? = null,
    val test: Boolean = false,
    val verbose: Boolean = false,
    val placementIds: List<String> = emptyList(),
    val consentInformation: ConsentInformation? = null,
    val userProperties: UserProperties? = null,
)
