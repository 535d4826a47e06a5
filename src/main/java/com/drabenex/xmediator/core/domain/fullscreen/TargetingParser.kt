/*
 * Only the value is converted; the key is ignored.
 */
package com.drabenex.xmediator.core.domain.fullscreen

/**
 * Turns a targeting entry's text into a typed value: whole number, decimal, boolean, else the text.
 */
internal class TargetingParser {
    data class Entry(val key: String, val value: String)

    /**
     * "10" gives 10L and "2.5" gives 2.5, while "True" stays text because the boolean check is
     * strict.
     */
    fun mapEntry(entry: Entry): Any =
        entry.value.toLongOrNull() ?: entry.value.toDoubleOrNull() ?: entry.value.toBooleanStrictOrNull() ?: entry.value
}
