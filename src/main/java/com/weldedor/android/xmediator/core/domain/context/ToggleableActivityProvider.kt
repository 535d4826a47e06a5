/*
 * Resolves the activity by trying three providers in a fixed order, each gated by a toggle, and
 * logs the one chosen before returning it.
 */
package com.weldedor.android.xmediator.core.domain.context

import android.app.Activity
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

/**
 * Picks the activity ads are created with. The toggles context_use_top_activity and
 * context_use_top_activities put the tracked top activity first; the registered activity is the
 * fallback unless context_disable_default_provider is set.
 */
internal class ToggleableActivityProvider(
    private val defaultProvider: DefaultActivityProvider,
    private val topActivityProvider: TopActivityProvider,
    private val topActivitiesProvider: TopActivitiesProvider,
) {
    /**
     * Throws IllegalStateException when no provider has a live activity.
     */
    fun provide(): Activity {
        // Each provider is called even when its toggle is off; takeIf then turns its result into
        // null, so the chain falls through to the next provider. Example: with only
        // context_use_top_activities on and no tracked activity, both top providers yield null and
        // the registered activity is returned.
        val activity = topActivityProvider.provide().takeIf { XMediatorToggles.useTopActivity }
            ?: topActivitiesProvider.provide().takeIf { XMediatorToggles.useTopActivities }
            ?: defaultProvider.provide().takeUnless { XMediatorToggles.contextDisableDefaultProvider }
            ?: error("No activity available. Make sure to call XMediator.initialize() with an activity.")
        // Reached only when an activity was found, because error throws before this line
        // otherwise.
        XMediatorLogger.debug(Category.contextProvider, ToggleableActivityContextLog(activity))
        return activity
    }
}
