/*
 * Checks the developer settings panel that a shake opens on a test device. A shadow accelerometer
 * is registered with the activity's sensor manager and driven by shake, which advances the clock
 * before each jolt; initialization runs against a local server marked as a test device. A shake
 * without the debugging_suite_developer_settings toggle must add no panel, a second with it adds
 * one. The panel's texts, each network tool launcher and its Back item are then checked by walking
 * its TextViews and clicking items as a user would.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.debug

import android.app.Activity
import android.hardware.Sensor
import android.hardware.SensorManager
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.xmediator.stubs.server.StandInAdServer
import com.xmediator.stubs.server.StandInConfig
import com.xmediator.stubs.tools.OpenedTools
import com.xmediator.testing.initializeAndWait
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor
import org.robolectric.shadows.ShadowSystemClock

/** Its own sandbox (the locator, with the server it reads once, is per sandbox). */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["tdbg.sandbox.devsettings"])
class DeveloperSettingsScreenTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    /**
     * A getter, so it reads the current content view each time.
     */
    private val content: ViewGroup get() = activity.findViewById<ViewGroup>(android.R.id.content)!!
    private val sensorManager = shadowOf(activity.getSystemService(SensorManager::class.java))
    /**
     * Registered when the instance is built, before the SDK initializes, so shake detection has an
     * accelerometer to listen to.
     */
    private val accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER).also { sensorManager.addSensor(it) }

    @Test
    fun aShakeOnATestDeviceShowsPanelOpensEachNetworkToolAndClosesOnBack() {
        val server = StandInAdServer(StandInConfig(networks = emptyList(), placements = emptyList(), testDevice = true)).start()
        System.setProperty("xmediator.host", server.url)
        try {
            initializeAndWait(activity)
            shake()
            assertTrue("without debugging_suite_developer_settings a shake opens nothing", content.children().none { it is DeveloperSettingsScreen })
            XMediatorToggles.setToggles(setOf("debugging_suite_developer_settings"))
            shake()
        } finally {
            XMediatorToggles.setToggles(emptySet())
            server.stop()
            System.clearProperty("xmediator.host")
        }
        // The panel is added on top of the content, so it is the last child.
        val panel = content.getChildAt(content.childCount - 1)
        assertTrue(panel is DeveloperSettingsScreen)
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, panel.layoutParams.height)
        val texts = textViews(panel).map { it.text.toString() }
        assertTrue(texts.toString(), texts.containsAll(listOf(
            "Back", "Developer Settings 🐛", "Network's SDK Tools", "X3M Tools", "X3M Simplified API",
            "Dump JNI", "Is ready any Interstitial?", "Show any Interstitial", "Show any Rewarded",
        )))

        // Each launcher reaches its network's tool by reflection, with the stand-in's exact signature.
        mapOf(
            "Open Google's AdInspector" to "Google AdInspector",
            "Open Max's Mediation Debugger" to "Max Mediation Debugger",
            "Open Max's Creative Debugger" to "Max Creative Debugger",
            "Open Fairbid Test suite" to "FairBid Test Suite",
            "Open Yandex Debug Panel" to "Yandex Debug Panel",
        ).forEach { (item, tool) ->
            OpenedTools.opened.clear()
            click(panel, item)
            // The item title is the failure message; OpenedTools.opened is cleared before every
            // item, so exactly one tool must be recorded per click.
            assertEquals(item, listOf(tool), OpenedTools.opened)
        }

        click(panel, "Back")
        // Back detaches the panel, so neither it nor its title remains in the content.
        assertNull(panel.parent)
        assertTrue(textViews(content).none { it.text == "Developer Settings 🐛" })
    }

    /** A 3 g jolt of the accelerometer, more than a second after the last one. */
    private fun shake() {
        // Two seconds of clock per call, so consecutive shakes in one test never fall within a
        // second of each other.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2))
        // Only the z axis moves: 3 × 9.80665, about 29.4 m/s², with x and y at zero.
        sensorManager.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, floatArrayOf(0f, 0f, 3 * SensorManager.GRAVITY_EARTH)).build())
    }

    /**
     * Direct children only, unlike textViews, which recurses.
     */
    private fun ViewGroup.children() = (0 until childCount).map { getChildAt(it) }

    private fun click(panel: View, text: String) {
        val item = textViews(panel).first { it.text == text }
        // An item is a clickable row holding its title and subtitle; the toolbar's "Back" is clickable itself.
        (if (item.hasOnClickListeners()) item else item.parent as View).performClick()
    }

    /**
     * Depth-first, so TextViews come in layout order and click takes the first match.
     */
    private fun textViews(view: View): List<TextView> = when (view) {
        is TextView -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { textViews(view.getChildAt(it)) }
        else -> emptyList()
    }
}
