/*
 * One crash occurrence: the id it is counted under and the time it happened, in milliseconds.
 */
package com.weldedor.android.xmediator.core.internal

internal data class CrashRecord(val id: Int, val timestampMs: Long)
