/*
 * Immutable value pairing a class name and a name with a parameter map.
 */
package com.weldedor.android.xmediator.core.internal

internal data class InitPartner(
    val classname: String,
    val name: String,
    val params: Map<String, Any>,
)
