/*
 * Show callbacks for an ad; none has a default, so all five must be implemented.
 */
package com.drabenex.xmediator.core.api.listeners

import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.ShowError

interface ShowListener {
    fun onShowed()

    fun onFailedToShow(showError: ShowError)

    fun onImpression(impressionData: ImpressionData)

    fun onClicked()

    fun onDismissed()
}
