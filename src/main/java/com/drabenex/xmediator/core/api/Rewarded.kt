package com.drabenex.xmediator.core.api

import com.weldedor.android.xmediator.core.internal.FullscreenAdController

/**
 * A rewarded ad of one placement.
 */
class Rewarded internal constructor(private val controller: FullscreenAdController)
