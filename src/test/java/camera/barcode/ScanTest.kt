/*
 * Robolectric tests that run synthetic YUV frames holding QR codes through a scanning adapter.
 * They check what reaches the result and error lists and how often each frame is closed. Scanning
 * runs on another thread while listeners post to the main looper, so the tests pump that looper
 * with idleUntil.
 */
package camera.barcode

import analysis.ImageProxy
import android.graphics.ImageFormat
import android.media.Image
import android.os.Looper
import com.google.mlkit.vision.barcode.BarcodeScanner
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import java.nio.ByteBuffer
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import scanning.BarcodeScannerSession
import settings.ExposureSetting

@RunWith(RobolectricTestRunner::class)
class ScanTest {
    private val results = mutableListOf<Any?>()
    private val errors = mutableListOf<String>()

    /**
     * Builds a session over the ZXing-backed scanner with a 500 ms throttle delay, collecting
     * results and error messages.
     */
    private fun analyzer(setting: ExposureSetting = ExposureSetting.UNRESTRICTED, asBitmap: Boolean = false) =
        CameraCallbackAdapter(
            0, BarcodeScannerSession(BarcodeScanner(), { results += it }, { errors += it }, setting, 500, asBitmap)
        )

    @Test
    fun frameScannedAndResultsHandedOn() {
        val frame = Frame(qrImage("first", "second"))
        analyzer(ExposureSetting.NORMAL).analyze(frame.proxy)
        idleUntil { results.isNotEmpty() }
        // Both codes sit side by side in one frame, so a single result holds both texts in any
        // order, and the frame is closed exactly once.
        assertEquals(setOf("first", "second"), (results.single() as List<*>).toSet())
        assertEquals(1, frame.closed)
    }

    @Test
    fun bitmapPathScans() {
        val frame = Frame(qrImage("bitmap"))
        analyzer(asBitmap = true).analyze(frame.proxy)
        idleUntil { results.isNotEmpty() }
        assertEquals(listOf(listOf("bitmap")), results)
    }

    @Test
    fun throttledFrameDroppedUntilTheDelayEnds() {
        val analyzer = analyzer(ExposureSetting.NORMAL)
        analyzer.analyze(Frame(qrImage("a")).proxy)
        idleUntil { results.size == 1 }
        val dropped = Frame(qrImage("b"))
        // Because the session is throttled, this frame is closed at once, before any looper work,
        // and yields no result.
        analyzer.analyze(dropped.proxy)
        assertEquals(1, dropped.closed)
        // Advancing the main looper by the 500 ms delay ends the throttle, so frame c is scanned.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        analyzer.analyze(Frame(qrImage("c")).proxy)
        idleUntil { results.size == 2 }
        assertEquals(listOf(listOf("a"), listOf("c")), results)
    }

    @Test
    fun failuresCloseTheFrame() {
        val noImage = Frame(null)
        analyzer().analyze(noImage.proxy)
        assertEquals(1, noImage.closed)
        assertEquals(listOf<String>(), errors)

        // Both paths fail on planes[0] of an empty array, so each reports the same index message.
        val planeless = { Frame(YuvImage(4, 4, arrayOf())) }
        val conversion = planeless()
        analyzer(asBitmap = true).analyze(conversion.proxy)
        assertEquals(1, conversion.closed)

        val scan = planeless()
        analyzer().analyze(scan.proxy)
        idleUntil { errors.size == 2 }
        assertEquals(1, scan.closed)
        assertEquals(List(2) { "Index 0 out of bounds for length 0" }, errors)
        assertEquals(listOf<Any?>(), results)
    }
}

/** A YUV_420_888 image over the given planes. */
class YuvImage(private val w: Int, private val h: Int, private val planes: Array<Plane>) : Image() {
    override fun getFormat() = ImageFormat.YUV_420_888
    override fun getWidth() = w
    override fun getHeight() = h
    override fun getTimestamp() = 0L
    override fun getTransform() = 0
    override fun getScalingMode() = 0
    override fun getPlanes() = planes
    /**
     * Closing does nothing here; Frame counts closures instead.
     */
    override fun close() {}

    class YuvPlane(private val bytes: ByteArray, private val row: Int, private val pixel: Int) : Plane() {
        override fun getRowStride() = row
        override fun getPixelStride() = pixel
        /**
         * Every call wraps the array in a new buffer at position 0, so reads by absolute index or
         * by remaining() see the whole plane.
         */
        override fun getBuffer(): ByteBuffer = ByteBuffer.wrap(bytes)
    }
}

/** One 200x200 QR code per text, side by side, in the Y plane; rows padded, chroma neutral and interleaved. */
fun qrImage(vararg texts: String): Image {
    // Each code is 200 pixels wide, so two texts give a frame 400 wide with a row stride of 408
    // bytes.
    val w = 200 * texts.size
    val stride = w + 8
    // -1 is the byte 0xFF, which is white luma; dark modules are then set to 0.
    val y = ByteArray(stride * 200) { -1 }
    texts.forEachIndexed { i, text ->
        val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200)
        // matrix[c, r] takes x before y, so column c of code i lands at offset r*stride + i*200 +
        // c.
        for (r in 0 until 200) for (c in 0 until 200) if (matrix[c, r]) y[r * stride + i * 200 + c] = 0
    }
    // One buffer serves as both U and V with a pixel stride of 2, like interleaved chroma. -128 is
    // the byte 0x80, which the converter maps to zero chroma.
    val chroma = YuvImage.YuvPlane(ByteArray(stride * 100) { -128 }, stride, 2)
    return YuvImage(w, 200, arrayOf(YuvImage.YuvPlane(y, stride, 1), chroma, chroma))
}

/** A frame over [image] that counts how often it is closed. */
class Frame(private val image: Image?) : ImageProxy.Delegate {
    var closed = 0
    val proxy = ImageProxy(this, 0)
    override fun getImage() = image
    /**
     * A second close would show up as 2 rather than being ignored.
     */
    override fun close() { closed++ }
}

/** Runs the main looper until [done] holds, for work that finishes on other threads. */
fun idleUntil(done: () -> Boolean) {
    // 200 rounds with a 25 ms sleep cap the wait at about five seconds before the test fails.
    repeat(200) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        Thread.sleep(25)
    }
    throw AssertionError("timed out")
}
