/*
 * View model for the privacy settings screen; it reads consent through GetConsent and
 * GetNetworksConsent, the latter shared with CMPVendorsViewModel.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.privacy.view

import com.weldedor.android.xmediator.core.debuggingsuite.privacy.domain.action.GetConsent
import com.weldedor.android.xmediator.core.debuggingsuite.privacy.domain.action.GetNetworksConsent

internal class PrivacySettingsViewModel(
    private val getConsent: GetConsent,
    private val getNetworksConsent: GetNetworksConsent
)
