/*
 * Turns custom properties into a map and adds the ad space under app_ad_space when one is given;
 * toMap is the case with no ad space.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.api.entities.CustomProperties

internal object CustomPropertiesUtils {
    fun toMap(properties: CustomProperties) = toMapWithAdSpace(null, properties)

    fun toMapWithAdSpace(adSpace: String?, customProperties: CustomProperties) =
        if (adSpace == null) {
            customProperties.all
        } else {
            // With Map.plus the later entry wins, so an existing app_ad_space property is replaced
            // by adSpace.
            customProperties.all.plus(mapOf("app_ad_space" to adSpace))
        }
}
