/*
 * Checks banner auto refresh against a server whose only placement asks for a refresh every N
 * seconds, moving time forward with Robolectric's paused main looper. setUp starts the shared
 * server, initializes the SDK in a fresh activity and records each loaded network or failure in
 * loaded. Each test first loads the banner while it sits in the activity's content view, then
 * advances the clock in measured steps.
 */
package com.drabenex.xmediator.core.api

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.LoadError
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.weldedor.android.xmediator.core.internal.BannerState
import com.xmediator.stubs.networks.AlphaNetwork
import com.xmediator.stubs.networks.StandInAd
import com.xmediator.stubs.server.StandInAdServer
import com.xmediator.stubs.server.StandInConfig
import com.xmediator.stubs.server.StandInConfig.Instance
import com.xmediator.stubs.server.StandInConfig.Network
import com.xmediator.stubs.server.StandInConfig.Placement
import com.xmediator.testing.initializeAndWait
import com.xmediator.testing.waitFor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList

/** Auto refresh: the waterfall's auto_refresh (N s) counts only while the banner is shown and its activity resumed. */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["tref.own.sandbox"])
class BannerRefreshTest {
    companion object {
        const val N = 30L

        /**
         * Started lazily once per class and sandbox. Setting xmediator.host here, before any SDK
         * init, points the SDK at this server.
         */
        val server: StandInAdServer by lazy {
            StandInAdServer(
                StandInConfig(
                    networks = listOf(Network("Alpha", AlphaNetwork::class.java.name)),
                    placements = listOf(Placement("refresh", "banner", listOf(Instance("Alpha", 1.0)), autoRefreshSeconds = N)),
                ),
            ).start().also { System.setProperty("xmediator.host", it.url) }
        }
    }

    private val loaded = CopyOnWriteArrayList<String>()
    private lateinit var controller: ActivityController<Activity>
    private lateinit var banner: Banner

    @Before
    fun setUp() {
        // Touches the lazy server so the host property exists before initializeAndWait runs.
        server
        controller = Robolectric.buildActivity(Activity::class.java).setup()
        initializeAndWait(controller.get())
        banner = Banner.create(controller.get(), "refresh", Banner.Size.Phone)
        banner.setListener(object : Banner.Listener {
            override fun onLoaded(loadResult: LoadResult) { loaded += loadResult.networkName }
            override fun onFailedToLoad(loadError: LoadError, loadResult: LoadResult?) { loaded += "failed $loadError" }
            override fun onImpression(impressionData: ImpressionData) {}
            override fun onClicked() {}
        })
    }

    @After
    fun tearDown() = banner.destroy()

    private val content get() = controller.get().requireViewById<ViewGroup>(android.R.id.content)
    private fun adView() = banner.getView().findViewWithTag<View>(StandInAd.AD_TAG)
    private fun idle(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
    /**
     * Counts only the waterfall requests of this placement, found by its quoted id in the body.
     */
    private fun waterfallRequests() = server.received.count { it.path == "/xmediator/waterfall" && it.body.contains("\"refresh\"") }

    private fun loadShown() {
        // Attaching before load makes the banner shown from its first fill, so its refresh time
        // starts at once.
        content.addView(banner.getView())
        banner.load()
        waitFor("the first load") { loaded.size == 1 }
    }

    @Test
    fun afterNSecondsShownANewWaterfallAdReplacesTheShownOne() {
        loadShown()
        val requests = waterfallRequests()
        val first = adView()
        // One millisecond short of N seconds, the banner must still show its first fill.
        idle(N * 1000 - 1)
        assertEquals(BannerState.Fill, banner.currentState.value)
        // The last millisecond triggers the refresh: one more waterfall request, a second Alpha
        // load and a different ad view.
        idle(1)
        waitFor("the refreshed ad") { loaded.size == 2 }
        assertEquals(listOf("Alpha", "Alpha"), loaded)
        assertEquals(requests + 1, waterfallRequests())
        assertNotSame(first, adView())
    }

    @Test
    fun timeCountsOnlyWhileTheViewIsAttachedAndTheActivityResumed() {
        loadShown()
        // Time trace: 10 s attached, then 90 s detached, which must not count.
        idle(10_000)
        content.removeView(banner.getView())
        idle(3 * N * 1000)
        // Re-attached: 10 s more counts, 20 s so far.
        content.addView(banner.getView())
        idle(10_000)
        // Paused: another 90 s that must not count, so the banner still shows its fill.
        controller.pause()
        idle(3 * N * 1000)
        assertEquals(BannerState.Fill, banner.currentState.value)
        controller.resume()
        // After resume, 9 999 ms brings the counted time to 29.999 s, just short of N.
        idle(N * 1000 - 20_000 - 1)
        assertEquals(BannerState.Fill, banner.currentState.value)
        // The final millisecond reaches 30 s, and the banner moves to Load before the new fill
        // arrives.
        idle(1)
        assertEquals(BannerState.Load, banner.currentState.value)
        waitFor("the refreshed ad") { loaded.size == 2 }
    }
}
