/*
 * A singleton lifecycle callback that keeps one weak reference, which TopActivityProvider reads
 * through topActivity. registerWith seeds the reference with the given activity and installs the
 * callbacks on that activity's application. After that, create and resume events overwrite the
 * reference, and destroy clears it only for the same activity. Every event is logged.
 */
package com.weldedor.android.xmediator.core.domain.context

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import java.lang.ref.WeakReference

/**
 * Tracks the activity most recently created or resumed, held weakly.
 */
internal object TopActivityLifecycleCallbacks : Application.ActivityLifecycleCallbacks {
    /**
     * Null before registerWith runs and after the tracked activity is destroyed. It is written
     * from lifecycle callbacks, which Android delivers on the main thread.
     */
    private var activityRef: WeakReference<Activity>? = null

    val topActivity: Activity?
        get() = activityRef?.get()

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        activityRef = WeakReference(activity)
        XMediatorLogger.debug(Category.contextProvider, TopActivityCreatedLog(activity))
    }

    override fun onActivityDestroyed(activity: Activity) {
        // The identity check means destroying an older activity leaves a newer one in place.
        // Example: A resumes, then B resumes, then A is destroyed; topActivity stays B.
        if (topActivity === activity) activityRef = null
        XMediatorLogger.debug(Category.contextProvider, TopActivityDestroyedLog(activity))
    }

    override fun onActivityPaused(activity: Activity) {
        XMediatorLogger.debug(Category.contextProvider, TopActivityPausedLog(activity))
    }

    override fun onActivityResumed(activity: Activity) {
        // Resume also overwrites the reference, so returning to an activity lower in the stack
        // makes it the top again.
        activityRef = WeakReference(activity)
        XMediatorLogger.debug(Category.contextProvider, TopActivityResumedLog(activity))
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        XMediatorLogger.debug(Category.contextProvider, TopActivitySaveStateLog(activity))
    }

    override fun onActivityStarted(activity: Activity) {
        XMediatorLogger.debug(Category.contextProvider, TopActivityStartedLog(activity))
    }

    override fun onActivityStopped(activity: Activity) {
        XMediatorLogger.debug(Category.contextProvider, TopActivityStoppedLog(activity))
    }

    fun registerWith(activity: Activity) {
        try {
            XMediatorLogger.debug(Category.contextProvider, TopActivityRegisterLog(activity))
            // Unregistering first keeps the callbacks from being added twice.
            activity.application.unregisterActivityLifecycleCallbacks(this)
            // Set before registering, so topActivity is available at once even if the given
            // activity's own create and resume events have already passed.
            activityRef = WeakReference(activity)
            activity.application.registerActivityLifecycleCallbacks(this)
        } catch (e: Throwable) {
            // A failure in the application calls is logged as a warning instead of reaching the
            // caller.
            XMediatorLogger.warning(Category.contextProvider, TopActivityRegisterFailureLog(e))
        }
    }
}
