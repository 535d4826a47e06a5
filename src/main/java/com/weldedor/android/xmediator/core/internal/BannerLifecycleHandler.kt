/*
 * Ties a banner's pause and resume to activity lifecycle callbacks for as long as a coroutine runs
 * observe. The callbacks are registered on entry and removed when that coroutine ends.
 */
package com.weldedor.android.xmediator.core.internal

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.drabenex.xmediator.core.api.Banner
import kotlinx.coroutines.awaitCancellation

/**
 * Pauses and resumes a banner with the activity whose window shows its view.
 */
internal class BannerLifecycleHandler {
    /**
     * Returns only when the calling coroutine is cancelled (the banner is destroyed).
     */
    suspend fun observe(banner: Banner) {
        val view = banner.getView()
        val callbacks = object : Application.ActivityLifecycleCallbacks {
            override fun onActivityResumed(activity: Activity) {
                // Comparing root views singles out the activity whose window holds the banner, so
                // other activities resuming or pausing leave it alone.
                if (view.rootView === activity.window?.decorView) banner.resume()
            }

            override fun onActivityPaused(activity: Activity) {
                if (view.rootView === activity.window?.decorView) banner.pause()
            }

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

            override fun onActivityStarted(activity: Activity) {}

            override fun onActivityStopped(activity: Activity) {}

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

            override fun onActivityDestroyed(activity: Activity) {}
        }
        // The banner's view is built from the application context.
        val application = view.context.applicationContext as Application
        application.registerActivityLifecycleCallbacks(callbacks)
        // finally also runs on cancellation, so the callbacks never outlive the observing
        // coroutine.
        try {
            awaitCancellation()
        } finally {
            application.unregisterActivityLifecycleCallbacks(callbacks)
        }
    }
}
