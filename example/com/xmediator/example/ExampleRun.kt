/*
 * Starts a local ad server from config and points the SDK at it through xmediator.host. It then
 * steps the main looper through init, ad loads, a banner click and a simulated shake, and prints
 * every request the server got. Each stage is gated by waitFor on lines the activity records, and
 * the asserts check which network filled each placement.
 */
package com.xmediator.example

import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Looper
import com.google.gson.JsonParser
import com.xmediator.stubs.networks.AlphaNetwork
import com.xmediator.stubs.networks.BetaNetwork
import com.xmediator.stubs.networks.GammaNetwork
import com.xmediator.stubs.server.StandInAdServer
import com.xmediator.stubs.server.StandInConfig
import com.xmediator.stubs.server.StandInConfig.Instance
import com.xmediator.stubs.server.StandInConfig.Network
import com.xmediator.stubs.server.StandInConfig.Outcome
import com.xmediator.stubs.server.StandInConfig.Placement
import com.xmediator.stubs.tools.OpenedTools
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration

/**
 * Runs ExampleActivity under Robolectric against the stand-in ad server and prints what happened:
 * `mvn -q test -Dtest=ExampleRun -Dsurefire.failIfNoSpecifiedTests=false`.
 */
@RunWith(RobolectricTestRunner::class)
class ExampleRun {
    /**
     * Alpha has no fill for the Banner; Beta's app bid (2.5) beats its configured eCPM and fills it;
     * Gamma fails to initialize. The BannerAds placement is filled by Alpha. The device is a test device.
     */
    private val config = StandInConfig(
        networks = listOf(
            Network("Alpha", AlphaNetwork::class.java.name),
            Network("Beta", BetaNetwork::class.java.name, bid = 2.5),
            Network("Gamma", GammaNetwork::class.java.name, initFails = true),
        ),
        placements = listOf(
            Placement(ExampleActivity.BANNER_PLACEMENT, "banner", listOf(Instance("Alpha", 3.0, Outcome.NO_FILL), Instance("Beta", 1.5))),
            Placement(ExampleActivity.BANNER_ADS_PLACEMENT, "banner", listOf(Instance("Alpha", 2.0))),
        ),
        testDevice = true,
    )

    @Test
    fun run() {
        val server = StandInAdServer(config).start()
        // Set before the activity is built, because HostSupplier.getHost throws
        // IllegalStateException while the property is unset.
        System.setProperty("xmediator.host", server.url)
        try {
            println("== Example app against the stand-in ad server at ${server.url}")
            val sensors = shadowOf(RuntimeEnvironment.getApplication().getSystemService(SensorManager::class.java))
            // Added to the shadow SensorManager before the activity exists; the shake below is
            // sent through this same sensor.
            val accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER).also { sensors.addSensor(it) }
            val activity = Robolectric.buildActivity(ExampleActivity::class.java).setup().get()
            val callbacks = activity.callbacks
            // The activity prints one onMediation line per network, failures included, so with
            // this config the wait ends at three lines, Gamma's failure among them.
            waitFor("init and network results") { callbacks.count { it.startsWith("XMediator onMediation") } == config.networks.size }
            waitFor("the Banner's impression and the BannerAds load") {
                callbacks.any { it.startsWith("Banner onImpression") } && callbacks.any { it.startsWith("BannerAds onLoaded") }
            }
            activity.clickBanner()
            // The click counts once the server has received a request on the click event path.
            waitFor("the click event") { server.receivedAt("/xmediator/event/Click").isNotEmpty() }
            println("== The user shakes the device")
            ShadowSystemClock.advanceBy(Duration.ofSeconds(2))
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, floatArrayOf(0f, 0f, 3 * SensorManager.GRAVITY_EARTH)).build())
            // Called straight after the event, without waitFor, so it taps only if the settings
            // screen is already the content view's last child.
            activity.tapNetworkTools()

            println("== Network tools opened: ${OpenedTools.opened}")
            println("== The stand-in ad server received:")
            server.received.forEach { println("  ${it.path} ${summary(it.body)}") }

            assertTrue(callbacks.any { it.startsWith("XMediator onInit: Success") })
            // Alpha has no fill here, so Beta fills the banner; the click line names Beta too,
            // because it reuses the network recorded at load.
            assertTrue(callbacks.any { it.startsWith("Banner onLoaded: network=Beta") })
            assertTrue(callbacks.any { it.startsWith("Banner onClicked: network=Beta") })
            assertTrue(callbacks.any { it.startsWith("BannerAds onLoaded: ${ExampleActivity.BANNER_ADS_PLACEMENT} network=Alpha") })
            assertTrue(OpenedTools.opened.isNotEmpty())
        } finally {
            // Runs even when an assert fails, so the server stops and later tests in this JVM do
            // not inherit the host.
            server.stop()
            System.clearProperty("xmediator.host")
        }
    }

    /** Runs the main looper until [done], for at most 30 s. */
    private fun waitFor(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        // A timeout only prints and returns; failing the test is left to the asserts that follow.
        while (!done()) {
            if (System.currentTimeMillis() > end) {
                println("== Timed out waiting for $what")
                return
            }
            // Idling runs whatever is queued on the main looper, and the sleep gives other threads
            // time to post more before done is checked again.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The request's placement, ad type, network and ecpm, when its body has them. */
    private fun summary(body: String): String {
        val json = runCatching { JsonParser.parseString(body).asJsonObject }.getOrNull() ?: return "(${body.length} bytes)"
        // Values print in JSON form, so {"placement_id":"banner-home","ecpm":2.0} gives
        // placement_id="banner-home" ecpm=2.0; a body that does not parse, or that has none of the
        // keys, falls back to the length.
        return listOf("placement_id", "ad_type", "network", "ecpm").mapNotNull { key -> json[key]?.let { "$key=$it" } }
            .joinToString(" ").ifEmpty { "(${body.length} bytes)" }
    }
}
