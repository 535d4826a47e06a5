/*
 * Gives the generic StateMachine the table of allowed banner moves and a handler for moves it
 * refuses.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

/**
 * A banner loads again and again until it is destroyed; after that nothing is allowed. A load
 * refused after destroy calls [onAlreadyUsed].
 */
internal class BannerStateMachine(private val onAlreadyUsed: () -> Unit) {
    /**
     * Destroy has no entry, so every move out of it is refused; Fill cannot go straight to NoFill
     * or RequestFailed without a new Load.
     */
    val machine: StateMachine<BannerState> = StateMachine(
        BannerState.Created,
        mapOf(
            BannerState.Created to setOf(BannerState.Load, BannerState.Destroy),
            BannerState.Load to setOf(
                BannerState.Load,
                BannerState.Fill,
                BannerState.NoFill,
                BannerState.RequestFailed,
                BannerState.Destroy,
            ),
            BannerState.Fill to setOf(BannerState.Load, BannerState.Destroy),
            BannerState.NoFill to setOf(BannerState.Load, BannerState.Fill, BannerState.Destroy),
            BannerState.RequestFailed to setOf(BannerState.Load, BannerState.Fill, BannerState.Destroy),
        ),
    ) { state, target ->
        XMediatorLogger.warning(Category.Banner) { "Banner can't move from $state to $target" }
        // Only a refused Load calls onAlreadyUsed, and since every other state allows Load, that
        // means a load after destroy; other refused moves are only logged.
        if (target == BannerState.Load) onAlreadyUsed()
    }
}
