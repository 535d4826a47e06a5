/*
 * Describes the view that blocks another view; the fields are vars starting as null so they can be
 * filled in later, and toString names all three.
 */
package com.weldedor.android.xmediator.core.internal

internal data class ObstructingViewInfo(
    var className: String? = null,
    var parentClassname: String? = null,
    var contentDescription: String? = null
) {

    override fun toString(): String {
        return "ObstructingViewInfo(className=$className, " +
            "parentClassname=$parentClassname, " +
            "contentDescription=${contentDescription})"
    }
}
