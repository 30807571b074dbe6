// Stand-in for ML Kit's barcode scanner (not served here): decodes with ZXing off the calling thread.
package com.google.mlkit.vision.barcode

import com.google.mlkit.vision.common.InputImage
import com.google.zxing.BinaryBitmap
import com.google.zxing.LuminanceSource
import com.google.zxing.MultiFormatReader
import com.google.zxing.NotFoundException
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.multi.GenericMultipleBarcodeReader
import java.util.concurrent.CompletableFuture
import tasks.PendingTask

class BarcodeScanner {
    /**
     * Returns the decoded texts rather than ML Kit's Barcode objects, and ignores the image's
     * rotation.
     */
    fun process(image: InputImage) = PendingTask(CompletableFuture.supplyAsync {
        try {
            GenericMultipleBarcodeReader(MultiFormatReader())
                .decodeMultiple(BinaryBitmap(HybridBinarizer(luminance(image))))
                .map { it.text }
        } catch (e: NotFoundException) {
            emptyList()
        }
    })

    private fun luminance(image: InputImage): LuminanceSource {
        val bitmap = image.bitmap
        if (bitmap != null) {
            val pixels = IntArray(bitmap.width * bitmap.height)
            bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
            return RGBLuminanceSource(bitmap.width, bitmap.height, pixels)
        }
        val media = image.mediaImage!!
        val yPlane = media.planes[0]
        val data = ByteArray(yPlane.buffer.remaining())
        yPlane.buffer.duplicate().get(data)
        return PlanarYUVLuminanceSource(
            data, yPlane.rowStride, media.height, 0, 0, media.width, media.height, false
        )
    }
}
