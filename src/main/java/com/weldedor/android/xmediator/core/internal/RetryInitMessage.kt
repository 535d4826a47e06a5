/*
 * Builds the log line for an init retry, joining the SDK version, app key, package version and
 * client version with pipes, and does so only when invoked.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.api.entities.InitSettings

internal class RetryInitMessage(private val appKey: String, private val settings: InitSettings) :
    () -> String {

    override fun invoke(): String {
        return "Retrying Init XMediator ${AuthInterceptor.SDK_VERSION} | AppKey: " +
            appKey + " | AppVersion: " + XMediatorLocator.packageVersion +
            " | Client version: " + settings.clientVersion
    }
}
