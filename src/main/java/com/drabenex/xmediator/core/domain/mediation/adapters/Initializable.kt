/*
 * The contract between the SDK and a network's init class: the SDK hands over an
 * AdapterInitRequest and then waits for a single listener callback.
 */
package com.drabenex.xmediator.core.domain.mediation.adapters

import android.app.Activity
import android.app.Application
import com.drabenex.xmediator.core.api.entities.ConsentInformation
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

/**
 * A network's init class, named by "classname" in the init response. The SDK creates it with its
 * public no-argument constructor, calls [initialize] once on the main thread and waits for one
 * [InitializableListener] callback, at most the init response's network timeout.
 */
interface Initializable {
    /**
     * The implementation must answer through the listener on success and on failure alike; without
     * a callback, the wait runs out at the network timeout.
     */
    fun initialize(request: AdapterInitRequest, listener: InitializableListener)
}

/**
 * May be called from any thread; only the first callback counts.
 */
interface InitializableListener {
    /**
     * Because only the first callback counts, a failure reported after onInitialized is ignored.
     */
    fun onInitialized()

    fun onFailedToInitialize(error: AdapterLoadError)
}

/**
 * params are the network's "params" from the init response. installationId is set only with the
 * toggle xifa_in_adapter.
 */
class AdapterInitRequest(
    val application: Application,
    val activity: Activity?,
    val params: Map<String, Any>,
    val consentInformation: ConsentInformation?,
    val installationId: String?,
)
