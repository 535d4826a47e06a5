/*
 * Formats the log text only when invoked, so the instance list is joined only if the message is
 * used. Entries are labeled by WaterfallInstanceLabeler and separated by commas.
 */
package com.weldedor.android.xmediator.core.internal

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

/**
 * Builds the waterfall fast impression instances log message
 */
internal class WaterfallFastImpressionMessage(
    private val waterfall: InstanceResolver,
    private val response: WaterfallResponse,
    private val instances: List<WaterfallAdapterConfiguration>,
) : Lambda<Any>(0),
    Function0<Any> {
    override fun invoke(): Any =
        "(lid:${response.lifecycleId}) " +
            "(${waterfall.uuid}) " +
            "Waterfall fast impression instances [ ${instances.joinToString(", ", transform = WaterfallInstanceLabeler)} ]"
}
