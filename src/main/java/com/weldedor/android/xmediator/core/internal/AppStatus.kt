/*
 * Snapshot of the app's visibility, ready partners, memory figures, and ANR and crash totals; only
 * visibility is required.
 */
package com.weldedor.android.xmediator.core.internal

internal data class AppStatus(
    val visibility: String,
    val readyPartners: List<String>?,
    val memoryAppUsage: Int?,
    val memoryAppFree: Int?,
    val memoryAppThreshold: Int?,
    val anrTotal: Int?,
    val crashTotal: Int?
)
