// Stand-ins for the camera plugin's classes (not served here): its error object and result callbacks.
package io.flutter.plugins.camera

/** The error handed to a result callback. */
data class FlutterError(val code: String, val message: String?, val details: Any?)

fun interface ExposureOffsetCallback {
    fun onError(error: FlutterError)
}

fun interface FocusPointCallback {
    fun onError(error: FlutterError)
}

/** Takes the error of a failed zoom level or flash mode setting. */
fun interface SettingCallback {
    fun onError(error: FlutterError)
}

interface CameraErrorCallback {
    fun onError(message: String)
}

/** The plugin: its camera's messenger, which the caller supplies, sends camera error events. */
class CameraPlugin(val camera: Camera) {
    class Camera(val messenger: Messenger)

    fun interface Messenger {
        fun sendCameraErrorEvent(message: String)
    }
}
