/*
 * Gson fills both fields from the init response; the private setters keep other code from changing
 * them, and a missing key leaves 0.
 */
package com.weldedor.android.xmediator.core.internal

import com.google.gson.annotations.SerializedName

/**
 * The "stats" object of the init response: how many hours of load history to keep.
 */
class Stats {
    @SerializedName("history_hours")
    var historyHours = 0
        private set

    @SerializedName("max_history_hours")
    var maxHistoryHours = 0
        private set
}
