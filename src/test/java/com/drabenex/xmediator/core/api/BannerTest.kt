/*
 * Drives the public Banner through a server with five banner placements: a fill, an ordered
 * waterfall, a no fill, a fill that is no banner adapter, and a server error. setUp starts the
 * shared server, clears the load record and initializes the SDK in a new activity. banner()
 * registers each banner for destroy in tearDown and logs its listener calls into events as text
 * the tests compare. The paused main looper drives the time-based retries.
 */
package com.drabenex.xmediator.core.api

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import com.drabenex.xmediator.core.api.entities.HttpError
import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.LoadError
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.drabenex.xmediator.core.domain.mediation.adapters.AdapterLoadRequest
import com.drabenex.xmediator.core.domain.mediation.adapters.Loadable
import com.drabenex.xmediator.core.domain.mediation.adapters.LoadableListener
import com.weldedor.android.xmediator.core.internal.BannerState
import com.weldedor.android.xmediator.core.internal.XMediatorLocator
import com.xmediator.stubs.networks.AlphaNetwork
import com.xmediator.stubs.networks.BetaNetwork
import com.xmediator.stubs.networks.GammaNetwork
import com.xmediator.stubs.networks.StandInAd
import com.xmediator.stubs.networks.StandInNetwork
import com.xmediator.stubs.server.StandInAdServer
import com.xmediator.stubs.server.StandInConfig
import com.xmediator.stubs.server.StandInConfig.Instance
import com.xmediator.stubs.server.StandInConfig.Network
import com.xmediator.stubs.server.StandInConfig.Outcome
import com.xmediator.stubs.server.StandInConfig.Placement
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertThrows
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList
import com.xmediator.testing.initializeAndWait
import com.xmediator.testing.waitFor

/**
 * The SDK keeps process-wide state (its HTTP client is built once, with the host first read), so this
 * class asks for a sandbox of its own: the unused package below only makes its configuration unique.
 */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["tban.own.sandbox"])
class BannerTest {
    /** The stand-in ad, noting the network of each load in order. */
    class RecordingAd : StandInAd() {
        /**
         * Records the network entry of the params before loading, so tests see which instances
         * were tried and in what order. loads lives in the companion and outlives each test
         * instance, which is why setUp clears it.
         */
        override fun load(request: AdapterLoadRequest, listener: LoadableListener) {
            loads += request.params["network"].toString()
            super.load(request, listener)
        }
    }

    /** An ad that fills but is no banner adapter. */
    class NotABannerAd : Loadable {
        /**
         * Fills at once, so the waterfall picks it, and the load fails only when a banner view is
         * wanted from it.
         */
        override fun load(request: AdapterLoadRequest, listener: LoadableListener) = listener.onLoaded()
        override fun destroy() {}
    }

    companion object {
        val loads = CopyOnWriteArrayList<String>()

        /** One server for the sandbox, whose SDK classes keep the first host they read. */
        val server: StandInAdServer by lazy {
            // Every network but Delta loads RecordingAd, so each of their loads lands in loads.
            val ad = RecordingAd::class.java.name
            StandInAdServer(
                StandInConfig(
                    networks = listOf(
                        Network("Alpha", AlphaNetwork::class.java.name, ad),
                        Network("Beta", BetaNetwork::class.java.name, ad),
                        Network("Gamma", GammaNetwork::class.java.name, ad),
                        Network("Delta", StandInNetwork::class.java.name, NotABannerAd::class.java.name),
                    ),
                    placements = listOf(
                        Placement("fill", "banner", listOf(Instance("Alpha", 3.3))),
                        Placement("order", "banner", listOf(Instance("Alpha", 3.0, Outcome.NO_FILL), Instance("Beta", 2.0), Instance("Gamma", 1.0))),
                        Placement("nofill", "banner", listOf(Instance("Alpha", 1.0, Outcome.NO_FILL))),
                        Placement("notbanner", "banner", listOf(Instance("Delta", 1.0))),
                        // An instance of an unknown network makes the stand-in server answer 500.
                        Placement("broken", "banner", listOf(Instance("Unknown", 1.0))),
                    ),
                ),
            ).start().also { System.setProperty("xmediator.host", it.url) }
        }
    }

    private val events = CopyOnWriteArrayList<String>()
    private val banners = mutableListOf<Banner>()
    private lateinit var activity: Activity

    @Before
    fun setUp() {
        // Touching the lazy server sets xmediator.host before initializeAndWait.
        server
        loads.clear()
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        initializeAndWait(activity)
    }

    @After
    fun tearDown() = banners.forEach { it.destroy() }

