package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.api.entities.ShowError
import com.google.gson.annotations.SerializedName

/**
 * Durations of one ad's load and show, plus the show error for an impression error.
 */
internal data class EventMetadata(
    @SerializedName("ad_load_duration") val adLoadDurationInMillis: Long,
    @SerializedName("show_duration") val showDurationInMillis: Long? = null,
    @SerializedName("error") val error: ShowError? = null,
)
