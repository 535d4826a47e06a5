/*
 * Wraps one built adapter instance. preInitialize turns an Initializable adapter's callback-based
 * initialize into a suspending call that returns success or the adapter's error. load returns the
 * same instance on every call.
 */
package com.weldedor.android.xmediator.core.internal

import android.app.Activity
import android.app.Application
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.adapters.AdapterInitRequest
import com.drabenex.xmediator.core.domain.mediation.adapters.Initializable
import com.drabenex.xmediator.core.domain.mediation.adapters.InitializableListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.wrapCallback
import java.lang.ref.WeakReference

/**
 * A network adapter instance, built from its classname, ready to be pre-initialized.
 */
internal class InitializedNetwork(
    val adapter: Any,
    private val coroutineDispatchers: CoroutineDispatchers,
    private val consentService: ConsentService,
    private val installationIdRepository: InstallationIdRepository,
) {
    /**
     * An adapter that is not Initializable has nothing to pre-initialize and succeeds at once.
     */
    suspend fun preInitialize(
        partner: InitPartner,
        application: Application,
        activityWeakReference: WeakReference<Activity>,
    ): Either<AdapterLoadError, Unit> {
        // The safe cast makes any adapter that is not Initializable skip the request entirely.
        val initializable = adapter as? Initializable ?: return success(Unit)
        // The installation id is fetched only when the toggle allows it; otherwise the adapter
        // receives null.
        val installationId = if (XMediatorToggles.xifaInAdapterEnabled) installationIdRepository.get() else null
        // The activity may be null here if the weak reference was cleared. Consent is read at this
        // moment.
        val request = AdapterInitRequest(
            application,
            activityWeakReference.get(),
            partner.params,
            consentService.consentInformation(),
            installationId,
        )
        // initialize is invoked through wrapCallback with the main dispatcher, and the listener
        // below resumes the suspended caller with the outcome.
        return wrapCallback(coroutineDispatchers.main()) { continuation ->
            initializable.initialize(request, object : InitializableListener {
                // Either listener method ends the wait; onFailedToInitialize passes the adapter's
                // error through unchanged.
                override fun onInitialized() = continuation.resume(success(Unit))

                override fun onFailedToInitialize(error: AdapterLoadError) = continuation.resume(error(error))
            })
        }
    }

    /**
     * The waterfall builds its ads from their classnames itself; this hands out the adapter.
     */
    suspend fun load(partner: InitPartner, application: Application, activity: Activity?): Any = adapter
}
