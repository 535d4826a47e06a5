/*
 * Checks what the SDK reports to its server: banner ad events, the event viewer on and off a test
 * device, crash reports and remote log lines. One server in the companion starts lazily on first
 * use and puts its url in xmediator.host; each start then swaps the server's configuration and
 * initializes a new activity. sent and viewer read back the requests the server recorded and the
 * event viewer's list. tearDown restores the uncaught-exception handler captured when the instance
 * was built and clears the toggles, since the crash test installs its own handler.
 */
package com.weldedor.android.xmediator.core.internal

import android.app.Activity
import android.view.ViewGroup
import com.drabenex.xmediator.core.api.Banner
import com.drabenex.xmediator.core.api.XMediator
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.ViewerEvent
import com.xmediator.stubs.networks.AlphaNetwork
import com.xmediator.stubs.server.StandInAdServer
import com.xmediator.stubs.server.StandInConfig
import com.xmediator.stubs.server.StandInConfig.Instance
import com.xmediator.stubs.server.StandInConfig.Network
import com.xmediator.stubs.server.StandInConfig.Placement
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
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
@Config(instrumentedPackages = ["tev.events"])
class EventReportingTest {
    companion object {
        /**
         * Two banner placements served by Alpha at eCPM 1.1 and 1.5; tests vary only testDevice or
         * logConfig through copy.
         */
        val base = StandInConfig(
            networks = listOf(Network("Alpha", AlphaNetwork::class.java.name)),
            placements = listOf(Placement("ev", "banner", listOf(Instance("Alpha", 1.1))), Placement("plain", "banner", listOf(Instance("Alpha", 1.5)))),
        )
        /**
         * Started and set as the host once per sandbox, on the first start.
         */
        val server: StandInAdServer by lazy { StandInAdServer(base).start().also { System.setProperty("xmediator.host", it.url) } }
    }

    private val defaultHandler = Thread.getDefaultUncaughtExceptionHandler()
    private lateinit var activity: Activity

