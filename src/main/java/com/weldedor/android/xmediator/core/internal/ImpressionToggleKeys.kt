/*
 * Builds toggle keys by joining the format, the fixed suffix and, where given, the network with
 * underscores. Inputs are used exactly as passed, with no case change.
 */
package com.weldedor.android.xmediator.core.internal

/**
 * Toggle keys for tracking network SDK impressions, e.g. "banner_track_impression",
 * "banner_track_impression_admob" and "banner_track_impression_admob_disabled".
 */
internal object ImpressionToggleKeys {
    fun trackImpressionToggle(format: String): String = "${format}_track_impression"

    fun trackImpressionNetworkToggle(format: String, network: String): String = "${format}_track_impression_$network"

    fun disabledImpressionNetworkToggle(format: String, network: String): String = "${format}_track_impression_${network}_disabled"
}
