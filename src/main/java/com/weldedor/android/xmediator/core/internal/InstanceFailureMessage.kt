/*
 * Builds a failure log line from the adapter's position, the network id and the error, in the form
 * "(position) (pid:networkId) Failure with error ...".
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.api.entities.InstanceError

internal class InstanceFailureMessage(
    private val adapter: AdInstance,
    private val instanceData: NetworkInitItem,
    private val error: InstanceError
) : () -> String {

    override fun invoke(): String {
        return "(" + adapter.position + ") " +
            "(pid:" + instanceData.networkId + ") " +
            "Failure with error " + error
    }
}
