/*
 * Declaration order sets the ordinals: UNSET is 0, LOW 1, MEDIUM 2 and HIGH 3.
 */
package com.weldedor.android.xmediator.core.internal

/**
 * How much device info to report; higher ordinals add more keys. UNSET defers to a default.
 */
enum class InfoLevel {
    UNSET,
    LOW,
    MEDIUM,
    HIGH,
}
