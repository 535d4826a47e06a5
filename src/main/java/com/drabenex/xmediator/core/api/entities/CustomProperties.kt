package com.drabenex.xmediator.core.api.entities

/**
 * Key-value pairs the app sends along with a load or with its user properties.
 */
data class CustomProperties(val all: Map<String, Any> = emptyMap())
