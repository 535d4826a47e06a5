/*
 * A suspend function object, so it can be handed to launch as its block; the scope argument is not
 * read.
 */
package com.weldedor.android.xmediator.core.internal

import kotlinx.coroutines.CoroutineScope

/**
 * Builds the payload with block and sends it as an event of the given type, unless the tracker
 * finds the event not trackable.
 */
internal class LoadLaunchCoroutine(
    private val block: suspend () -> Any?,
    private val tracker: EventTracker,
    private val type: AdEventType,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // Anything other than an AdPayload, including null, ends the run without an event.
        val payload = block() as? AdPayload ?: return
        if (tracker.isTrackable(type, payload.loadResult)) {
            tracker.notifierRepository.notify(type, payload)
        }
    }
}
