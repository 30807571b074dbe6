/*
 * Robolectric tests that pin how CameraCallbackAdapter dispatches according to its constructor
 * arguments. They cover frame consumers, mappers and invokers, media metrics and video listeners,
 * view class matching, instance creation and refresh rate updates. Each check builds a fresh
 * adapter and then inspects the effects recorded on its target.
 */
package camera.barcode

import androidx.media3.common.PlaybackException
import androidx.media3.exoplayer.DecoderCounters
import androidx.media3.exoplayer.analytics.*
import androidx.media3.exoplayer.source.*
import android.widget.Button
import android.widget.TextView
import events.CameraEvent
import frames.*
import functions.*
import java.io.IOException
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDisplay
import org.robolectric.shadows.ShadowLog
import resources.Resource
import video.FrameReleaseHelper

@RunWith(RobolectricTestRunner::class)
class CallbacksTest {
    @Test
    fun frameConsumerMapperAndInvoker() {
        val seen = mutableListOf<Any?>()
        val frame = CameraFrame()
        // Each target appends its argument to the same list, so the list records the order of the
        // calls as well as their values.
        CameraCallbackAdapter(0, FrameConsumer { seen += it }).accept(frame)
        val resource = Resource()
        // The Resource returned by the mapper must come back unchanged from apply.
        assertSame(resource, CameraCallbackAdapter(0, ResultMapper { seen += it; resource }).apply("map"))
        CameraCallbackAdapter(0, Invoker { seen += it; null }).applyVoid("invoke")
        assertEquals(listOf(frame, "map", "invoke"), seen)
    }

    @Test
    fun mediaMetricsAndVideoEvents() {
        val metrics = MediaMetricsListener()
        val error = PlaybackException("decoder failed")
        // The playback error must end up stored as the listener's pending player error.
        CameraCallbackAdapter(AnalyticsListener.EventTime(), error, 3).invoke(metrics)
        val counters = DecoderCounters().apply { droppedBufferCount = 2; renderedOutputBufferCount = 30 }
        // The two decoder-counter events add up: dropped frames 2+2=4 and rendered frames
        // 30+30=60, as asserted below.
        repeat(2) { CameraCallbackAdapter(4, counters).invoke(metrics) }
        // A load error on data type 7 must set ioErrorType to 7.
        CameraCallbackAdapter(AnalyticsListener.EventTime(), LoadEventInfo(), MediaLoadData(7), IOException(), false).invoke(metrics)
        assertSame(error, metrics.pendingPlayerError)
        assertEquals(listOf(4, 60, 7), listOf(metrics.droppedFrames, metrics.playedFrames, metrics.ioErrorType))

        val events = mutableListOf<CameraEvent>()
        val event = CameraEvent()
        // The frame listener must receive the very CameraEvent that was invoked.
        CameraCallbackAdapter(VideoFrameListener { events += it }, FrameEvent()).invoke(event)
        assertEquals(listOf(event), events)
    }

    @Test
    fun viewClassMatching() {
        val view = Button(RuntimeEnvironment.getApplication())
        // Button extends TextView, so the first array matches, while an array holding only Int
        // does not.
        assertTrue(CameraCallbackAdapter(0, arrayOf(TextView::class.java, Int::class.java)).matchesViewClass(view))
        assertEquals(false, CameraCallbackAdapter(0, arrayOf<Class<*>>(Int::class.java)).matchesViewClass(view))
    }

    class Plain(val value: Int = 5)

    class Throwing {
        init { throw IllegalStateException("broken") }
    }

    @Test
    fun instanceCreation() {
        // Built from a Constructor, the instance keeps its default value of 5. Built from the
        // Class alone, its value is 0, which shows that the field initializer did not run.
        assertEquals(5, (CameraCallbackAdapter(13, Plain::class.java.getConstructor()).construct() as Plain).value)
        assertEquals(0, (CameraCallbackAdapter(0, Plain::class.java).construct() as Plain).value)
        // A constructor that throws must surface as a RuntimeException whose cause is the thrown
        // exception and whose message names the constructor, ending in "Throwing()".
        val failed = assertThrows(RuntimeException::class.java) {
            CameraCallbackAdapter(13, Throwing::class.java.getConstructor()).construct()
        }
        assertEquals("broken", failed.cause?.message)
        assertTrue(failed.message!!.contains("${Throwing::class.java.name}()"))
        // java.lang.Class cannot be instantiated this way, so the message must start with the
        // "Unable to create instance" text.
        val unable = assertThrows(RuntimeException::class.java) { CameraCallbackAdapter(0, Class::class.java).construct() }
        assertTrue(unable.message!!.startsWith("Unable to create instance of class java.lang.Class"))
    }

    @Test
    fun refreshRate() {
        val helper = FrameReleaseHelper()
        // Robolectric's default display is expected to give 16_666_666 ns per frame. The adjusted
        // value is 80% of that, truncated, which gives 13_333_332.
        CameraCallbackAdapter(0, helper).updateRefreshRate(ShadowDisplay.getDefaultDisplay())
        assertEquals(listOf(16_666_666L, 13_333_332L), listOf(helper.frameDurationNs, helper.adjustedFrameDurationNs))
        // With no display, both durations must become -Long.MAX_VALUE, and exactly one warning
        // must be logged.
        CameraCallbackAdapter(0, helper).updateRefreshRate(null)
        assertEquals(listOf(-Long.MAX_VALUE, -Long.MAX_VALUE), listOf(helper.frameDurationNs, helper.adjustedFrameDurationNs))
        assertEquals("Unable to query display refresh rate", ShadowLog.getLogsForTag("VideoFrameReleaseHelper").single().msg)
    }
}
