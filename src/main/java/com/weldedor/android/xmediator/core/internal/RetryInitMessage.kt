package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.api.entities.InitSettings

internal class RetryInitMessage(private val appKey: String, private val settings: InitSettings) :
    () -> String {

    override fun invoke(): String {
        // The SDK version is written as literal text, so it has to be updated by hand with each
        // release.
        return "Retrying Init XMediator 1.64.1 | AppKey: " +
            appKey + " | AppVersion: " + XMediatorLocator.packageVersion +
            " | Client version: " + settings.clientVersion
    }
}
