/*
 * Gson-mapped bid partner record that converts to the domain BidPartner.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.domain.initialization.entities.BidPartner
import com.google.gson.annotations.SerializedName

internal data class BidPartnerDto(
    @SerializedName("id") var id: String,
    @SerializedName("name") var name: String,
    @SerializedName("params") var params: Map<String, Any>
) {
    /**
     * The JSON name field becomes bidName, and params is passed through as the same map.
     */
    fun toBidPartner(): BidPartner =
        BidPartner(
            id = id,
            bidName = name,
            params = params
        )
}
