/*
 * Exercises the waterfall loader and its caches against one lazily started server whose two
 * networks both create TrackedAd, so every loaded ad is recorded in ads in load order and its
 * destruction is visible. Each test builds loaders through the locator, runs loadPlacement on a
 * background coroutine, takes the AdRepository of a fill and asks it for an ad with
 * fetchFromCache. The ad_repository toggle switches between one cache shared by a format's loaders
 * and a cache per loader; tearDown clears the toggles. The last test builds an AdCache by hand to
 * check when a cached configuration is offered.
 */
package com.weldedor.android.xmediator.core.internal

import android.app.Activity
import com.drabenex.xmediator.core.api.Banner
import com.drabenex.xmediator.core.api.entities.CustomProperties
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.mediation.adapters.AdapterLoadRequest
import com.drabenex.xmediator.core.domain.mediation.adapters.Loadable
import com.drabenex.xmediator.core.domain.mediation.adapters.LoadableListener
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.google.gson.JsonParser
import com.xmediator.stubs.networks.AlphaNetwork
import com.xmediator.stubs.networks.BetaNetwork
import com.xmediator.stubs.networks.StandInAd
import com.xmediator.stubs.server.StandInAdServer
import com.xmediator.stubs.server.StandInConfig
import com.xmediator.stubs.server.StandInConfig.Instance
import com.xmediator.stubs.server.StandInConfig.Network
import com.xmediator.stubs.server.StandInConfig.Outcome
import com.xmediator.stubs.server.StandInConfig.Placement
import com.xmediator.testing.initializeAndWait
import com.xmediator.testing.waitFor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.lang.ref.WeakReference
import java.util.concurrent.CopyOnWriteArrayList

/** Waterfall rules under Banner/fullscreen: next phase, the ad caches and their toggle, ready checks. */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["twf.waterfall.rules"])
class WaterfallRulesTest {
    /** The stand-in ad, kept in creation order; [stale] makes a loaded fullscreen ad not ready. */
    class TrackedAd : StandInAd() {
        /**
         * Set by a test to make a loaded ad report not ready.
         */
        var stale = false
        /**
         * Set by destroy, so tests see which ads a cache dropped.
         */
        var destroyed = false
        override val isReady: Boolean get() = super.isReady && !stale
        override fun load(request: AdapterLoadRequest, listener: LoadableListener) {
            // Recorded as its load begins, so ads keeps load order.
            ads += this
            super.load(request, listener)
        }
        override fun destroy() {
            destroyed = true
            super.destroy()
        }
    }

    companion object {
        /**
         * Shared by all tests; tests that index it clear it first.
         */
        val ads = CopyOnWriteArrayList<TrackedAd>()
        val server: StandInAdServer by lazy {
            // Both networks create this class, so every ad is tracked.
            val ad = TrackedAd::class.java.name
            // A placement filled by Alpha alone at ecpm.
            fun fill(id: String, ecpm: Double, type: String = "banner") = Placement(id, type, listOf(Instance("Alpha", ecpm)))
            StandInAdServer(
                StandInConfig(
                    networks = listOf(Network("Alpha", AlphaNetwork::class.java.name, ad), Network("Beta", BetaNetwork::class.java.name, ad)),
                    placements = listOf(
                        Placement("pb-main-nofill", "banner", listOf(Instance("Alpha", 2.0, Outcome.NO_FILL)), postbid = listOf(Instance("Beta", 1.0))),
                        Placement("pb-postbid-nofill", "banner", listOf(Instance("Alpha", 2.0)), postbid = listOf(Instance("Beta", 1.0, Outcome.NO_FILL))),
                        fill("e1", 1.0), fill("e2", 2.0), fill("e3", 3.0), fill("e4", 4.0), fill("int", 1.0, "interstitial"),
                    ),
                ),
            ).start().also { System.setProperty("xmediator.host", it.url) }
        }
    }

    private lateinit var activity: Activity

    @Before
    fun setUp() {
        // Touching the lazy server starts it and sets the host before the first initialize.
        server
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        initializeAndWait(activity)
    }

    @After
    fun tearDown() = XMediatorToggles.setToggles(emptySet())

    /**
     * Drops every callback; the tests read the repository instead.
     */
    private val ignore = object : AdLoadListener {
        override fun onLoadResultReceived(loadResult: LoadResult) {}
        override fun onRequestMatched(event: AdEventSource.AdEvent?, lastLoadResult: LoadResult) {}
        override fun trackFailedRequest(lifecycleId: String?, error: AdError.AdErrorDetail) {}
    }

    /** The loader the locator builds for [placementId] (a new one per call, as per ad object). */
    private fun loader(placementId: String, size: Banner.Size? = Banner.Size.Phone) = XMediatorLocator.createWaterfallLoader(
        placementId, if (size == null) AdType.INTERSTITIAL else AdType.BANNER, "u-$placementId", false, false,
        WeakReference(activity), size, ignore,
    )

