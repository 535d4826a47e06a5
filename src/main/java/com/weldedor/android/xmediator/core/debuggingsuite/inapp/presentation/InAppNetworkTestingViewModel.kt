/*
 * View model for the in-app network testing screen. It is built from four use cases: listing the
 * testable networks, and reading, saving and clearing the one selected network, which is kept
 * through SelectedNetworkRepository.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.inapp.presentation

import com.weldedor.android.xmediator.core.debuggingsuite.inapp.domain.action.ClearSelectedNetwork
import com.weldedor.android.xmediator.core.debuggingsuite.inapp.domain.action.GetSelectedNetwork
import com.weldedor.android.xmediator.core.debuggingsuite.inapp.domain.action.GetTestableNetworks
import com.weldedor.android.xmediator.core.debuggingsuite.inapp.domain.action.SaveSelectedNetwork

internal class InAppNetworkTestingViewModel(
    private val getTestableNetworks: GetTestableNetworks,
    private val getSelectedNetwork: GetSelectedNetwork,
    private val saveSelectedNetwork: SaveSelectedNetwork,
    private val clearSelectedNetwork: ClearSelectedNetwork
) : InAppNetworkTestingContract
