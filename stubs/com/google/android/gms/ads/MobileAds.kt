// Stands in for Google Mobile Ads' MobileAds: the AdInspector that DeveloperSettingsScreen opens by reflection.
package com.google.android.gms.ads

import android.content.Context
import com.xmediator.stubs.tools.OpenedTools

object MobileAds {
    /**
     * Never calls listener, while Google's SDK calls onAdInspectorClosed when the inspector
     * closes.
     */
    @JvmStatic
    fun openAdInspector(context: Context, listener: OnAdInspectorClosedListener) {
        OpenedTools.open("Google AdInspector")
    }
}
