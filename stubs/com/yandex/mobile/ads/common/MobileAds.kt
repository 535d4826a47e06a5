// Stands in for Yandex Mobile Ads' MobileAds: the Debug Panel that DeveloperSettingsScreen opens by reflection.
package com.yandex.mobile.ads.common

import android.content.Context
import com.xmediator.stubs.tools.OpenedTools

object MobileAds {
    /**
     * Only records the name, while Yandex's call opens its debug panel.
     */
    @JvmStatic
    fun showDebugPanel(context: Context) = OpenedTools.open("Yandex Debug Panel")
}
