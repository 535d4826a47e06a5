/*
 * Gson fills this holder from the init response, and toConsentInformation turns it into the public
 * ConsentInformation entity.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.api.entities.ConsentInformation
import com.google.gson.annotations.SerializedName

/**
 * The init response's "consent_information"; a missing key stays null.
 */
internal class ConsentInformationDto {
    @SerializedName("has_user_consent")
    private var hasUserConsent: Boolean? = null

    @SerializedName("is_child_directed")
    private var isChildDirected: Boolean? = null

    @SerializedName("do_not_sell")
    private var doNotSell: Boolean? = null

    /**
     * The flags are passed by position, so their order must match the constructor's parameters.
     */
    fun toConsentInformation() = ConsentInformation(hasUserConsent, isChildDirected, doNotSell)
}
