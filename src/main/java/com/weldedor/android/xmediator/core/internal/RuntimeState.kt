/*
 * Holds one AppStateMonitor readable from any thread and written only through setAppStateMonitor.
 * It also builds the default banner retry setting fresh on each call.
 */
package com.weldedor.android.xmediator.core.internal

/**
 * Process-wide state that does not belong to one collaborator of the locator.
 */
internal object RuntimeState {
    @Volatile
    var appStateMonitor: AppStateMonitor? = null
        private set

    fun setAppStateMonitor(monitor: AppStateMonitor) {
        appStateMonitor = monitor
    }

    /**
     * Banner retries after 10 s, then doubles the delay up to 60 s: 10, 20, 40, 60, 60...
     */
    fun exponentialBackoff(): RetryLoadConfiguration = RetryLoadConfiguration.Enabled(10, 2.0, 60)
}
