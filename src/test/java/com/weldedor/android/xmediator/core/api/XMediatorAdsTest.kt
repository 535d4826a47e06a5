/*
 * Drives XMediatorAds end to end against a local ad server that the SDK reaches through the
 * xmediator.host property. serving starts that server and sets the property before a test body
 * runs, and always resets toggles, stops the server and clears the property afterwards. Tests act
 * through the developer settings panel or XMediatorAds directly, then check toasts, log lines, the
 * attached ad view and the requests the server recorded per endpoint and placement. Because events
 * go out asynchronously, checks poll those counts with waitFor.
 */
package com.weldedor.android.xmediator.core.api

import android.app.Activity
import android.content.ContentValues
import android.os.Looper
import android.provider.MediaStore
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.debuggingsuite.debug.DeveloperSettingsScreen
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.ViewerEvent
import com.weldedor.android.xmediator.core.internal.XMediatorLocator
import com.xmediator.stubs.networks.AlphaNetwork
import com.xmediator.stubs.networks.StandInAd
import com.xmediator.stubs.server.StandInAdServer
import com.xmediator.stubs.server.StandInConfig
import com.xmediator.stubs.server.StandInConfig.Buffer
import com.xmediator.stubs.server.StandInConfig.Instance
import com.xmediator.stubs.server.StandInConfig.Network
import com.xmediator.stubs.server.StandInConfig.Placement
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import com.xmediator.testing.initializeAndWait
import com.xmediator.testing.waitFor

/** Its own sandbox (the locator, with the server it reads once, is per sandbox). */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["tdbg.sandbox.xmediatorads"])
class XMediatorAdsTest {
    /**
     * Built and set up per test instance, hosting both the panel and the fullscreen ads.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    /**
     * Both placements are served only by Alpha at eCPM 1.0; with no buffers listed, initialization
     * prefetches nothing.
     */
    private val config = StandInConfig(
        networks = listOf(Network("Alpha", AlphaNetwork::class.java.name)),
        placements = listOf(Placement(PLACEMENT, "interstitial", listOf(Instance("Alpha", 1.0))), Placement(REWARDED, "rewarded", listOf(Instance("Alpha", 1.0)))),
        testDevice = true,
    )
    private val server = StandInAdServer(config)

    /** Through the developer settings' "X3M Simplified API" items, the in-app callers of XMediatorAds. */
    @Test
    fun interstitialIsBufferedAtInitShownOnceAndReplaced() = serving {
        DeveloperSettingsScreen.showIn(activity)
        // Initialized with an empty buffer configuration: nothing is prefetched.
        initialize()
        click("Is ready any Interstitial?")
        assertEquals("Interstitial is ready: false", ShadowToast.getTextOfLatestToast())
        click("Show any Interstitial")
        assertNull(adView())
        // With nothing buffered, the show attaches no view and leaves only a warning in the log.
        assertTrue(ShadowLog.getLogs().any { it.type == Log.WARN && "No Interstitial ready to show" in it.msg })

        // The new configuration takes effect at the next initialize, which then asks for one
        // buffer per placement.
        server.config = config.copy(buffers = listOf(Buffer(PLACEMENT, "interstitial"), Buffer(REWARDED, "rewarded")))
        initialize()
        waitFor("the prefetched ads") { XMediatorAds.Interstitial.isReady() && XMediatorAds.Rewarded.isReady() }
        click("Is ready any Interstitial?")
        assertEquals("Interstitial is ready: true", ShadowToast.getTextOfLatestToast())
        assertEquals(1, waterfalls())
        // A buffered load's result is reported only when the ad is handed out for a show.
        assertEquals(0, events("MatchedRequest", PLACEMENT))

        click("Show any Interstitial")
        assertNotNull(adView())
        // Handing out the buffered ad makes the buffer load a replacement, the second interstitial
        // waterfall.
        waitFor("the buffer's next waterfall request") { waterfalls() == 2 }
        // The adapter's onShowed is the impression reported for the shown ad.
        waitFor("the impression event") { events("Impression", PLACEMENT) == 1 && events("MatchedRequest", PLACEMENT) == 1 }
        closeAd()

        // Shown directly, not through the panel; closeAd finds the rewarded ad by the same tag.
        XMediatorAds.Rewarded.show(activity)
        closeAd()
        // Events go out concurrently, so the reward may arrive after the close.
        waitFor("both closed and the reward") { events("Closed", PLACEMENT) == 1 && events("Closed", REWARDED) == 1 && events("MatchedRequest", REWARDED) == 1 && events("EarnedReward", REWARDED) == 1 }
        assertEquals(0, events("EarnedReward", PLACEMENT))
        // The event viewer shows, for the shown ad's lifecycle, its buffering and its hand-out.
        val viewer = XMediatorLocator.createEventViewerViewModel().events()
        val handedOut = viewer.filter { it.type == ViewerEvent.Type.AdReceivedFromBuffer }
        // The viewer lists the rewarded hand-out first, so reversing gives the order the ads were
        // shown in.
        assertEquals(listOf(PLACEMENT, REWARDED), handedOut.map { it.payload.values["Placement"] }.reversed())
        // Each hand-out shares its lifecycle id with a StartedBuffering event, tying it to the
        // buffering that loaded it.
        assertTrue(handedOut.all { out -> viewer.any { it.type == ViewerEvent.Type.StartedBuffering && it.lifecycleId == out.lifecycleId } })
    }

