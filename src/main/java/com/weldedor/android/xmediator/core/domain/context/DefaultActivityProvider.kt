/*
 * provide returns the activity given at construction, or null once the garbage collector has
 * reclaimed it.
 */
package com.weldedor.android.xmediator.core.domain.context

import android.app.Activity
import java.lang.ref.WeakReference

/**
 * The activity registered with XMediator, held weakly.
 */
internal class DefaultActivityProvider(activity: Activity) {
    private val activityRef = WeakReference(activity)

    fun provide(): Activity? = activityRef.get()
}
