/*
 * Describes one network the init response asks to initialize; the private setters leave Gson's
 * reflective field writes as the only outside way to fill it.
 */
package com.weldedor.android.xmediator.core.internal

import com.google.gson.annotations.SerializedName

/**
 * One entry of the init response's "networks". Gson sets these fields by name; a key missing from
 * the JSON keeps the default shown here.
 */
internal class NetworkInitItem {
    @SerializedName("id")
    var networkId = ""
        private set

    @SerializedName("name")
    var networkName = ""
        private set

    @SerializedName("classname")
    var classname = ""
        private set

    @SerializedName("enabled")
    var isEnabled = true
        private set

    @SerializedName("params")
    var params: Map<String, Any> = emptyMap()
        private set

    /**
     * Only classname, name and params reach InitPartner; the id and the enabled flag are dropped.
     */
    fun toX3MNetworkItem(): InitPartner = InitPartner(classname, networkName, params)

    /**
     * Leaves params out of the text.
     */
    override fun toString() = "NetworkInitItem(id=$networkId, name=$networkName, classname=$classname, enabled=$isEnabled)"
}
