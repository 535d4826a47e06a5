/*
 * User data for initialization: userId defaults to null and customProperties to an empty map.
 */
package com.drabenex.xmediator.core.api.entities

data class UserProperties(
    val userId: String? = null,
    val customProperties: CustomProperties = CustomProperties(),
)
