/*
 * Tracks whether the app is in the foreground or background, along with a client session that
 * lasts for the life of this object. The session id and start time are fixed at construction. A
 * coroutine collecting the visibility flow keeps status current, and sessionParams takes a
 * snapshot of everything for the init request.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.domain.banner.AppVisibilityState
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Follows the app's visibility and keeps the client session: its id, its start and the global
 * session data the init response hands back.
 */
internal class AppStateMonitor(
    private val taskScheduler: TaskScheduler,
    private val timeProvider: TimeProvider,
    appVisibilityState: AppVisibilityState,
    dispatchers: CoroutineDispatchers,
) {
    val sessionId: String = UUID.randomUUID().toString()

    private val sessionStart = timeProvider.millis()

    /**
     * Foreground until the visibility flow first emits; volatile because the collector writes it
     * on the default dispatcher.
     */
    @Volatile
    var status: AppVisibilityStatus = AppVisibilityStatus.Foreground
        private set

    @Volatile
    var globalSessionData: Map<String, Any>? = null
        private set

    init {
        // Nothing keeps or cancels this scope, so the collection runs until the flow itself
        // completes.
        CoroutineScope(SupervisorJob() + dispatchers.default()).launch {
            appVisibilityState.observe().collect { status = it }
        }
    }

    fun updateGlobalSessionData(data: Map<String, Any>?) {
        globalSessionData = data
    }

    /**
     * Sent with the init request, e.g. {"client_session_id": "...", "session_duration_ms": 1200, ...}.
     */
    fun sessionParams(): Map<String, Any?> = mapOf(
        "client_session_id" to sessionId,
        "session_duration_ms" to timeProvider.millis() - sessionStart,
        "app_visibility" to status.name.lowercase(),
        "global_session_data" to globalSessionData,
    )
}
