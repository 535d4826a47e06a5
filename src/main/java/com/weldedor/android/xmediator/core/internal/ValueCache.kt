/*
 * Wraps a TreeSet guarded by its own lock, so entries stay ordered by compareTo, lowest first, and
 * two entries that compare equal count as one.
 */
package com.weldedor.android.xmediator.core.internal

import java.util.TreeSet

/**
 * A thread-safe sorted set, best entry first.
 */
internal class ValueCache<T : Comparable<T>>(val name: String) {
    private val entries = TreeSet<T>()

    val size: Int
        get() = synchronized(entries) { entries.size }

    fun add(value: T): Boolean = synchronized(entries) { entries.add(value) }

    fun addAll(values: Collection<T>): Boolean = synchronized(entries) { entries.addAll(values) }

    fun peek(): T? = synchronized(entries) { entries.firstOrNull() }

    fun take(): T? = synchronized(entries) { entries.pollFirst() }

    /**
     * Removes and returns the entries ranked after the first max.
     */
    fun removeOverflow(max: Int): List<T> = synchronized(entries) {
        // E.g. with five entries, max 3 returns the fourth and fifth in order. A max at or above
        // the size returns an empty list, and a negative max throws.
        val overflow = entries.drop(max)
        entries.removeAll(overflow.toSet())
        overflow
    }

    override fun toString(): String = "ValueCache(name=$name, size=$size)"
}
