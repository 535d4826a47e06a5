/*
 * Tests SDK initialization against a server whose network list each test sets. It covers the init
 * result, one result per enabled network, timeouts for networks that never answer, and how consent
 * is sent and saved. start builds an activity and calls XMediator.initialize, collecting both
 * callbacks in an InitRun that tests poll with waitFor. A second class runs in its own sandbox
 * against a closed port to check a failed init.
 */
package com.drabenex.xmediator.core.api

import android.app.Activity
import android.os.Looper
import com.drabenex.xmediator.core.api.entities.ConsentInformation
import com.drabenex.xmediator.core.api.entities.InitResult
import com.drabenex.xmediator.core.api.entities.InitSettings
import com.drabenex.xmediator.core.api.entities.MediationResult
import com.drabenex.xmediator.core.api.entities.NetworkInitResult
import com.drabenex.xmediator.core.domain.mediation.adapters.AdapterInitRequest
import com.drabenex.xmediator.core.domain.mediation.adapters.Initializable
import com.drabenex.xmediator.core.domain.mediation.adapters.InitializableListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.XMediatorToggles
import androidx.datastore.preferences.core.stringPreferencesKey
import com.google.gson.JsonParser
import com.xmediator.stubs.networks.AlphaNetwork
import com.xmediator.stubs.networks.BetaNetwork
import com.xmediator.stubs.networks.GammaNetwork
import com.xmediator.stubs.server.StandInAdServer
import com.xmediator.stubs.server.StandInConfig
import com.weldedor.android.xmediator.core.internal.settingsStore
import java.net.ServerSocket
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import com.xmediator.testing.waitFor

/** A network SDK that never answers its initialize call. */
class SilentNetwork : Initializable {
    /**
     * Never calls its listener, so only the init timeout can end the wait for it.
     */
    override fun initialize(request: AdapterInitRequest, listener: InitializableListener) = Unit
}

/** A network SDK that notes the consent it is initialized with. */
class ConsentNotingNetwork : Initializable {
    override fun initialize(request: AdapterInitRequest, listener: InitializableListener) {
        // consents is shared across instances, so the test can read what the SDK passed.
        consents += request.consentInformation
        listener.onInitialized()
    }

    companion object {
        val consents = CopyOnWriteArrayList<ConsentInformation?>()
    }
}

/**
 * Each field stays null until its callback fires, which is what the tests wait on.
 */
private class InitRun {
    var init: InitResult? = null
    var mediation: MediationResult? = null
}

private fun start(settings: InitSettings = InitSettings()): InitRun {
    val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    return InitRun().also { run ->
        XMediator.initialize(activity, "app-key", settings, { run.init = it }, { run.mediation = it })
    }
}

/**
 * The SDK's locator keeps its Retrofit (and so its host) for the whole sandbox: this class has its own
 * sandbox (instrumentedPackages) and one server.
 */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["tinit.sandbox.init"])
class XMediatorInitTest {

    private fun serve(timeoutMillis: Long, vararg networks: StandInConfig.Network) {
        // Replaces the running server's config for each test. The host property is set again each
        // time, though the SDK reads it only once per sandbox.
        server.config = StandInConfig(networks.toList(), emptyList(), networksInitTimeoutMillis = timeoutMillis)
        System.setProperty("xmediator.host", server.url)
    }

    @Test
    fun initSucceedsThenReportsEachNetwork() {
        // missing names a class that is absent from the classpath.
        serve(5_000, StandInConfig.Network("alpha", AlphaNetwork::class.java.name), StandInConfig.Network("missing", "com.example.NoSuchNetwork"))
        val run = start()

        waitFor { run.mediation != null }

        // The message shows the actual result if the check fails. Session ids from this server
        // start with s-.
        assertTrue(run.init.toString(), run.init is InitResult.Success && (run.init as InitResult.Success).sessionId.startsWith("s-"))
        // Results keep the order of the served networks, so alpha comes first.
        val (alpha, missing) = run.mediation!!.networks
        assertEquals(NetworkInitResult.Success("alpha"), alpha)
        assertEquals("missing", missing.name)
        // A class that cannot be found is reported as an Unexpected failure that names it.
        assertTrue(((missing as NetworkInitResult.Failure).error as AdapterLoadError.Unexpected).description.contains("com.example.NoSuchNetwork"))
    }

