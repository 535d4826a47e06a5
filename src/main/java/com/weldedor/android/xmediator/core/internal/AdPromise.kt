/*
 * Turns a loaded ad and its result into a ranked cache entry. AdPromiseFactory filters out loads
 * with nothing to keep. AdPromise orders entries by value and then by creation sequence, with a
 * shared counter giving each promise its sequence.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.domain.mediation.adapters.Loadable
import java.util.concurrent.atomic.AtomicLong

internal data class AdPromiseInput(
    val loadable: Loadable,
    val loadResult: LoadResult,
)

/**
 * A loaded ad waiting in the cache. The higher value ranks first; equal values keep their insertion
 * order. Two promises of the same loaded ad count as one.
 */
internal class AdPromise(
    val state: AdPromiseInput,
    val value: CacheableValue,
) : Comparable<AdPromise> {
    /**
     * Taken from a process-wide counter, so a promise made earlier always has a smaller sequence.
     */
    private val sequence = counter.incrementAndGet()

    override fun compareTo(other: AdPromise): Int {
        if (state.loadable === other.state.loadable) return 0
        // The operands are swapped to sort by descending value. Example: values 5 and 3 put the 5
        // first, and two promises valued 4 are ordered by sequence, lower first.
        return when (val comparison = other.value.compareTo(value)) {
            0 -> sequence.compareTo(other.sequence)
            else -> comparison
        }
    }

    override fun toString(): String =
        "AdPromise(network=${state.loadResult.matchedSource?.instance?.name}, value=$value, lid=${state.loadResult.lifecycleId})"

    private companion object {
        val counter = AtomicLong()
    }
}

internal object AdPromiseFactory {
    /**
     * Null when there is no loaded ad to keep: an empty loadable or a result without a fill.
     */
    fun create(input: AdPromiseInput): AdPromise? {
        if (input.loadable is EmptyLoadable) return null
        val event = input.loadResult.matchedSource ?: return null
        // The promise's value comes from the matched event, not from the loadable.
        return AdPromise(input, event.fromAdapterEvent())
    }
}
