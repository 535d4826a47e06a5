/*
 * Returns whatever TopActivitiesLifecycleCallbacks reports as its top activity, or null.
 */
package com.weldedor.android.xmediator.core.domain.context

import android.app.Activity

internal class TopActivitiesProvider {
    fun provide(): Activity? = TopActivitiesLifecycleCallbacks.topActivity
}