    @Test
    fun disabledNetworksAreSkippedAndEachNetworkHasItsOwnResult() {
        // 300 ms bounds each network's init. beta is disabled, gamma is set to fail and silent
        // never answers.
        serve(
            300,
            StandInConfig.Network("beta", BetaNetwork::class.java.name, enabled = false),
            StandInConfig.Network("gamma", GammaNetwork::class.java.name, initFails = true),
            StandInConfig.Network("silent", SilentNetwork::class.java.name),
        )
        val run = start(InitSettings(consentInformation = ConsentInformation(hasUserConsent = true)))

        // Well below the 10 s default: the response's networks_init_timeout_ms bounds the silent network.
        waitFor(timeoutMillis = 5_000) { run.mediation != null }

        // beta is absent because a disabled network gets no result at all, while the others keep
        // their served order.
        assertEquals(
            listOf(
                NetworkInitResult.Failure("gamma", AdapterLoadError.RequestFailed("STAND_IN_INIT_FAILED", "configured to fail")),
                NetworkInitResult.Failure("silent", AdapterLoadError.InitTimeout),
            ),
            run.mediation!!.networks,
        )
        // The consent of InitSettings is saved before the request is built.
        val body = JsonParser.parseString(server.receivedAt("/v1/init").last().body).asJsonObject
        // The last request at /v1/init belongs to this test, and its consent block carries
        // has_user_consent.
        assertEquals(true, body.getAsJsonObject("consent")["has_user_consent"]?.asBoolean)
    }

    @Test
    fun cleaningTheSavedIsChildDirectedKeepsItForThisSession() {
        // The toggle is global, so finally clears it for the other tests in this sandbox.
        XMediatorToggles.setToggles(setOf("xmediator_clean_saved_is_child_directed_enabled"))
        try {
            serve(5_000, StandInConfig.Network("noting", ConsentNotingNetwork::class.java.name))
            val consent = ConsentInformation(hasUserConsent = true, isChildDirected = true)
            val run = start(InitSettings(consentInformation = consent))
            waitFor { run.mediation != null }

            // The network still receives the full consent, child directed flag included.
            assertEquals(listOf(consent), ConsentNotingNetwork.consents)
            val saved = runBlocking { settingsStore(RuntimeEnvironment.getApplication()).data.first() }
            // Only the saved copy drops isChildDirected; the stored value is the JSON of the rest.
            assertEquals("""{"hasUserConsent":true}""", saved[stringPreferencesKey("consent_information")])
        } finally {
            XMediatorToggles.setToggles(emptySet())
        }
    }

    companion object {
        /**
         * One server per class, started on first use with an empty config that serve replaces.
         */
        private val server by lazy { StandInAdServer(StandInConfig(emptyList(), emptyList())).start() }

        @JvmStatic
        @AfterClass
        fun stopServer() = server.stop()
    }
}

/** In a sandbox of its own, so the SDK's host is the closed port. */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["tinit.sandbox.initfail"])
class XMediatorInitFailureTest {
    @Test
    fun unreachableServerFailsInitAndNeverReportsMediation() {
        // Binding port 0 takes a free port, and use closes the socket, so nothing listens there.
        val closedPort = ServerSocket(0).use { it.localPort }
        System.setProperty("xmediator.host", "http://127.0.0.1:$closedPort/")
        val run = start()

        waitFor { run.init != null }
        // Running what is left on the main looper lets any late mediation callback arrive before
        // the test asserts it never came.
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(InitResult.Error.RequestFailed, run.init)
        assertNull(run.mediation)
    }
}
