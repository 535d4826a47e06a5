/*
 * Enum entries that act directly as string keys through toString().
 */
package com.weldedor.android.xmediator.core.internal

/**
 * Keys of the advertising-info map; toString() gives the lowercase key.
 */
internal enum class AdsInfoKey {
    ADS_IFA;

    override fun toString(): String = lowercaseName()
}
