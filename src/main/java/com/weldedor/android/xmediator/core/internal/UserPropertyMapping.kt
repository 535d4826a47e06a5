/*
 * Flattens user properties into a mutable map. A non-null, non-blank user id goes under
 * app_user_id. All custom properties are then added, and they overwrite the id if one of them uses
 * that key.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.api.entities.UserProperties

internal object UserPropertyMapping {
    object UserPropertyMapper {
        fun toMap(userProperties: UserProperties): MutableMap<String, Any> = mutableMapOf<String, Any>().apply {
            userProperties.userId?.takeIf { it.isNotBlank() }?.let {
                put("app_user_id", it)
            }

            putAll(userProperties.customProperties.all)
        }
    }
}
