/*
 * Holds one barcode scanning session: its scanner, where results and error messages go, the
 * throttle setting and delay, and whether frames are scanned as bitmaps. Each frame's closed flag,
 * bitmap holder and proxy are shared by the success path, the failure path and the runnable
 * cleanup path. cleanUp lets only the first of these paths release them. ResultForwarder hands the
 * result on before it releases the frame.
 */
package scanning

import analysis.ImageProxy
import android.graphics.Bitmap
import android.media.Image
import com.google.mlkit.vision.barcode.BarcodeScanner
import com.google.mlkit.vision.common.InputImage
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.jvm.internal.Ref
import settings.ExposureSetting

fun interface EventConsumer {
    fun consume(result: Any?)
}

fun interface ErrorReporter {
    fun report(message: String)
}

class BarcodeScannerSession(
    val scanner: BarcodeScanner?,
    val eventConsumer: EventConsumer,
    val errorReporter: ErrorReporter,
    val exposureSetting: ExposureSetting,
    val throttleDelayMs: Long,
    val processAsBitmap: Boolean
) {
    /**
     * The flag is volatile, so a write from one thread is seen by other threads; DelayedTask
     * resets it to false.
     */
    @Volatile
    var throttled = false

    val inputImageFactory = InputImageFactory

    object InputImageFactory {
        fun create(image: Image, rotationDegrees: Int) = InputImage.fromMediaImage(image, rotationDegrees)
    }

    companion object {
        /** Releases a frame once: recycles and clears the held bitmap and closes the frame. */
        fun cleanUp(isClosed: AtomicBoolean, bitmapHolder: Ref.ObjectRef<Bitmap?>, image: ImageProxy) {
            // compareAndSet lets only the first of several repeated or concurrent calls do the
            // release, so the bitmap is recycled once and the frame is closed once.
            if (isClosed.compareAndSet(false, true)) {
                bitmapHolder.element?.recycle()
                bitmapHolder.element = null
                image.close()
            }
        }
    }
}

class ResultForwarder(
    private val session: BarcodeScannerSession,
    private val image: ImageProxy,
    val inputImage: InputImage,
    private val isClosed: AtomicBoolean,
    private val bitmapHolder: Ref.ObjectRef<Bitmap?>
) {
    fun forward(result: Any?) {
        session.eventConsumer.consume(result)
        BarcodeScannerSession.cleanUp(isClosed, bitmapHolder, image)
    }
}
