/*
 * Declares only the tag; collecting is left to implementers.
 */
package com.weldedor.android.xmediator.core.internal

/**
 * Something that collects log lines of a process, named by its tag.
 */
internal interface LogCollector {
    val tag: String
}
