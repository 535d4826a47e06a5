/*
 * Keeps weak references to activities, keyed by hashCode, so callers can fetch the most recently
 * stored activity that is still alive. registerWith seeds the map with one activity and installs
 * this object as lifecycle callbacks on that activity's application. After that, onActivityCreated
 * adds entries, onActivityDestroyed removes them, and the other callbacks only log. topActivity
 * walks the entries newest first and skips any whose activity has been collected. Every caller
 * shares the single map held by this object.
 */
package com.weldedor.android.xmediator.core.domain.context

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import java.lang.ref.WeakReference

internal object TopActivitiesLifecycleCallbacks : Application.ActivityLifecycleCallbacks {
    // Keyed by the activity's hashCode; weak references so destroyed activities can be collected
    private var activityRefs = mutableMapOf<Int, WeakReference<Activity>>()

    /**
     * Returns the last entry whose activity is still alive. The map keeps insertion order, so
     * this is the latest-stored live activity.
     */
    val topActivity: Activity?
        get() {
            // reversed() copies the values into a new list, newest first. For example, with
            // entries A then B, where B has been collected, the loop returns A.
            for (activityRef in activityRefs.values.reversed()) {
                // Cleared references are skipped but stay in the map, because only
                // onActivityDestroyed removes entries.
                activityRef.get()?.let { activity ->
                    XMediatorLogger.debug(Category.contextProvider) { "returned top activity: ".plus("${activity::class.java.name} hashCode: ${activity.hashCode()}") }
                    return activity
                }
            }
            // Reached when the map is empty or every stored activity has been collected.
            return null
        }

    override fun onActivityCreated(
        activity: Activity,
        savedInstanceState: Bundle?,
    ) {
        // The map from mutableMapOf keeps insertion order. Storing under an existing key replaces
        // the reference but keeps the entry's old position, so the entry does not become newest.
        // Distinct activities with equal hashCodes overwrite each other.
        activityRefs[activity.hashCode()] = WeakReference(activity)
        XMediatorLogger.debug(Category.contextProvider) { "onActivityCreated: ".plus("${activity::class.java.name} hashCode: ${activity.hashCode()}") }
    }

    override fun onActivityDestroyed(activity: Activity) {
        // Removal is by hashCode only. An activity that was never stored makes this a no-op.
        activityRefs.remove(activity.hashCode())
        XMediatorLogger.debug(Category.contextProvider) { "onActivityDestroyed: ".plus("${activity::class.java.name} hashCode: ${activity.hashCode()}") }
    }

    /**
     * This and the following callbacks leave the map untouched, so resuming an older activity does
     * not move it to the top.
     */
    override fun onActivityPaused(activity: Activity) {
        XMediatorLogger.debug(Category.contextProvider) { "onActivityPaused: ".plus("${activity::class.java.name} hashCode: ${activity.hashCode()}") }
    }

    override fun onActivityResumed(activity: Activity) {
        XMediatorLogger.debug(Category.contextProvider) { "onActivityResumed: ".plus("${activity::class.java.name} hashCode: ${activity.hashCode()}") }
    }

    override fun onActivitySaveInstanceState(
        activity: Activity,
        outState: Bundle,
    ) {
        XMediatorLogger.debug(Category.contextProvider) { "onActivitySaveInstanceState: ".plus("${activity::class.java.name} hashCode: ${activity.hashCode()}") }
    }

    override fun onActivityStarted(activity: Activity) {
        XMediatorLogger.debug(Category.contextProvider) { "onActivityStarted: ".plus("${activity::class.java.name} hashCode: ${activity.hashCode()}") }
    }

    override fun onActivityStopped(activity: Activity) {
        XMediatorLogger.debug(Category.contextProvider) { "onActivityStopped: ".plus("${activity::class.java.name} hashCode: ${activity.hashCode()}") }
    }

    fun registerWith(activity: Activity) {
        try {
            XMediatorLogger.debug(Category.contextProvider) { "registerWith: ".plus("${activity::class.java.name} ${activity.hashCode()}") }
            // Removing first keeps repeated registerWith calls from adding this object to the
            // application's callback list more than once.
            activity.application.unregisterActivityLifecycleCallbacks(this)
            // The passed activity is stored directly, since its onActivityCreated has usually
            // already passed before registration.
            activityRefs[activity.hashCode()] = WeakReference(activity)
            activity.application.registerActivityLifecycleCallbacks(this)
        } catch (e: Throwable) {
            XMediatorLogger.warning(Category.contextProvider) { "Failed to register activity lifecycle callbacks: ".plus(e.message) }
        }
    }
}
