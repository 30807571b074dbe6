/*
 * Keeps one sensor's manager and its sensor, which is null when the device lacks it. The sampling
 * period and the listener both stay null until they are set.
 */
package sensors

import android.hardware.Sensor
import android.hardware.SensorManager
import plugin.SensorEventListener

/** One sensor's stream; [sensorEventListener] is registered with the manager once one listens. */
class SensorStreamHandler(val sensorManager: SensorManager, val sensor: Sensor?) {
    var samplingPeriod: Int? = null
    var sensorEventListener: SensorEventListener? = null
}
