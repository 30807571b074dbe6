/*
 * A Runnable form of the session's frame cleanup. Running it releases the bitmap and closes the
 * frame only once, because it shares the closed flag with the other cleanup paths.
 */
package cleanup

import analysis.ImageProxy
import android.graphics.Bitmap
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.jvm.internal.Ref
import scanning.BarcodeScannerSession

class CleanupRunnable(
    private val isClosed: AtomicBoolean,
    private val bitmapHolder: Ref.ObjectRef<Bitmap?>,
    private val image: ImageProxy,
    val kind: Int
) : Runnable {
    override fun run() = BarcodeScannerSession.cleanUp(isClosed, bitmapHolder, image)
}
