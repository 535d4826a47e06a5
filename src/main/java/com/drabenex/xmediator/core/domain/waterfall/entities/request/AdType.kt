/*
 * The three ad formats, each with its wire name and log name.
 */
package com.drabenex.xmediator.core.domain.waterfall.entities.request

/**
 * value is the wire name (e.g. "ad_type": "banner"); longName is the name used in logs.
 */
enum class AdType(val value: String, val longName: String) {
    BANNER("banner", "Banner"),
    INTERSTITIAL("interstitial", "Interstitial"),
    REWARDED("rewarded", "Rewarded"),
    ;

    companion object {
        /**
         * Throws NoSuchElementException for a value no entry has, e.g. "native".
         */
        fun fromValue(value: String): AdType = entries.first { it.value == value }
    }
}
