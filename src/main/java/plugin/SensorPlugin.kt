/*
 * Builds one stream handler per motion sensor from the system sensor manager. getDefaultSensor
 * returns null when the device lacks that sensor, and the handler keeps that null.
 */
package plugin

import android.hardware.Sensor
import android.hardware.SensorManager
import sensors.SensorStreamHandler

interface SensorEventListener : android.hardware.SensorEventListener

class SensorPlugin(private val sensorManager: SensorManager) {
    private fun handler(type: Int) = SensorStreamHandler(sensorManager, sensorManager.getDefaultSensor(type))

    val accelerometerStreamHandler = handler(Sensor.TYPE_ACCELEROMETER)
    val userAccelStreamHandler = handler(Sensor.TYPE_LINEAR_ACCELERATION)
    val gyroscopeStreamHandler = handler(Sensor.TYPE_GYROSCOPE)
    val magnetometerStreamHandler = handler(Sensor.TYPE_MAGNETIC_FIELD)
}
