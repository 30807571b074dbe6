/*
 * Wraps a camera frame's delegate together with its rotation for analyzers. Closing the proxy
 * closes the delegate, and the delegate supplies the image, which may be null.
 */
package analysis

import android.media.Image

fun interface ImageAvailableListener {
    fun analyze(image: ImageProxy)
}

/** A camera frame; close() releases it. */
class ImageProxy(val delegate: Delegate, rotationDegrees: Int) {
    interface Delegate : AutoCloseable {
        fun getImage(): Image?
    }

    class ImageInfo(private val rotationDegrees: Int) {
        fun rotationDegrees() = rotationDegrees
    }

    val imageInfo = ImageInfo(rotationDegrees)

    fun close() = delegate.close()
}
