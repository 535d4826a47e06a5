package com.drabenex.xmediator.core.api.entities

/**
 * The app's consent settings; a null field means the app did not set it.
 */
data class ConsentInformation(
    val hasUserConsent: Boolean? = null,
    val isChildDirected: Boolean? = null,
    val doNotSell: Boolean? = null,
)
