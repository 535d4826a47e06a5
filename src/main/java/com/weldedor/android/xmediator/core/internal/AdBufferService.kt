/*
 * Owns the fullscreen slots. prefetchAllFormats expands the configuration into slots sorted by
 * priority and loads the eager ones on a background scope. isReady and show look for the first
 * slot of the given type that holds a ready ad, and any miss or show triggers reloads. Each slot's
 * atomic loading flag keeps at most one load running per slot, and its atomic ad reference lets
 * only one show take a given ad.
 */
package com.weldedor.android.xmediator.core.internal

import android.app.Activity
import android.app.Application
import com.drabenex.xmediator.core.domain.banner.AppVisibilityState
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import java.lang.ref.WeakReference
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Keeps the configured fullscreen ads loaded: one slot per ad of each entry's buffer size, kept in
 * priority order. A slot whose ad is shown loads the next one at once; a slot left empty (lazy, or
 * its load did not fill) loads when an ad of its type is asked for and none is ready.
 */
internal class AdBufferService(dispatchers: CoroutineDispatchers, private val application: Application) {
    /**
     * SupervisorJob keeps one failed load from cancelling the loads of the other slots.
     */
    private val scope = CoroutineScope(SupervisorJob() + dispatchers.background())
    /**
     * Copy-on-write, so readers iterate a snapshot while a prefetch adds slots. A later prefetch
     * appends its slots rather than replacing the existing ones.
     */
    private val slots = CopyOnWriteArrayList<Slot>()
    /**
     * Created on the first show only.
     */
    private val screenshotDetector by lazy { FullscreenScreenshotDetector(application, AppVisibilityState()) }

    /**
     * The eager slots load one after another, in priority order.
     */
    fun prefetchAllFormats(
        test: Boolean,
        verbose: Boolean,
        activityWeakReference: WeakReference<Activity>,
        configuration: BufferConfiguration,
    ) {
        val loader = AdBufferLoader(AdBidFactory(test, verbose), application, activityWeakReference)
        // Lower priority numbers come first. Example: entries A (priority 2, size 1) and B
        // (priority 1, size 2) give the slots B, B, A.
        val newSlots = configuration.buffers.sortedBy { it.priority }.flatMap { entry ->
            List(entry.bufferSize) { Slot(entry, AdLoadLambda(loader, entry.request, entry.request.placementId)) }
        }
        slots.addAll(newSlots)
        XMediatorLogger.info(Category.adBuffer) { "Prefetching ${newSlots.size} fullscreen ads: ${configuration.buffers}" }
        // Claiming the flag here stops isReady from starting a second load of a slot that is still
        // waiting in the eager queue.
        val eager = newSlots.filter { !it.entry.lazyLoad && it.loading.compareAndSet(false, true) }
        // One coroutine loads the eager slots in sequence, so each load waits for the one before
        // it.
        scope.launch { eager.forEach { it.load() } }
    }

    fun isReady(adType: AdType): Boolean {
        val ready = readySlot(adType) != null
        // A miss starts loads for the empty slots of that type, so a later check may succeed. The
        // returned value still reflects the state at the time of the call.
        if (!ready) loadEmptySlots(adType)
        return ready
    }

    /**
     * Shows the ready ad of the first slot in priority order, then that slot loads the next one.
     */
    fun show(adType: AdType, activity: Activity) {
        val slot = readySlot(adType)
        // getAndSet takes the ad atomically, so two concurrent shows cannot get the same ad; the
        // one that comes second finds null.
        val ad = slot?.ad?.getAndSet(null)
        if (slot == null || ad == null) {
            XMediatorLogger.warning(Category.adBuffer) { "No ${adType.longName} ready to show" }
            loadEmptySlots(adType)
            return
        }
        ad.show(activity, screenshotDetector)
        // The reload starts after ad.show returns.
        slot.reload()
    }

    private fun readySlot(adType: AdType): Slot? =
        slots.firstOrNull { it.entry.request.adType == adType && it.ad.get()?.isReady == true }

    /**
     * Only slots with no ad at all are reloaded, and reload's flag skips slots already loading, so
     * calling this often starts no duplicate loads.
     */
    private fun loadEmptySlots(adType: AdType) {
        slots.filter { it.entry.request.adType == adType && it.ad.get() == null }.forEach { it.reload() }
    }

    private inner class Slot(val entry: BufferEntry, private val loadAd: AdLoadLambda) {
        val ad = AtomicReference<BufferedAd?>(null)
        val loading = AtomicBoolean(false)

        fun reload() {
            if (loading.compareAndSet(false, true)) scope.launch { load() }
        }

        suspend fun load() {
            try {
                // A load that returns null leaves the slot empty until the next miss or show for
                // its type.
                ad.set(loadAd())
            } finally {
                // The flag is cleared even when the load throws or is cancelled, so the slot can
                // be loaded again.
                loading.set(false)
            }
        }
    }
}
