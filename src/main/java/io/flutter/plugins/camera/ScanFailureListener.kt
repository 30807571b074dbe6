/*
 * When a scan fails, this listener first releases the frame and its bitmap through the shared
 * once-only cleanup. It then reports the exception's localized message to the session's error
 * reporter, or the exception's toString when that message is null.
 */
package io.flutter.plugins.camera

import analysis.ImageProxy
import android.graphics.Bitmap
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.jvm.internal.Ref
import scanning.BarcodeScannerSession
import tasks.OnFailureListener

class ScanFailureListener(
    private val session: BarcodeScannerSession,
    private val isClosed: AtomicBoolean,
    private val bitmapHolder: Ref.ObjectRef<Bitmap?>,
    private val image: ImageProxy
) : OnFailureListener {
    override fun onFailure(exception: Exception) {
        BarcodeScannerSession.cleanUp(isClosed, bitmapHolder, image)
        session.errorReporter.report(exception.localizedMessage ?: exception.toString())
    }
}
