/*
 * Gate in front of the in-memory event store. Trackers call it for every ad event, and it adds a
 * timestamped ViewerEvent only when both debugger toggles are on and the debug-mode repository
 * returns true.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.action

import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.EventPayload
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.ViewerEvent
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.infrastructure.repository.InMemoryEventViewerRepository
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.DebuggingSuiteRepository
import com.weldedor.android.xmediator.core.internal.ClockTimeProvider
import com.weldedor.android.xmediator.core.internal.DebugModeRepository

/**
 * Records an event, stamped with the current time, while the debugger suite and its event viewer
 * are enabled on a test device.
 */
internal class SaveViewerEvent(
    private val timeProvider: ClockTimeProvider,
    private val repository: InMemoryEventViewerRepository,
    private val debugModeRepository: DebugModeRepository,
    debuggingSuiteRepository: DebuggingSuiteRepository,
) {
    suspend operator fun invoke(
        placementId: String?,
        lifecycleId: String?,
        type: ViewerEvent.Type,
        payload: EventPayload,
    ) {
        // The toggles are checked first, so while they are off the debug-mode repository is never
        // asked.
        if (!XMediatorToggles.isDebuggerSuiteEnabled || !XMediatorToggles.isDebuggingSuiteEventViewerEnabled) return
        if (!debugModeRepository.type()) return
        // The timestamp comes from the injected ClockTimeProvider at the moment of saving.
        repository.save(ViewerEvent(placementId, lifecycleId, type, payload, timeProvider.millis()))
    }
}
