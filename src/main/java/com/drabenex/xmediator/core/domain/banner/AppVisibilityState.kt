/*
 * All visibility state lives in the private companion, which is itself the lifecycle callback
 * object; instances only trigger registration and expose the shared flow.
 */
package com.drabenex.xmediator.core.domain.banner

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.weldedor.android.xmediator.core.internal.AppVisibilityStatus
import com.weldedor.android.xmediator.core.internal.XMediatorLocator
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Whether the app is in the foreground, i.e. has a started activity. All instances share one status,
 * fed by lifecycle callbacks registered on the application by the first instance created after
 * XMediator was initialized; until then the app counts as in the foreground.
 */
internal class AppVisibilityState {
    init {
        // Every construction tries registration again, so an instance created after XMediator
        // initialization registers when earlier ones could not.
        register()
    }

    /**
     * Emits the current status at once, then each change.
     */
    fun observe(): Flow<AppVisibilityStatus> = status

    private companion object : Application.ActivityLifecycleCallbacks {
        /**
         * A StateFlow drops equal consecutive values, so each started activity sets Foreground
         * again without a new emission.
         */
        val status = MutableStateFlow(AppVisibilityStatus.Foreground)
        private var startedActivities = 0
        private var registered = false

        @Synchronized
        fun register() {
            // Returning early leaves registered false, so a later call can still register once the
            // locator is initialized; @Synchronized keeps two instances from registering at the
            // same time.
            if (registered || !XMediatorLocator.isInitialized) return
            registered = true
            XMediatorLocator.application.registerActivityLifecycleCallbacks(this)
        }

        override fun onActivityStarted(activity: Activity) {
            startedActivities++
            status.value = AppVisibilityStatus.Foreground
        }

        override fun onActivityStopped(activity: Activity) {
            // An activity started before registration is never counted, so the count stops at 0.
            startedActivities = maxOf(0, startedActivities - 1)
            // A configuration change stops and restarts the activity without leaving the foreground.
            if (startedActivities == 0 && !activity.isChangingConfigurations) {
                status.value = AppVisibilityStatus.Background
            }
        }

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

        override fun onActivityResumed(activity: Activity) {}

        override fun onActivityPaused(activity: Activity) {}

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

        override fun onActivityDestroyed(activity: Activity) {}
    }
}
