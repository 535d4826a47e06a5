/*
 * Returns the activity that TopActivityLifecycleCallbacks last recorded, or null when that
 * activity is no longer live.
 */
package com.weldedor.android.xmediator.core.domain.context

import android.app.Activity

internal class TopActivityProvider {
    fun provide(): Activity? = TopActivityLifecycleCallbacks.topActivity
}