    /**
     * Every banner is kept so that tearDown destroys it even when a test fails.
     */
    private fun banner(placementId: String) = Banner.create(activity, placementId, Banner.Size.Phone).apply {
        banners += this
        setListener(object : Banner.Listener {
            override fun onLoaded(loadResult: LoadResult) { events += "loaded ${loadResult.networkName} ${loadResult.ecpm}" }
            override fun onFailedToLoad(loadError: LoadError, loadResult: LoadResult?) { events += "failed $loadError" }
            override fun onImpression(impressionData: ImpressionData) { events += "impression ${impressionData.networkName} ${impressionData.ecpm}" }
            override fun onClicked() { events += "clicked" }
        })
    }

    @Test
    fun loadedBannerIsShownCountsItsImpressionAndClick() {
        val banner = banner("fill")
        activity.requireViewById<ViewGroup>(android.R.id.content).addView(banner.getView())
        banner.load()
        // Two events: the load, and the impression, which needs the view attached above.
        waitFor { events.size >= 2 }
        assertEquals("the eCPM the server sent", listOf("loaded Alpha 3.3", "impression Alpha 3.3"), events)
        // The ad's view carries AD_TAG, which finds it inside the banner's view for the click.
        val adView = banner.getView().findViewWithTag<View>(StandInAd.AD_TAG)
        assertNotNull(adView)
        adView.performClick()
        assertEquals("clicked", events.last())
    }

    @Test
    fun createBeforeInitializeThrows() {
        // Clears the locator's static appKey by reflection to mimic an SDK that was never
        // initialized. finally restores it so later tests in this sandbox still see the
        // initialized SDK.
        val appKey = XMediatorLocator::class.java.getDeclaredField("appKey").apply { isAccessible = true }
        val key = appKey.get(null)
        appKey.set(null, null)
        try {
            assertThrows(IllegalStateException::class.java) { Banner.create(activity, "fill", Banner.Size.Phone) }
        } finally {
            appKey.set(null, key)
        }
    }

    @Test
    fun noFillIsReportedAndRetriedAfter10_20_40_60_60Seconds() {
        val banner = banner("nofill")
        banner.load()
        waitFor { events.size == 1 }
        // Each retry waits one of these delays. One millisecond short of it the state is still
        // NoFill; at it the banner is in Load, and the next failure arrives. The delays add up to
        // 190 s.
        listOf(10, 20, 40, 60, 60).forEachIndexed { i, seconds ->
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(seconds * 1000L - 1))
            assertEquals(BannerState.NoFill, banner.currentState.value)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1))
            assertEquals(BannerState.Load, banner.currentState.value)
            waitFor { events.size == i + 2 }
        }
        // One first failure plus five retries give six failures and six waterfall requests for
        // this placement.
        assertEquals(List(6) { "failed NoFill" }, events)
        assertEquals(6, server.received.count { it.path == "/xmediator/waterfall" && it.body.contains("\"nofill\"") })
    }

    @Test
    fun serverErrorFailsTheLoad() {
        // The Unknown network makes the server answer 500, which is reported as RequestFailed with
        // ServerError(500).
        banner("broken").load()
        waitFor { events.isNotEmpty() }
        assertEquals(listOf("failed ${LoadError.RequestFailed(HttpError.ServerError(500))}"), events)
    }

    @Test
    fun aFillThatIsNoBannerAdapterFailsTheLoad() {
        // Delta fills but its ad has no banner view, so the load fails with
        // Unexpected("null_view").
        banner("notbanner").load()
        waitFor { events.isNotEmpty() }
        assertEquals(listOf("failed ${LoadError.RequestFailed(HttpError.Unexpected("null_view"))}"), events)
    }

    @Test
    fun destroyedBannerRejectsDestroyLoadAndView() {
        val banner = banner("fill")
        // A second destroy is accepted silently. A load afterwards reports AlreadyUsed through the
        // listener, while getView throws.
        banner.destroy()
        banner.destroy()
        banner.load()
        assertEquals(listOf("failed AlreadyUsed"), events)
        assertThrows(IllegalStateException::class.java) { banner.getView() }
    }

    @Test
    fun waterfallLoadsInstancesInOrderAndFirstFillWins() {
        // Alpha, at eCPM 3.0, is tried first and has no fill. Beta fills and wins, so Gamma is
        // never loaded and only Beta's load is reported.
        banner("order").load()
        waitFor { events.isNotEmpty() }
        assertEquals(listOf("loaded Beta 2.0"), events)
        assertEquals(listOf("Alpha", "Beta"), loads)
    }
}
