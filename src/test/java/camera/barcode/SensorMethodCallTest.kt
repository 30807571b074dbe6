/*
 * Tests that a sampling-period method call stores the period, re-registers a listener already
 * attached to that sensor, and replies success. Unknown methods must reply notImplemented. The
 * gyroscope is added to Robolectric's shadow sensor manager so that getDefaultSensor finds it.
 */
package camera.barcode

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorManager
import channels.MethodCall
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorBuilder
import plugin.SensorEventListener
import plugin.SensorPlugin
import replies.Result

@RunWith(RobolectricTestRunner::class)
class SensorMethodCallTest {
    private val manager = RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE) as SensorManager
    /**
     * This initializer runs before any test builds a plugin, so the handlers find the gyroscope
     * when they are constructed.
     */
    private val gyroscope = SensorBuilder.newBuilder().setType(Sensor.TYPE_GYROSCOPE).build()
        .also { shadowOf(manager).addSensor(it) }
    private val listener = object : SensorEventListener {
        override fun onSensorChanged(event: SensorEvent?) {}
        override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}
    }
    private val replies = mutableListOf<String>()
    private val result = object : Result {
        override fun success(value: Any?) { replies += "success $value" }
        override fun notImplemented() { replies += "notImplemented" }
    }

    @Test
    fun samplingPeriodSetAndListenerReRegistered() {
        val plugin = SensorPlugin(manager)
        plugin.gyroscopeStreamHandler.sensorEventListener = listener
        CameraCallbackAdapter(0, plugin).onMethodCall(MethodCall("setGyroscopeSamplingPeriod", 20000), result)
        assertEquals(20000, plugin.gyroscopeStreamHandler.samplingPeriod)
        // The shadow manager confirms that the listener is registered again for the gyroscope.
        assertTrue(shadowOf(manager).hasListener(listener, gyroscope))
        assertEquals(listOf("success null"), replies)
    }

    @Test
    fun unknownMethodAndMissingListener() {
        val adapter = CameraCallbackAdapter(0, SensorPlugin(manager))
        adapter.onMethodCall(MethodCall("setBarometerSamplingPeriod", 1), result)
        // With no listener set, the period call still replies success but registers nothing.
        adapter.onMethodCall(MethodCall("setGyroscopeSamplingPeriod", 1), result)
        assertFalse(shadowOf(manager).hasListener(listener, gyroscope))
        assertEquals(listOf("notImplemented", "success null"), replies)
    }
}
