/*
 * Wraps XMediatorLogger for one ad: messages go under a category named after the ad type, tagged
 * with the ad's uuid.
 */
package com.drabenex.xmediator.core.utils.logging

/**
 * Logs under the ad type's category, prefixing each line with the ad's uuid, e.g. "(1a2b3c4d) Banner pause".
 */
class AdTypeLogger(adTypeLongName: String, private val uuid: String) {
    private val category = Category(adTypeLongName)

    fun log(level: Level, message: () -> String) {
        XMediatorLogger.log(category, level) { "($uuid) ${message()}" }
    }
}
