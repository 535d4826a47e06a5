/*
 * Acts as the StatsRepository: load starts and fills are appended per placement to an in-memory
 * history, and statsFor summarizes the entries inside a time window. The window starts at 24
 * hours, and updateWithDefaultValues may change it from session params and prune older entries.
 * Separately, collect fetches the device's memory info once in the background.
 */
package com.weldedor.android.xmediator.core.internal

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import com.drabenex.xmediator.core.utils.XMediatorToggles
import java.util.concurrent.TimeUnit
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Keeps the load history of each placement in memory and the device's memory state, which
 * `collect` reads once on the given context.
 */
internal class DevicePropertiesProvider(
    private val context: CoroutineContext,
    @Volatile private var application: Application?,
    val appStateMonitor: AppStateMonitor,
) : StatsRepository {

    /**
     * fill is null for a load start and holds the stat for a fill.
     */
    private class Entry(val timeMillis: Long, val fill: FastLoadStat?)

    /**
     * Guarded by synchronizing on the map itself; every access goes through synchronized(history).
     */
    private val history = HashMap<String, MutableList<Entry>>()

    @Volatile
    private var historyMillis = TimeUnit.HOURS.toMillis(DEFAULT_HISTORY_HOURS)

    @Volatile
    var memoryInfo: ActivityManager.MemoryInfo? = null
        private set

    fun collect(application: Application) {
        this.application = application
        // memoryInfo stays null until this launch completes, and stays null if the activity
        // service is unavailable.
        CoroutineScope(context).launch {
            val manager = application.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
            memoryInfo = manager?.let { ActivityManager.MemoryInfo().also(it::getMemoryInfo) }
        }
    }

    override fun onLoadStarted(placementId: String) = add(placementId, Entry(System.currentTimeMillis(), null))

    override fun save(stat: FastLoadStat) = add(stat.placementId, Entry(System.currentTimeMillis(), stat))

    override fun statsFor(placementId: String): Map<String, Any> {
        if (!XMediatorToggles.statsLocalEnabled) return emptyMap()
        val since = System.currentTimeMillis() - historyMillis
        // Copied inside the lock so the counting below runs on a stable list.
        val entries = synchronized(history) { history[placementId].orEmpty().filter { it.timeMillis >= since } }
        val fills = entries.mapNotNull { it.fill }
        return buildMap {
            // Example: two starts and one fill in the window give stats_loads 2 and stats_fills 1.
            put("stats_loads", entries.count { it.fill == null })
            put("stats_fills", fills.size)
            if (fills.isNotEmpty()) {
                // Averages are put only when there is at least one fill, since average() of an
                // empty list gives NaN.
                put("stats_avg_ecpm", fills.map { it.ecpm.toString().toDouble() }.average())
                put("stats_avg_load_time_ms", fills.map { it.durationMillis }.average().toLong())
            }
            SessionParamsRepository.statsCustomData?.let { putAll(it) }
        }
    }

    override fun updateWithDefaultValues() {
        val params = SessionParamsRepository.statsParams ?: return
        // A window longer than a given maximum is cut to it; a window of 0 hours keeps the default.
        val hours = if (params.maxHistoryHours > 0) params.historyHours.coerceAtMost(params.maxHistoryHours) else params.historyHours
        // Example: historyHours 48 with maxHistoryHours 24 gives 24, and with maxHistoryHours 0
        // the 48 is used as is.
        if (hours <= 0) return
        historyMillis = TimeUnit.HOURS.toMillis(hours.toLong())
        val since = System.currentTimeMillis() - historyMillis
        // Prunes at once, so a shorter window also frees memory already held.
        synchronized(history) { history.values.forEach { list -> list.removeAll { it.timeMillis < since } } }
    }

    private fun add(placementId: String, entry: Entry) {
        synchronized(history) { history.getOrPut(placementId) { mutableListOf() }.add(entry) }
    }

    private companion object {
        const val DEFAULT_HISTORY_HOURS = 24L
    }
}
