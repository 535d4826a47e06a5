// Stands in for Fyber's FairBid: the Test Suite that DeveloperSettingsScreen opens by reflection.
package com.fyber

import android.app.Activity
import com.xmediator.stubs.tools.OpenedTools

object FairBid {
    /**
     * Only records the name, while FairBid opens its Test Suite screen.
     */
    @JvmStatic
    fun showTestSuite(activity: Activity) = OpenedTools.open("FairBid Test Suite")
}
