/*
 * Holds one placement configuration read by Gson from snake_case keys. Any key absent from the
 * JSON keeps its field initializer. Equality, hashing and toString all cover the same five fields.
 * toPlacementConfiguration turns the DTO into a BufferEntry that wraps an AdLoadRequest with the
 * lazy load, buffer size and priority values.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.google.gson.annotations.SerializedName

internal class PlacementConfigurationDto {
    @SerializedName("id")
    private var placementId = ""

    @SerializedName("ad_type")
    private var adType = ""

    @SerializedName("lazy_load")
    private var lazyLoad = false

    @SerializedName("buffer_size")
    private var bufferSize = 0

    @SerializedName("priority")
    private var priority = 0

    /**
     * Folds the fields in declaration order with multiplier 31, counting lazyLoad as 1 or 0. This
     * keeps it consistent with equals.
     */
    override fun hashCode() =
        ((((placementId.hashCode() * 31 + adType.hashCode()) * 31 + (if (lazyLoad) 1 else 0)) * 31 + bufferSize.hashCode()) * 31) +
            priority.hashCode()

    override fun equals(other: Any?) = this === other ||
        (
            other is PlacementConfigurationDto &&
                placementId == other.placementId &&
                adType == other.adType &&
                lazyLoad == other.lazyLoad &&
                bufferSize == other.bufferSize &&
                priority == other.priority
            )

    override fun toString() = "PlacementConfigurationDTO(" +
        "id=$placementId" +
        ", adType=$adType" +
        ", isLazyLoad=$lazyLoad" +
        ", bufferSize=$bufferSize" +
        ", priority=$priority" +
        ")"

    /**
     * The adType string is resolved through AdType.fromValue. The placement id passes into
     * AdLoadRequest unchanged.
     */
    fun toPlacementConfiguration(): BufferEntry {
        return BufferEntry(
            AdLoadRequest(
                placementId = placementId,
                adType = AdType.fromValue(adType),
            ),
            lazyLoad,
            bufferSize,
            priority,
        )
    }
}
