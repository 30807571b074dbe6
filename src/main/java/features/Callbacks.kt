/*
 * Callbacks that receive the FlutterError when setting the exposure mode or exposure point fails.
 */
package features

import io.flutter.plugins.camera.FlutterError

fun interface ExposureModeCallback {
    fun onError(error: FlutterError)
}

fun interface ExposurePointCallback {
    fun onError(error: FlutterError)
}
