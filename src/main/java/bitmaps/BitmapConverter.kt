/*
 * Turns a YUV_420_888 camera frame into an opaque ARGB bitmap, one pixel at a time. Each plane is
 * read through its own row stride and pixel stride, so padded rows and interleaved chroma both
 * decode.
 */
package bitmaps

import analysis.ImageProxy
import android.graphics.Bitmap
import android.media.Image

object BitmapConverter {
    /** The frame's YUV_420_888 planes as an ARGB_8888 bitmap (BT.601 full range). */
    fun convert(image: ImageProxy): Bitmap {
        // Throws NullPointerException when the frame holds no image.
        val media = image.delegate.getImage()!!
        val (yPlane, uPlane, vPlane) = media.planes
        val width = media.width
        val pixels = IntArray(width * media.height)
        // Reads the byte at the plane's strided offset as an unsigned value from 0 to 255.
        fun at(plane: Image.Plane, row: Int, col: Int) =
            plane.buffer.get(row * plane.rowStride + col * plane.pixelStride).toInt() and 0xFF
        for (row in 0 until media.height) {
            for (col in 0 until width) {
                val y = at(yPlane, row, col)
                // Chroma is subsampled 2x2, so pixel (row 5, col 3) reads chroma sample (2, 1).
                // Subtracting 128 centres it on zero.
                val u = at(uPlane, row / 2, col / 2) - 128
                val v = at(vPlane, row / 2, col / 2) - 128
                val r = (y + 1.402f * v).toInt().coerceIn(0, 255)
                val g = (y - 0.344f * u - 0.714f * v).toInt().coerceIn(0, 255)
                val b = (y + 1.772f * u).toInt().coerceIn(0, 255)
                // With Y=255 and U=V=128, r, g and b are all 255, which packs to 0xFFFFFFFF.
                pixels[row * width + col] = (0xFF shl 24) or (r shl 16) or (g shl 8) or b
            }
        }
        return Bitmap.createBitmap(pixels, width, media.height, Bitmap.Config.ARGB_8888)
    }
}
