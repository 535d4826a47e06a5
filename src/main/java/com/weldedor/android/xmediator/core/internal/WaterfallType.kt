/*
 * Tells which of the two waterfall kinds a run belongs to.
 */
package com.weldedor.android.xmediator.core.internal

/**
 * FAST is the fast first impression waterfall, BASIC the regular one.
 */
internal enum class WaterfallType {
    BASIC,
    FAST,
}
