/*
 * View model for the CMP vendors screen, fed by GetNetworksConsent.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.privacy.cmp.view

import com.weldedor.android.xmediator.core.debuggingsuite.privacy.domain.action.GetNetworksConsent

internal class CMPVendorsViewModel(private val getNetworksConsent: GetNetworksConsent)
