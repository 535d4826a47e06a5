/*
 * Keeps one fullscreen ad's placement, uuid, format, weak activity reference, test and verbose
 * flags and presenter; it declares no methods.
 */
package com.weldedor.android.xmediator.core.internal

import android.app.Activity
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import java.lang.ref.WeakReference

internal class FullscreenAdLoader(
    private val placementId: String,
    private val uuid: String,
    private val adType: AdType,
    private val activityWeakReference: WeakReference<Activity>,
    private val test: Boolean,
    private val verbose: Boolean,
    private val fullscreenAdPresenter: FullscreenAdPresenter,
)
