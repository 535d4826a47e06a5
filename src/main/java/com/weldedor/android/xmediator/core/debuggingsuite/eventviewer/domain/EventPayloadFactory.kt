/*
 * Turns a placement's fixed details, plus an optional load result, event metadata and error, into
 * the string map the event viewer shows. One factory is made per placement, and build is called
 * once per event with whatever that event has.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain

import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.weldedor.android.xmediator.core.internal.AppDetails
import com.weldedor.android.xmediator.core.internal.EventMetadata
import com.weldedor.android.xmediator.core.internal.LoadResult
import com.weldedor.android.xmediator.core.internal.RuntimeState

/**
 * Builds the viewer payload of one placement's events. Values that are absent are left out.
 */
internal class EventPayloadFactory(
    private val placementId: String,
    private val adType: AdType,
    private val appDetails: AppDetails,
    private val runtimeState: RuntimeState,
) {
    fun build(
        loadResult: LoadResult? = null,
        metadata: EventMetadata? = null,
        error: String? = null,
    ): EventPayload {
        // linkedMapOf keeps insertion order, so fixed fields come first, then load, metadata and
        // error fields.
        val values = linkedMapOf<String, Any?>(
            "Placement" to placementId,
            "Ad type" to adType.longName,
            "App key" to appDetails.appKey,
            "App visibility" to runtimeState.appStateMonitor?.status?.name,
        )
        loadResult?.let { result ->
            values["Waterfall id"] = result.waterfallId
            values["Lifecycle id"] = result.lifecycleId
            // Network, instance id and eCPM are added only when a source matched; a no-fill result
            // adds just the two ids.
            result.matchedSource?.let { event ->
                values["Network"] = event.instance.name
                values["Instance id"] = event.instance.id
                values["eCPM"] = event.ecpm
            }
        }
        metadata?.let {
            values["Load duration (ms)"] = it.adLoadDurationInMillis
            values["Show duration (ms)"] = it.showDurationInMillis
            values["Show error"] = it.error
        }
        values["Error"] = error
        // Nulls are removed before toString, so a null eCPM leaves its key out instead of showing
        // "null"; numbers become their toString text.
        return EventPayload(
            values.filterValues { it != null }.mapValues { it.value.toString() }
        )
    }
}
