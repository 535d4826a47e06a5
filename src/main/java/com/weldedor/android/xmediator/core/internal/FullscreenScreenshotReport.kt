/*
 * Describes a fullscreen ad load for a screenshot report. It holds the placement, ad type and load
 * result, and describe() renders them as one text line. equals and hashCode cover all three
 * fields.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType

internal class FullscreenScreenshotReport(
    val placementId: String,
    val adType: AdType,
    val loadResult: LoadResult,
) {
    fun describe(): String {
        val adEvent = loadResult.matchedSource

        // With no matched source the ad part is empty, so the output ends at the ids, for example
        // "placement p1, adType X, wid w1, lid l1".
        val adDescription = adEvent?.let {
            buildString {
                append(", iid ${adEvent.instance.id}")
                append(", network ${adEvent.instance.name}")
                append(", ecpm ${adEvent.ecpm}")

                // The subnetwork and creative id are written only when a subnetwork is present;
                // otherwise the text stops after the ecpm.
                adEvent.details.subNetwork?.let { subnetwork ->
                    append(", subnetwork $subnetwork")
                    append(", creative ${adEvent.details.creativeId}")
                }
            }
        } ?: ""

        // The ad details follow the lid with no separator, because each appended part already
        // begins with a comma.
        return "placement $placementId, adType $adType, wid ${loadResult.waterfallId}, lid ${loadResult.lifecycleId}$adDescription"
    }

    override fun toString(): String {
        return "FullscreenScreenshotReport(placementId=$placementId, adType=$adType, loadResult=$loadResult)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is FullscreenScreenshotReport) return false

        if (placementId != other.placementId) return false
        if (adType != other.adType) return false
        if (loadResult != other.loadResult) return false

        return true
    }

    override fun hashCode(): Int {
        var result = placementId.hashCode()
        result = 31 * result + adType.hashCode()
        result = 31 * result + loadResult.hashCode()
        return result
    }
}
