/*
 * Turns accelerometer readings into a debug gesture. start stores the activity and registers this
 * object as the sensor listener. onSensorChanged converts each reading to g and drops readings
 * below the threshold or within a second of the last shake. It then logs and, with the toggle on,
 * opens the developer settings screen on the activity if that activity is still live. The activity
 * field and the last shake time are the state both paths share.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure

import android.app.Activity
import android.app.Application
import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.SystemClock
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.debuggingsuite.debug.DeveloperSettingsScreen
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.GestureDetector
import java.lang.ref.WeakReference
import kotlin.math.sqrt

/**
 * Listens to the accelerometer and logs a single shake stronger than SHAKE_THRESHOLD_G while the
 * activity is alive; with the debugging_suite_developer_settings toggle, the shake also shows the
 * developer settings screen on it. Events arrive on the main looper, as no handler is given when
 * registering.
 */
internal class OneShakeDetector(private val application: Application) : GestureDetector, SensorEventListener {

    /**
     * Replaced by each start and held weakly, so the detector does not keep the activity alive.
     */
    private var activity: WeakReference<Activity> = WeakReference(null)
    /**
     * Time of the last accepted shake on the elapsedRealtime clock, which counts from boot, so
     * starting at zero lets the first shake pass.
     */
    private var lastShakeMillis = 0L

    override fun start(activity: WeakReference<Activity>) {
        this.activity = activity
        // Without a sensor service or an accelerometer, start only records the activity and no
        // readings ever arrive.
        val sensorManager = application.getSystemService(Context.SENSOR_SERVICE) as? SensorManager ?: return
        val accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) ?: return
        // A later start only swaps the activity; the listener stays registered once.
        sensorManager.unregisterListener(this)
        sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI)
    }

    override fun onSensorChanged(event: SensorEvent) {
        // Each axis is divided by standard gravity, so a device at rest reads about 1 g in total.
        // Destructuring takes the first three values, which are x, y and z for TYPE_ACCELEROMETER.
        val (x, y, z) = event.values.map { it / SensorManager.GRAVITY_EARTH }
        // Example: readings of 20, 15 and 10 m/s² give about 2.04, 1.53 and 1.02 g, a magnitude of
        // about 2.75, which is just over the 2.7 threshold.
        if (sqrt(x * x + y * y + z * z) < SHAKE_THRESHOLD_G) return
        val now = SystemClock.elapsedRealtime()
        // Example: a shake at 5000 ms that follows one at 4400 ms is dropped, because 600 is less
        // than 1000.
        if (now - lastShakeMillis < SHAKE_INTERVAL_MILLIS) return
        // The time is stored before the activity check, so a shake that finds no live activity
        // still starts the one-second window.
        lastShakeMillis = now

        // A collected or finishing activity ends the shake here, before anything is logged.
        val activity = activity.get()?.takeUnless { it.isFinishing } ?: return
        XMediatorLogger.debug(Category.debuggingSuite) { "Shake detected" }
        if (XMediatorToggles.debuggingSuiteDeveloperSettings) DeveloperSettingsScreen.showIn(activity)
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) = Unit

    private companion object {
        const val SHAKE_THRESHOLD_G = 2.7f
        const val SHAKE_INTERVAL_MILLIS = 1000L
    }
}
