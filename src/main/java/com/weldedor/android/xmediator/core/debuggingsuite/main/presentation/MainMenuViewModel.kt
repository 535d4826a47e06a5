/*
 * Main menu view model; it reaches the selected network only through GetSelectedNetwork and
 * ClearSelectedNetwork.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.main.presentation

import com.weldedor.android.xmediator.core.debuggingsuite.inapp.domain.action.ClearSelectedNetwork
import com.weldedor.android.xmediator.core.debuggingsuite.inapp.domain.action.GetSelectedNetwork

internal class MainMenuViewModel(
    private val getSelectedNetwork: GetSelectedNetwork,
    private val clearSelectedNetwork: ClearSelectedNetwork
) : MainMenuContract