    /** Its own sandbox too, for its own server. */
    @Test
    @Config(instrumentedPackages = ["tdbg.sandbox.screenshots"])
    fun aScreenshotWhileABufferedAdShowsIsReportedToTheLogs() = serving {
        // The screenshot report runs only with this toggle on; serving clears it afterwards.
        XMediatorToggles.setToggles(setOf("fullscreen_screenshots_report"))
        // logConfig makes the SDK post lines at WARN and above to /v1/logs, where logs reads them.
        server.config = config.copy(buffers = listOf(Buffer(PLACEMENT, "interstitial")), logConfig = mapOf("token" to "tok", "level" to "WARN"))
        initialize()
        waitFor("the prefetched interstitial") { XMediatorAds.Interstitial.isReady() }
        XMediatorAds.Interstitial.show(activity)
        // A new image while the ad is on screen is the screenshot to report.
        newImage()
        waitFor("the report") { "Screenshot detected" in logs() }
        // The report names the placement and the network that served the ad; the joined logs are
        // the failure message.
        assertTrue(logs(), "placement $PLACEMENT, adType" in logs() && "network Alpha" in logs())

        closeAd()
        newImage()
        // Once this later line arrives, a second report for the image after the close would have
        // arrived too, so its absence is not just a delay.
        XMediatorLogger.warning(Category.screenshotDetector) { "after the ad" }
        waitFor("the next log line") { "after the ad" in logs() }
        assertEquals(logs(), 1, Regex("Screenshot detected").findAll(logs()).count())
    }

    private fun serving(test: () -> Unit) {
        server.start()
        // Points the SDK at this server; the finally block clears it so no later test inherits it.
        System.setProperty("xmediator.host", server.url)
        try {
            test()
        } finally {
            XMediatorToggles.setToggles(emptySet())
            server.stop()
            System.clearProperty("xmediator.host")
        }
    }

    /** A new image in the media store, which the media provider announces. */
    private fun newImage() {
        val uri = activity.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ContentValues())!!
        activity.contentResolver.notifyChange(uri, null)
        // Idles the main looper so the change notification is delivered before the test goes on.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Every body posted to the logs endpoint, one per line, so substring and regex checks see all
     * batches.
     */
    private fun logs() = server.receivedAt("/v1/logs").joinToString("\n") { it.body }

    private fun initialize() {
        initializeAndWait(activity)
    }

    /**
     * Counts event posts whose JSON body holds this placement_id, matched as text.
     */
    private fun events(type: String, placementId: String) =
        server.receivedAt("/xmediator/event/$type").count { "\"placement_id\":\"$placementId\"" in it.body }

    /**
     * The interstitial id does not occur within the rewarded id, so only interstitial waterfall
     * requests are counted.
     */
    private fun waterfalls() = server.receivedAt("/xmediator/waterfall").count { PLACEMENT in it.body }

    /**
     * Null while no view carrying the ad tag is attached under the activity's content.
     */
    private fun adView(): View? = activity.findViewById<ViewGroup>(android.R.id.content)!!.findViewWithTag(StandInAd.AD_TAG)

    /** Taps the shown fullscreen ad's "Close", as a user would. */
    private fun closeAd() = adView()!!.rootView.findViewWithTag<View>(StandInAd.CLOSE_TAG).performClick()

    /**
     * Finds the TextView with exactly this title and clicks its parent, the clickable row.
     */
    private fun click(text: String) {
        val content = activity.findViewById<ViewGroup>(android.R.id.content)!!
        val views = ArrayList<View>().also { content.findViewsWithText(it, text, View.FIND_VIEWS_WITH_TEXT) }
        (views.first { (it as TextView).text == text }.parent as View).performClick()
    }

    private companion object {
        const val PLACEMENT = "interstitial-placement-1"
        const val REWARDED = "rewarded-placement-1"
    }
}