    @After
    fun tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(defaultHandler)
        XMediatorToggles.setToggles(emptySet())
    }

    /** An app start: XMediator.initialize against the stand-in server answering [config]. */
    private fun start(config: StandInConfig = base) {
        // Set before initializing, so this start's initialization is answered with config.
        server.config = config
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        initializeAndWait(activity)
    }

    /**
     * The banner view is attached to the content before load is called.
     */
    private fun showBanner(placementId: String) = Banner.create(activity, placementId, Banner.Size.Phone).apply {
        activity.requireViewById<ViewGroup>(android.R.id.content).addView(getView())
        load()
    }

    /**
     * Parses each event of this type and returns the first for placementId, or null while none has
     * arrived.
     */
    private fun sent(type: String, placementId: String): JsonObject? = server.receivedAt("/xmediator/event/$type")
        .map { JsonParser.parseString(it.body).asJsonObject }.firstOrNull { it["placement_id"].asString == placementId }

    /** The viewer's events of [placementId] (ViewerEvent.placementId is the ad object's id). */
    private fun viewer(placementId: String) =
        XMediatorLocator.createEventViewerViewModel().events().filter { it.payload.values["Placement"] == placementId }

    @Test
    fun bannerLoadSendsItsEventsAndTheViewerShowsThemOnATestDevice() {
        start(base.copy(testDevice = true))
        showBanner("ev")
        // The four viewer events are Created, Loading, MatchedRequest and Impression.
        waitFor { sent("MatchedRequest", "ev") != null && sent("Impression", "ev") != null && viewer("ev").size >= 4 }
        val impression = sent("Impression", "ev")!!
        assertEquals("banner", impression["ad_type"].asString)
        assertEquals("Alpha", impression["network"].asString)
        // The "ev" instance's eCPM, 1.1, compared with no tolerance.
        assertEquals(1.1, impression["ecpm"].asDouble, 0.0)
        // The matched request and the impression belong to one ad lifecycle.
        assertEquals(sent("MatchedRequest", "ev")!!["lifecycle_id"], impression["lifecycle_id"])
        assertTrue(impression.getAsJsonObject("metadata").has("ad_load_duration"))
        assertEquals("app-key", impression.getAsJsonObject("app")["appKey"].asString)
        val types = viewer("ev").map { it.type }
        assertEquals(setOf(ViewerEvent.Type.Created, ViewerEvent.Type.Loading, ViewerEvent.Type.MatchedRequest, ViewerEvent.Type.Impression), types.toSet())
        // The viewer lists newest first, so Created, the earliest event, comes last.
        assertEquals(ViewerEvent.Type.Created, types.last())
    }

    @Test
    fun viewerKeepsNothingOffATestDevice() {
        // base has no testDevice, so the viewer keeps nothing even though the impression is still
        // sent.
        start()
        showBanner("plain")
        waitFor { sent("Impression", "plain") != null }
        assertEquals(emptyList<ViewerEvent>(), viewer("plain"))
    }

    @Test
    fun sdkCrashIsStoredPassedOnAndSentAtTheNextStart() {
        // A thread-safe list, since the handler runs on the crashing threads.
        val passedOn = CopyOnWriteArrayList<String?>()
        // Acts as the app's own handler, which must receive every crash.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> passedOn += e.message }
        start()
        // After a second initialize each crash is still passed on exactly once.
        start() // the app initializes again
        crashOnThread("com.example.app.Main", "app crash")
        // Only this crash, whose top frame is in the SDK's package, is stored; the app crash above
        // is only passed on.
        crashOnThread("com.weldedor.android.xmediator.core.internal.Foo", "boom")
        assertEquals(listOf("app crash", "boom"), passedOn)
        assertEquals(listOf("boom"), XMediatorLocator.errorReportStore.getAll().map { it.exceptionType })
        // A stored crash is not sent at once.
        assertTrue(server.receivedAt("/xmediator/error").isEmpty())
        start()
        // The next start sends the stored report and then empties the store.
        waitFor { server.receivedAt("/xmediator/error").isNotEmpty() && XMediatorLocator.errorReportStore.getAll().isEmpty() }
        val reports = server.receivedAt("/xmediator/error").map { JsonParser.parseString(it.body).asJsonObject }
        assertEquals(1, reports.size)
        val report = reports[0].getAsJsonObject("report")
        assertEquals("crash", report["type"].asString)
        assertEquals("boom", report["exception_type"].asString)
        // The trigger is the top frame's class and method joined by a dot.
        assertEquals("com.weldedor.android.xmediator.core.internal.Foo.bar", report["crash_trigger"].asString)
        assertEquals("app-key", reports[0].getAsJsonObject("app")["appKey"].asString)
    }

    /** A thread that dies of an uncaught exception thrown at a frame in [frameClass]. */
    private fun crashOnThread(frameClass: String, message: String) = Thread {
        // A fixed one-frame stack trace makes that frame's class decide whether the crash counts
        // as the SDK's.
        throw IllegalStateException(message).apply { stackTrace = arrayOf(StackTraceElement(frameClass, "bar", "Foo.kt", 12)) }
    }.run {
        start()
        // join returns after the handler has run, so the assertions see its effects.
        join()
    }

    /** Own sandbox (other dummy package): once a start without the toggle registered the remote appender, it stays for the process. */
    @Test
    @Config(instrumentedPackages = ["tev.logs"])
    fun logLinesAtTheConfiguredLevelReachTheLogsEndpointUnlessDisabled() {
        // At WARN, INFO lines are dropped and warnings are sent.
        val withLogs = base.copy(logConfig = mapOf("token" to "tok", "level" to "WARN"))
        XMediatorToggles.setToggles(setOf("xmediator_remote_logging_disabled"))
        // With the toggle on, this start registers no remote appender, so the next warning is not
        // sent.
        start(withLogs)
        XMediatorLogger.warning(Category.initialization) { "tev while disabled" }
        XMediatorToggles.setToggles(emptySet())
        // Without the toggle, this start registers the appender.
        start(withLogs)
        XMediatorLogger.info(Category.initialization) { "tev below level" }
        XMediatorLogger.warning(Category.initialization) { "tev warn" }
        waitFor { server.receivedAt("/v1/logs").any { "tev warn" in it.body } }
        val logs = server.receivedAt("/v1/logs").joinToString("\n") { it.body }
        // A line is a UTC timestamp to milliseconds, the level, the category in brackets, the
        // message, then app key and bundle id.
        assertTrue(logs, Regex("""\d{4}-\d\d-\d\dT\d\d:\d\d:\d\d\.\d{3}Z WARN \[INITIALIZATION] tev warn app_key=app-key bundle_id=\S+""").containsMatchIn(logs))
        assertFalse(logs, "tev while disabled" in logs || "tev below level" in logs)
    }
}
