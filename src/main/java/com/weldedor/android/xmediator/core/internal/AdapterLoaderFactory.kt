/*
 * Builds a fresh LoadingRepository for one ad instance from settings fixed at construction. The
 * activity is chosen anew on each create() call rather than once, and every repository gets its
 * own SystemTimeProvider, so separate loads share no timing state.
 */
package com.weldedor.android.xmediator.core.internal

import android.app.Activity
import android.app.Application
import com.drabenex.xmediator.core.api.Banner
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.weldedor.android.xmediator.core.domain.context.ToggleableActivityProvider
import java.lang.ref.WeakReference

/**
 * Makes the loader of one instance. The activity is the provider's current one, else the one the
 * ad was created with.
 */
internal class AdapterLoaderFactory(
    private val uuid: String,
    private val application: Application,
    private val activityWeakReference: WeakReference<Activity>,
    private val adType: AdType,
    private val bannerSize: Banner.Size?,
    private val dispatchers: CoroutineDispatchers,
    private val signalsCollector: InitializableNetworkManager,
    private val activityProvider: ToggleableActivityProvider,
) {
    /**
     * If provide() throws or returns null, the weak reference is read instead; that can also be
     * null once the activity is collected, and the null is passed to the repository as is.
     */
    fun create(): LoadingRepository =
        LoadingRepository(
            application,
            runCatching { activityProvider.provide() }.getOrNull() ?: activityWeakReference.get(),
            adType,
            bannerSize,
            dispatchers,
            SystemTimeProvider(),
            uuid,
        )
}