    /** Runs one load of [loader] off the main thread, the main looper running meanwhile. */
    @OptIn(DelicateCoroutinesApi::class, ExperimentalCoroutinesApi::class)
    private fun load(loader: WaterfallLoader): AdRepository {
        // loadPlacement runs on Dispatchers.Default while waitFor polls for completion.
        val done = GlobalScope.async(Dispatchers.Default) { loader.loadPlacement(null, LoadOptions(emptyList(), emptyList()), CustomProperties()) }
        waitFor("the load") { done.isCompleted }
        val result = done.getCompleted()
        // Anything but a success fails the test, with the result in the message.
        return (result as? Either.Success)?.value ?: throw AssertionError("no fill: $result")
    }

    /**
     * Fetches first, then names the network from loadResult's matched source.
     */
    private fun AdRepository.shownNetwork() = fetchFromCache().let { loadResult.matchedSource?.instance?.name }

    @Test
    fun nextPhaseFillWinsOverAMainNoFillAndAPostbidNoFillKeepsTheMainFill() {
        assertEquals("Beta", load(loader("pb-main-nofill")).shownNetwork())
        // Exactly one next-phase request names this placement, and its ad opportunity is postbid.
        val nextPhase = server.receivedAt("/xmediator/waterfall/next-phase").map { JsonParser.parseString(it.body).asJsonObject }
            .single { it["placement_id"].asString == "pb-main-nofill" }
        assertEquals("postbid", nextPhase.getAsJsonObject("ad_opportunity")["name"].asString)
        assertEquals("Alpha", load(loader("pb-postbid-nofill")).shownNetwork())
    }

    @Test
    fun withAdRepositoryLoadersOfAFormatShareOneCacheOtherwiseEachKeepsItsOwn() {
        XMediatorToggles.setToggles(setOf("ad_repository"))
        load(loader("e2", Banner.Size.Mrec))
        val second = load(loader("e1", Banner.Size.Mrec))
        // With the shared cache, the e1 loader gets the 2.0 ad loaded for e2, ahead of its own
        // 1.0.
        assertEquals("the better ad of the first loader", 2.0f, second.fetchFromCache().let { second.loadResult.matchedSource?.instance?.ecpm })
        XMediatorToggles.setToggles(emptySet())
        // Toggle off: each loader fetches only from its own cache.
        load(loader("e2", Banner.Size.Mrec))
        val own = load(loader("e1", Banner.Size.Mrec))
        assertEquals("its own ad", 1.0f, own.fetchFromCache().let { own.loadResult.matchedSource?.instance?.ecpm })
    }

    @Test
    fun sharedCacheHandsOutTheBestAdOnceAndDestroysTheOverflowBeyondThree() {
        XMediatorToggles.setToggles(setOf("ad_repository"))
        ads.clear()
        // Loaded in the order 2, 1, 4, 3: only a value-ranked cache drops the 1.0 ad.
        val repositories = listOf("e2", "e1", "e4", "e3").map { load(loader(it, Banner.Size.Tablet)) }
        assertEquals(listOf(false, true, false, false), ads.map { it.destroyed })
        // The same repository hands out the 4.0 ad, then the 3.0 ad, each once.
        assertSame(ads[2], repositories[1].fetchFromCache())
        assertSame(ads[3], repositories[1].fetchFromCache())
    }

    @Test
    fun fetchSkipsAndDestroysANotReadyInterstitial() {
        ads.clear()
        val loader = loader("int", null)
        // Two loads through one loader put two ads in its cache; the second repository is read.
        load(loader)
        val repository = load(loader)
        ads[0].stale = true
        // The stale first ad is passed over and destroyed; the second is handed out still alive.
        assertSame(ads[1], repository.fetchFromCache())
        assertTrue(ads[0].destroyed)
        assertFalse(ads[1].destroyed)
    }

    @Test
    fun cachedConfigurationIsOfferedOnATieButNotAgainstAStrictlyBetterInstance() {
        // A server-bidding or waterfall-result configuration for Alpha at the given eCPM.
        fun config(id: String, ecpm: Float, source: InstanceSource) = ConfigurationWrapper(
            WaterfallAdapterConfiguration(id, "Alpha", "c", emptyMap(), ecpm, Timeout(1000), 0, null, AdMode.SERVER_BIDDING, null, 0),
            InstanceSourceInfo("wf", "p", "p", source),
        ).asInstanceValue()
        val cache = AdCache(ValueCache("a"), ValueCache("c"), 3)
        cache.addConfigurations(arrayListOf(config("bid", 2f, InstanceSource.SERVER_BIDDING), config("wf", 5f, InstanceSource.WATERFALL_RESULT)))
        // 2.5 is strictly better than the cached 2.0 bid, so nothing is offered.
        assertNull(cache.offerConfiguration(CacheableValue(2.5f, 0)))
        // A value equal to 2.0 ties, so the cached bid configuration is offered.
        assertEquals("bid", cache.offerConfiguration(CacheableValue(2f, 0))?.resolutionInfo?.configuration?.id)
        assertNull("taken, and waterfall results are never cached", cache.offerConfiguration(CacheableValue(0f, 9)))
    }
}
