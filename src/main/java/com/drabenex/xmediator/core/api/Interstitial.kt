package com.drabenex.xmediator.core.api

import com.weldedor.android.xmediator.core.internal.FullscreenAdController

/**
 * An interstitial ad of one placement.
 */
class Interstitial internal constructor(private val controller: FullscreenAdController)
