/*
 * Tests BannerAds, which keeps banners by placement id and forwards their events to listeners with
 * that id. One BannerEventNotifier goes both to BannerAds and to its BannerWrapperFactory, so the
 * factory's banners and BannerAds share one event path. create alone leads to a load, since the
 * tests wait for events without calling load.
 */
package com.weldedor.android.xmediator.core.api

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import com.drabenex.xmediator.core.api.Banner
import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.weldedor.android.xmediator.core.banner.BannerEventNotifier
import com.weldedor.android.xmediator.core.banner.BannerWrapperFactory
import com.xmediator.stubs.networks.AlphaNetwork
import com.xmediator.stubs.networks.BetaNetwork
import com.xmediator.stubs.networks.StandInAd
import com.xmediator.stubs.server.StandInAdServer
import com.xmediator.stubs.server.StandInConfig
import com.xmediator.stubs.server.StandInConfig.Instance
import com.xmediator.stubs.server.StandInConfig.Network
import com.xmediator.stubs.server.StandInConfig.Placement
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.util.concurrent.CopyOnWriteArrayList
import com.xmediator.testing.initializeAndWait
import com.xmediator.testing.waitFor

/** Own sandbox (dummy instrumented package): the SDK keeps the host of the first server it talks to. */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["tev.bannerads"])
class BannerAdsTest {
    companion object {
        /**
         * Each placement uses one instance of a different network, so the network in an event
         * tells which placement it came from.
         */
        val server: StandInAdServer by lazy {
            StandInAdServer(
                StandInConfig(
                    networks = listOf(Network("Alpha", AlphaNetwork::class.java.name), Network("Beta", BetaNetwork::class.java.name)),
                    placements = listOf(
                        Placement("top", "banner", listOf(Instance("Alpha", 1.0))),
                        Placement("bottom", "banner", listOf(Instance("Beta", 1.0))),
                    ),
                ),
            ).start().also { System.setProperty("xmediator.host", it.url) }
        }
    }

    private lateinit var activity: Activity
    private val notifier = BannerEventNotifier()
    private val ads = BannerAds(notifier, BannerWrapperFactory(notifier))

    @Before
    fun setUp() {
        // Touches the lazy server so the host is set before the SDK is initialized.
        server
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        initializeAndWait(activity)
    }

    /**
     * Records each event as text with its placement id and network.
     */
    private fun recorder(events: MutableList<String>) = object : BannerAds.Listener {
        override fun onLoaded(placementId: String, loadResult: LoadResult) { events += "loaded $placementId ${loadResult.networkName}" }
        override fun onImpression(placementId: String, impressionData: ImpressionData) { events += "impression $placementId ${impressionData.networkName}" }
    }

    private fun show(placementId: String) = activity.requireViewById<ViewGroup>(android.R.id.content).addView(ads.getView(placementId))

    /**
     * Counts the waterfall requests whose body carries this placement id.
     */
    private fun waterfallsFor(placementId: String) =
        server.receivedAt("/xmediator/waterfall").count { it.body.contains("\"placement_id\":\"$placementId\"") }

    @Test
    fun twoPlacementsReportLoadAndImpressionWithTheirIdsToOneListener() {
        val events = CopyOnWriteArrayList<String>()
        ads.addListener(recorder(events))
        ads.create("top", Banner.Size.Phone)
        ads.create("bottom", Banner.Size.Phone)
        show("top")
        show("bottom")
        // Each placement loads and shows once, which makes four events in all.
        waitFor { events.size >= 4 }
        // Compared as a set because the two placements may report in either order; the size check
        // then rules out repeats.
        assertEquals(setOf("loaded top Alpha", "impression top Alpha", "loaded bottom Beta", "impression bottom Beta"), events.toSet())
        assertEquals(4, events.size)
    }

    @Test
    fun unknownIdDuplicateCreateAndRemovedListenerAreIgnored() {
        val kept = CopyOnWriteArrayList<String>()
        val removed = CopyOnWriteArrayList<String>()
        val removedListener = recorder(removed)
        ads.addListener(removedListener)
        ads.addListener(recorder(kept))
        // Removed before any banner exists, so it must receive nothing at all.
        ads.removeListener(removedListener)
        assertNull(ads.getView("unknown"))
        // An unknown id gives a null view and a load that sends no request.
        ads.load("unknown")
        // Taken as a baseline, since earlier tests in this class may have requested top on the
        // shared server.
        val before = waterfallsFor("top")
        ads.create("top", Banner.Size.Phone)
        val view = ads.getView("top")
        // A second create for an existing id is ignored: the view stays the same and top sends one
        // waterfall request in total.
        ads.create("top", Banner.Size.Mrec)
        assertSame(view, ads.getView("top"))
        show("top")
        waitFor { kept.size >= 2 }
        assertEquals(listOf("loaded top Alpha", "impression top Alpha"), kept)
        assertEquals(emptyList<String>(), removed)
        assertEquals(1, waterfallsFor("top") - before)
        assertEquals(0, waterfallsFor("unknown"))
    }

    @Test
    fun withTopActivitiesTheAdLoadsInTheActivityOpenedLast() {
        // The toggle is global, so finally clears it.
        XMediatorToggles.setToggles(setOf("context_use_top_activities"))
        try {
            // Built after the activity from setUp, so it is the one opened last and must host the
            // ad.
            val second = Robolectric.buildActivity(Activity::class.java).setup().get()
            ads.create("top", Banner.Size.Phone)
            waitFor { ads.getView("top")!!.findViewWithTag<View>(StandInAd.AD_TAG) != null }
            assertSame(second, ads.getView("top")!!.findViewWithTag<View>(StandInAd.AD_TAG).context)
        } finally {
            XMediatorToggles.setToggles(emptySet())
        }
    }
}
