/*
 * Pairs a process id with its name; as a data class, equality compares both fields.
 */
package com.weldedor.android.xmediator.core.internal

internal data class ProcessInfo(val pid: Int, val name: String)
