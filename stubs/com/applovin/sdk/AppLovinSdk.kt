// Stands in for AppLovin MAX's AppLovinSdk: the Mediation and Creative Debuggers that DeveloperSettingsScreen opens by reflection.
package com.applovin.sdk

import android.content.Context
import com.xmediator.stubs.tools.OpenedTools

class AppLovinSdk private constructor() {
    /**
     * Only records the name, while AppLovin's call opens the debugger screen.
     */
    fun showMediationDebugger() = OpenedTools.open("Max Mediation Debugger")

    fun showCreativeDebugger() = OpenedTools.open("Max Creative Debugger")

    companion object {
        private val instance = AppLovinSdk()

        @JvmStatic
        fun getInstance(context: Context): AppLovinSdk = instance
    }
}
