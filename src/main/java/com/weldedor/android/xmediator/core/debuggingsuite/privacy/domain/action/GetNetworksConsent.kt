/*
 * Use case wrapping NetworksConsentService, shared by the privacy settings and CMP vendors view
 * models.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.privacy.domain.action

import com.weldedor.android.xmediator.core.debuggingsuite.privacy.domain.NetworksConsentService

internal class GetNetworksConsent(private val networksConsentService: NetworksConsentService)
