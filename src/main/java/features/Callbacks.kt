package features

import io.flutter.plugins.camera.z_2

fun interface ExposureModeCallback {
    fun onError(error: z_2)
}

fun interface ExposurePointCallback {
    fun onError(error: z_2)
}
