/*
 * Holds an ad's auto-refresh setting and an optional impression timeout, with value equality and
 * hashing over both fields.
 */
package com.weldedor.android.xmediator.core.internal

internal class AdConfiguration(
    val autoRefresh: AutoRefreshTime,
    val impressionTimeout: Long? = null,
) {
    override fun toString(): String =
        "AdConfiguration(" +
            "autoRefresh=$autoRefresh, impressionTimeout=$impressionTimeout" +
            ")"

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AdConfiguration) return false
        if (autoRefresh != other.autoRefresh) return false
        if (impressionTimeout != other.impressionTimeout) return false
        return true
    }

    override fun hashCode(): Int {
        var result = autoRefresh.hashCode()
        // A null timeout adds 0, so two configurations with null timeouts hash alike, which
        // matches equals treating them as equal.
        result = 31 * result + (impressionTimeout?.hashCode() ?: 0)
        return result
    }
}
