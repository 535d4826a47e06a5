/*
 * Logs foreground and background moves under the APP-LIFECYCLE category by collecting an
 * AppVisibilityState flow on a private scope.
 */
package com.drabenex.xmediator.core.utils.logging

import com.drabenex.xmediator.core.domain.banner.AppVisibilityState
import com.weldedor.android.xmediator.core.internal.CoroutineDispatchers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

private val APP_LIFECYCLE_CATEGORY = Category("APP-LIFECYCLE")

/**
 * Logs each move of the app to the foreground or the background, e.g. "App moved to Background".
 */
internal class AppLifecycleLogger {
    // SupervisorJob keeps a failed child from cancelling the scope, and nothing here ever cancels
    // it.
    private val scope = CoroutineScope(SupervisorJob() + CoroutineDispatchers().default())

    /**
     * Returns at once; the statuses are collected on the logger's own scope.
     */
    fun subscribeToLifecycleEvents() {
        // Each call launches another collector, so subscribing twice logs every move twice.
        scope.launch {
            AppVisibilityState().observe().collect { status ->
                XMediatorLogger.info(APP_LIFECYCLE_CATEGORY) { "App moved to $status" }
            }
        }
    }
}
