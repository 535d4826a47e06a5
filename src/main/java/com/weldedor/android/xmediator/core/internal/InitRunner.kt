/*
 * Runs SDK initialization as one suspending sequence over an SdkInitializer's collaborators, then
 * reports the outcome through two callbacks. Stored consent is loaded, and the consent information
 * and user properties from the settings are saved, before the initialization request is built and
 * sent. On an error result, only onInit is called, with the error. On success, onInit gets the
 * result data first, then mediation initialization runs and onMediation gets its result. Both
 * callbacks run on the main dispatcher.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.api.entities.InitResult
import com.drabenex.xmediator.core.api.entities.InitSettings
import com.drabenex.xmediator.core.api.entities.MediationResult
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import kotlinx.coroutines.withContext

internal class InitRunner(
    private val initializer: SdkInitializer,
    private val settings: InitSettings,
    private val onInit: (InitResult) -> Unit,
    private val onMediation: (MediationResult) -> Unit,
) {
    suspend fun run() {
        initializer.sendErrors.send()
        initializer.subscribeToLifecycle()
        // The repository is given the data store and then loaded from it before any consent
        // information is saved.
        initializer.consentRepository.setDataStore(initializer.dataStore)
        initializer.consentRepository.load(initializer.dataStore)
        initializer.saveConsentInformation(settings.consentInformation)
        initializer.saveUserProperties(settings.userProperties)
        val initializationRequest = initializer.initializationRequestFactory.create(settings)
        val initialization = initializer.requestInitialization(initializationRequest)
        // This cleanup runs after the request has been made, and only when the toggle is on.
        if (XMediatorToggles.isCleanSavedIsChildDirectedEnabled) {
            initializer.consentRepository.cleanSavedIsChildDirected()
        }
        initializer.setAppDetails(initializer.appDetails)
        when (initialization) {
            is Either.Error -> {
                initializer.logInitializationFailure()
                initializer.reportInitError(initialization.error)
                XMediatorLogger.error(Category.initialization) { "Initialization failure: Code=${initialization.error.errorCode}, Message=${initialization.error.message}" }
                // Only the callback switches to the main dispatcher; the steps before it run in
                // the caller's context.
                withContext(initializer.coroutineDispatchers.main()) {
                    onInit(initialization.error)
                }
            }
            is Either.Success -> {
                initializer.writeLocalLogs(initialization.value)
                initializer.logInitSuccess()
                initializer.reportInitialization(initialization.value)
                initializer.enableErrorTracking()
                XMediatorLogger.info(Category.initialization) { "Init finished with success" }
                initializer.prefetchAdBuffer(settings, initialization.value.bufferConfiguration)
                initializer.startDebuggerSuite(initialization.value)
                // withContext waits until onInit returns, so callers see init success before
                // mediation initialization starts.
                withContext(initializer.coroutineDispatchers.main()) {
                    onInit(InitResult.Success(initialization.value.toResultData()))
                }
                val result = initializer.initializeInScope(initialization.value)
                XMediatorLogger.info(Category.initialization) { "Mediation initialization results: ${result.networks.map { initializer.toLogMessage(it) }}" }
                withContext(initializer.coroutineDispatchers.main()) {
                    onMediation(result)
                }
            }
        }
    }
}
