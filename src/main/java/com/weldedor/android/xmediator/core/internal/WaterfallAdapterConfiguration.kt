/*
 * Describes one ad network entry in a waterfall: its ids and class to load, params, eCPM, timeout,
 * confidence, notify params, mode, viewability and priority. copyWithParams builds an entry
 * identical to a source entry except for its params map. equals, hashCode and toString give value
 * semantics over every field.
 */
package com.weldedor.android.xmediator.core.internal

internal class WaterfallAdapterConfiguration(
    val id: String,
    val name: String,
    val classname: String,
    val params: Map<String, Any>,
    val ecpm: Float,
    val timeout: Timeout,
    val confidence: Int,
    val notifyParams: Map<String, Any>?,
    val mode: AdMode,
    val viewabilityConfiguration: ViewabilityConfiguration?,
    val priority: Int,
) {
    companion object {
        /**
         * Every field except params comes from the source configuration; the given map is used as
         * the new params.
         */
        @JvmStatic
        fun copyWithParams(
            adNetworkConfiguration: WaterfallAdapterConfiguration,
            params: HashMap<String, Any>,
        ) =
            WaterfallAdapterConfiguration(
                id = adNetworkConfiguration.id,
                name = adNetworkConfiguration.name,
                classname = adNetworkConfiguration.classname,
                params = params,
                ecpm = adNetworkConfiguration.ecpm,
                timeout = adNetworkConfiguration.timeout,
                confidence = adNetworkConfiguration.confidence,
                notifyParams = adNetworkConfiguration.notifyParams,
                mode = adNetworkConfiguration.mode,
                viewabilityConfiguration = adNetworkConfiguration.viewabilityConfiguration,
                priority = adNetworkConfiguration.priority,
            )
    }

    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + name.hashCode()
        result = 31 * result + classname.hashCode()
        result = 31 * result + params.hashCode()
        result = 31 * result + ecpm.hashCode()
        // Only timeout.value feeds the hash, while equals compares whole Timeout objects.
        result = 31 * result + timeout.value.hashCode()
        result = 31 * result + confidence.hashCode()
        // Nullable notifyParams and viewabilityConfiguration each add 0 when null, just as equals
        // treats two nulls as equal.
        result = 31 * result + (notifyParams?.hashCode() ?: 0)
        result = 31 * result + mode.hashCode()
        result = 31 * result + (viewabilityConfiguration?.hashCode() ?: 0)
        result = 31 * result + priority.hashCode()
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is WaterfallAdapterConfiguration) return false

        if (id != other.id) return false
        if (name != other.name) return false
        if (classname != other.classname) return false
        if (params != other.params) return false
        // Using compareTo means NaN equals NaN and 0.0f differs from -0.0f, which agrees with
        // Float.hashCode, since that hashes the bit pattern.
        if (ecpm.compareTo(other.ecpm) != 0) return false
        if (timeout != other.timeout) return false
        if (confidence != other.confidence) return false
        if (notifyParams != other.notifyParams) return false
        if (mode != other.mode) return false
        if (viewabilityConfiguration != other.viewabilityConfiguration) return false
        if (priority != other.priority) return false

        return true
    }

    override fun toString(): String {
        return "WaterfallAdapterConfiguration(" +
            "id=$id, " +
            "name=$name, " +
            "classname=$classname, " +
            "params=$params, " +
            "ecpm=$ecpm, " +
            "timeout=$timeout, " +
            "confidence=$confidence, " +
            "notifyParams=$notifyParams, " +
            "mode=$mode, " +
            "viewabilityConfiguration=$viewabilityConfiguration, " +
            "priority=$priority" +
            ")"
    }
}
