/*
 * Whether a banner refreshes on its own and, if so, its two intervals in seconds.
 */
package com.weldedor.android.xmediator.core.internal

import java.util.concurrent.TimeUnit

/**
 * A banner's auto refresh, as set by its loaded waterfall.
 */
internal sealed class AutoRefreshTime {
    object Disabled : AutoRefreshTime()

    /**
     * After a fill is shown, the next load starts after [autoloadSeconds] and its ad replaces the
     * shown one once [autorefreshSeconds] are up (both counted while the banner is shown).
     */
    data class Active(val autorefreshSeconds: Long, val autoloadSeconds: Long) : AutoRefreshTime() {
        /**
         * Milliseconds for timers; for example, 30 seconds gives 30 000.
         */
        fun autorefreshTime(): Long = TimeUnit.SECONDS.toMillis(autorefreshSeconds)

        fun autoloadTime(): Long = TimeUnit.SECONDS.toMillis(autoloadSeconds)
    }
}
