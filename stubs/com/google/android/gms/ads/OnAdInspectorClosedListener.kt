// Stands in for Google Mobile Ads' OnAdInspectorClosedListener, the listener type openAdInspector takes.
package com.google.android.gms.ads

interface OnAdInspectorClosedListener {
    /**
     * Google's listener takes a nullable AdInspectorError, not Any.
     */
    fun onAdInspectorClosed(error: Any?)
}
