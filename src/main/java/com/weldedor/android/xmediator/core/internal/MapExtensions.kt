package com.weldedor.android.xmediator.core.internal

/**
 * Returns the IFA if it is present or an empty string
 * @return Either the IFA or an empty value
 */
internal val LinkedHashMap<String, Any>.adsIfa: Any?
    get() {
        return if (this.containsKey(AdsInfoKey.ADS_IFA.toString())) this[AdsInfoKey.ADS_IFA.toString()] else ""
    }

@Suppress("UNCHECKED_CAST")
internal fun <T> Map<String, Any>.getValueOr(key: RequestParamKey, value: T): T {
    if (this.containsKey(key.toString()))
        // The cast is unchecked, so a wrong type fails only where the caller uses it.
        return this[key.toString()] as T

    return value
}
