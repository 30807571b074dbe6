/*
 * Checks that adapters built with kinds 15 to 20 turn onError into fixed FlutterError codes and
 * messages for each setting callback. It also checks that kind 0 with a CameraPlugin forwards the
 * message to the camera's messenger. Finally, task failures must pass on the exception's message,
 * or its class name when the message is absent.
 */
package camera.barcode

import errors.ErrorCallback
import features.*
import io.flutter.plugins.camera.*
import org.junit.Assert.assertEquals
import org.junit.Test

class CameraErrorTest {
    @Test
    fun failedSettingReported() {
        val sent = mutableListOf<Any>()
        val targets = listOf(
            SettingCallback { sent += it }, FocusPointCallback { sent += it }, ExposureOffsetCallback { sent += it },
            ExposureModeCallback { sent += it }, SettingCallback { sent += it }, ExposurePointCallback { sent += it }
        )
        // The kind is 15 plus the target's position, so the SettingCallback targets at kinds 15
        // and 19 get the zoom error and the flash error. The message passed in never appears in
        // the result.
        targets.forEachIndexed { i, target -> CameraCallbackAdapter(15 + i, target).onError("ignored") }
        CameraCallbackAdapter(0, CameraPlugin(CameraPlugin.Camera { sent += it })).onError("camera closed")
        val expected = listOf(
            "setZoomLevelFailed" to "Could not set zoom level.",
            "setFocusPointFailed" to "Could not set focus point.",
            "setExposureOffsetFailed" to "Could not set exposure offset.",
            "setExposureModeFailed" to "Could not set exposure mode.",
            "setFlashModeFailed" to "Could not set flash mode.",
            "setExposurePointFailed" to "Could not set exposure point."
        ).map { FlutterError(it.first, it.second, null) } + "camera closed"
        assertEquals(expected, sent)
    }

    @Test
    fun taskFailureForwarded() {
        val messages = mutableListOf<String>()
        val adapter = CameraCallbackAdapter(0, ErrorCallback { messages += it })
        adapter.onFailure(IllegalStateException("no camera"))
        // An exception without a message must be reported by its class name instead.
        adapter.onFailure(IllegalStateException())
        assertEquals(listOf("no camera", "java.lang.IllegalStateException"), messages)
    }
}
