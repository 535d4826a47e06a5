/*
 * Builds, when invoked, a log line naming the class of the handler's current impression tracker,
 * or null when it has none.
 */
package com.weldedor.android.xmediator.core.internal

/**
 * Logged when the network's own impression callback fires the handler's tracker early.
 */
internal class ExternalCallbackMessage(private val handler: BannerImpressionHandler) : () -> String {
    override fun invoke() = "External impression callback, firing ${handler.impressionTracker?.javaClass?.simpleName}"
}
