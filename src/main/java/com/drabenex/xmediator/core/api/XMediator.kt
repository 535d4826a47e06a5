/*
 * Sets shared state synchronously (the locator, the registered activity and the DIComponent
 * flags). It then launches InitRunner on the initializer's coroutine scope and returns without
 * waiting for it.
 */
package com.drabenex.xmediator.core.api

import android.app.Activity
import com.drabenex.xmediator.core.api.entities.InitResult
import com.drabenex.xmediator.core.api.entities.InitSettings
import com.drabenex.xmediator.core.api.entities.MediationResult
import com.weldedor.android.xmediator.core.di.DIComponent
import com.weldedor.android.xmediator.core.internal.InitRunner
import com.weldedor.android.xmediator.core.internal.MediationResultCallback
import com.weldedor.android.xmediator.core.internal.ResultCallbackWrapper
import com.weldedor.android.xmediator.core.internal.XMediatorLocator
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient

/**
 * Entry point of the SDK.
 */
object XMediator {

    /**
     * Starts the SDK and returns at once. onInit gets the init result on the main thread; after a
     * success, onMediation gets each network's pre-initialization result.
     */
    @JvmStatic
    @JvmOverloads
    fun initialize(
        activity: Activity,
        appKey: String,
        initSettings: InitSettings = InitSettings(),
        onInit: (InitResult) -> Unit = {},
        onMediation: (MediationResult) -> Unit = {},
    ) {
        // Each call builds a fresh OkHttpClient, and the locator is set up before the activity is
        // registered or the initializer is created from it.
        XMediatorLocator.initialize(activity.application, appKey, null, OkHttpClient())
        XMediatorLocator.registerActivity(activity)
        // The test and verbose flags go into DIComponent before the initializer is created, and
        // the initializer also receives them directly.
        DIComponent.test = initSettings.test
        DIComponent.verbose = initSettings.verbose
        val initializer = XMediatorLocator.createInitializer(activity, initSettings.test, initSettings.verbose)
        // The onMediation lambda is paired with the locator's mediationHandler before InitRunner
        // receives it.
        val mediationCallback = ResultCallbackWrapper(MediationResultCallback(XMediatorLocator.mediationHandler, onMediation))
        initializer.coroutineScope.launch {
            InitRunner(initializer, initSettings, onInit, mediationCallback).run()
        }
    }
}
