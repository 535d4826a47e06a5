package com.weldedor.android.xmediator.core.api

import android.app.Activity
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.weldedor.android.xmediator.core.debuggingsuite.debug.DeveloperSettingsScreen
import com.xmediator.stubs.networks.AlphaNetwork
import com.xmediator.stubs.networks.StandInAd
import com.xmediator.stubs.server.StandInAdServer
import com.xmediator.stubs.server.StandInConfig
import com.xmediator.stubs.server.StandInConfig.Buffer
import com.xmediator.stubs.server.StandInConfig.Instance
import com.xmediator.stubs.server.StandInConfig.Network
import com.xmediator.stubs.server.StandInConfig.Placement
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import com.xmediator.testing.initializeAndWait
import com.xmediator.testing.waitFor

/** Its own sandbox (the locator, with the server it reads once, is per sandbox). */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["tdbg.sandbox.xmediatorads"])
class XMediatorAdsTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    private val config = StandInConfig(
        networks = listOf(Network("Alpha", AlphaNetwork::class.java.name)),
        placements = listOf(Placement(PLACEMENT, "interstitial", listOf(Instance("Alpha", 1.0)))),
    )
    private val server = StandInAdServer(config)

    /** Through the developer settings' "X3M Simplified API" items, the in-app callers of XMediatorAds. */
    @Test
    fun interstitialIsBufferedAtInitShownOnceAndReplaced() {
        server.start()
        System.setProperty("xmediator.host", server.url)
        try {
            DeveloperSettingsScreen.showIn(activity)
            // Initialized with an empty buffer configuration: nothing is prefetched.
            initialize()
            click("Is ready any Interstitial?")
            assertEquals("Interstitial is ready: false", ShadowToast.getTextOfLatestToast())
            click("Show any Interstitial")
            assertNull(adView())
            assertTrue(ShadowLog.getLogs().any { it.type == Log.WARN && "No Interstitial ready to show" in it.msg })

            server.config = config.copy(buffers = listOf(Buffer(PLACEMENT, "interstitial")))
            initialize()
            waitFor("the prefetched interstitial") { XMediatorAds.Interstitial.isReady() }
            click("Is ready any Interstitial?")
            assertEquals("Interstitial is ready: true", ShadowToast.getTextOfLatestToast())
            assertFalse(XMediatorAds.Rewarded.isReady())
            assertEquals(1, waterfalls())

            click("Show any Interstitial")
            assertNotNull(adView())
            waitFor("the buffer's next waterfall request") { waterfalls() == 2 }
            // The adapter's onShowed is the impression reported for the shown ad.
            waitFor("the impression event") { server.receivedAt("/xmediator/event/Impression").any { PLACEMENT in it.body } }
        } finally {
            server.stop()
            System.clearProperty("xmediator.host")
        }
    }

    private fun initialize() {
        initializeAndWait(activity)
    }

    private fun waterfalls() = server.receivedAt("/xmediator/waterfall").count { PLACEMENT in it.body }

    private fun adView(): View? = activity.findViewById<ViewGroup>(android.R.id.content)!!.findViewWithTag(StandInAd.AD_TAG)

    private fun click(text: String) {
        val content = activity.findViewById<ViewGroup>(android.R.id.content)!!
        val views = ArrayList<View>().also { content.findViewsWithText(it, text, View.FIND_VIEWS_WITH_TEXT) }
        (views.first { (it as TextView).text == text }.parent as View).performClick()
    }

    private companion object {
        const val PLACEMENT = "interstitial-placement-1"
    }
}
