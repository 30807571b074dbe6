/*
 * Routes calls from many listener interfaces through one class: each method casts target to the
 * type it expects, sometimes choosing by kind, and forwards the call. The secondary constructors
 * turn media analytics events into fixed kinds. The busiest path is analyze, which turns a camera
 * frame into an ML Kit InputImage and runs the barcode scanner on it. It then wraps a
 * ResultForwarder in a kind-26 adapter, so a successful scan comes back through dispatchResult.
 * The frame, the bitmap holder and the isClosed flag are handed to the success, failure and
 * completion listeners alike.
 */
package camera.barcode

import functions.ResultMapper
import functions.Invoker

import bitmaps.BitmapConverter

import analysis.ImageAvailableListener
import analysis.ImageProxy

import android.graphics.Bitmap
import android.media.Image
import android.os.Handler
import android.os.Looper
import android.view.Display
import android.view.View

import androidx.media3.common.PlaybackException
import androidx.media3.common.util.Consumer
import androidx.media3.common.util.ListenerSet
import androidx.media3.exoplayer.DecoderCounters
import androidx.media3.exoplayer.analytics.AnalyticsListener
import androidx.media3.exoplayer.analytics.MediaMetricsListener
import androidx.media3.exoplayer.source.LoadEventInfo
import androidx.media3.exoplayer.source.MediaLoadData
import androidx.media3.exoplayer.source.ProgressiveMediaExtractor
import androidx.media3.exoplayer.trackselection.TrackSelector

import scheduling.DelayedTask

import com.google.mlkit.vision.common.InputImage

import cleanup.CleanupRunnable

import streams.ImageStreamListener

import frames.FrameConsumer
import frames.CameraFrame
import frames.VideoFrameListener
import frames.FrameEvent

import events.CameraEvent

import com.google.gson.internal.ObjectConstructor
import com.google.gson.internal.UnsafeAllocator

import com.google.gson.internal.reflect.ReflectionHelper

import images.ImageConverter

import io.flutter.plugins.camera.CameraPlugin
import io.flutter.plugins.camera.ScanFailureListener
import io.flutter.plugins.camera.CameraErrorCallback
import io.flutter.plugins.camera.ExposureOffsetCallback
import io.flutter.plugins.camera.FocusPointCallback
import io.flutter.plugins.camera.SettingCallback
import io.flutter.plugins.camera.FlutterError

import java.io.IOException
import java.lang.reflect.Constructor
import java.lang.reflect.InvocationTargetException
import java.util.concurrent.atomic.AtomicBoolean

import kotlin.jvm.internal.Ref

import video.FrameReleaseHelper

import scanning.EventConsumer
import scanning.ResultForwarder
import scanning.BarcodeScannerSession

import listeners.Listener
import callbacks.Callback
import channels.MethodCallHandler
import channels.MethodCall
import channels.MethodResult
import replies.Result
import tasks.OnSuccessListener
import tasks.OnFailureListener
import tasks.TaskExecutors
import features.ExposureModeCallback
import features.ExposurePointCallback
import errors.ErrorCallback
import sensors.SensorStreamHandler
import plugin.SensorPlugin
import settings.ExposureSetting
import resources.Resource
import logging.Log

/**
 * Shared callback object for several listener interfaces; [kind] selects the behaviour
 * and [target] holds the object the callback acts on.
 */
class CameraCallbackAdapter(@JvmField val kind: Int, @JvmField val target: Any?) : ImageStreamListener,
    ListenerSet.Event<Any?>,
    TrackSelector.Factory,
    Consumer<Any?>,
    Listener,
    Callback,
    ObjectConstructor<Any?>,
    CameraErrorCallback,
    ProgressiveMediaExtractor.Factory,
    MethodCallHandler,
    OnSuccessListener,
    ImageAvailableListener,
    OnFailureListener {

    /**
     * Only mediaLoadData is kept, as kind 5, so invoke later copies its data type into the
     * listener's ioErrorType; the event time, load info, error and cancel flag are dropped.
     */
    constructor(
        time: AnalyticsListener.EventTime,
        info: LoadEventInfo,
        mediaLoadData: MediaLoadData,
        error: IOException,
        wasCanceled: Boolean
    ) : this(5, mediaLoadData)

    /**
     * The argument order differs from the primary constructor, and the event time is discarded.
     */
    constructor(time: AnalyticsListener.EventTime, target: Any?, kind: Int) : this(kind, target)

    /**
     * Only the listener is kept, as kind 8, which invoke handles in its fallback branch with the
     * CameraEvent passed as its argument; the FrameEvent is discarded.
     */
    constructor(listener: VideoFrameListener, event: FrameEvent) : this(8, listener)

    /**
     * Kinds 15 to 20 ignore [message] and send a fixed error code and text. Only the fallback kind
     * passes [message] on.
     */
    override fun onError(message: String) {
        when (kind) {
            15 -> {
                val callback = target as SettingCallback
                // Zoom and flash failures (kinds 15 and 19) share the SettingCallback type and
                // differ only in code and text.
                callback.onError(FlutterError("setZoomLevelFailed", "Could not set zoom level.", null))
            }
            16 -> {
                val callback = target as FocusPointCallback
                callback.onError(FlutterError("setFocusPointFailed", "Could not set focus point.", null))
            }
            17 -> {
                val callback = target as ExposureOffsetCallback
                callback.onError(
                    FlutterError(
                        "setExposureOffsetFailed",
                        "Could not set exposure offset.",
                        null
                    )
                )
            }
            18 -> {
                val callback = target as ExposureModeCallback
                callback.onError(FlutterError("setExposureModeFailed", "Could not set exposure mode.", null))
            }
            19 -> {
                val callback = target as SettingCallback
                callback.onError(FlutterError("setFlashModeFailed", "Could not set flash mode.", null))
            }
            20 -> {
                val callback = target as ExposurePointCallback
                callback.onError(
                    FlutterError(
                        "setExposurePointFailed",
                        "Could not set exposure point.",
                        null
                    )
                )
            }
            else -> {
                // Every kind outside 15 to 20 lands here, so target must then be a CameraPlugin
                // whose camera messenger sends the raw message as an error event.
                val handler = target as CameraPlugin
                val messenger = handler.camera.messenger
                messenger.sendCameraErrorEvent(message)
            }
        }
    }

    /**
     * Ignores kind: target must be a FrameConsumer and value a CameraFrame, or the casts throw
     * ClassCastException.
     */
    override fun accept(value: Any?) {
        val consumer = target as FrameConsumer
        val frame = value as CameraFrame
        consumer.consume(frame)
    }

    /**
     * Ignores kind and passes input straight to the ResultMapper; a null result stays null through
     * the nullable cast.
     */
    override fun apply(input: Any?): Resource? {
        return (target as ResultMapper).map(input) as Resource?
    }

    /**
     * Kinds 3 to 5 update a MediaMetricsListener passed in as value; every other kind reverses the
     * roles, with target as the listener and value as the event.
     */
    override fun invoke(value: Any?) {
        when (kind) {
            3 -> {
                val e = target as PlaybackException
                val listener = value as MediaMetricsListener
                listener.pendingPlayerError = e
            }
            4 -> {
                val decoderCounters = target as DecoderCounters
                val listener = value as MediaMetricsListener
                // The totals accumulate: each call adds this decoder's counts, so 3 dropped
                // buffers followed by 2 gives 5.
                listener.droppedFrames += decoderCounters.droppedBufferCount
                listener.playedFrames += decoderCounters.renderedOutputBufferCount
            }
            5 -> {
                val mediaLoadData = target as MediaLoadData
                val listener = value as MediaMetricsListener
                listener.ioErrorType = mediaLoadData.dataType
            }
            else -> {
                val listener = target as VideoFrameListener
                val event = value as CameraEvent
                listener.onEvent(event)
            }
        }
    }

    /**
     * Kind 26 is the adapter built in analyze around a ResultForwarder, so scan results reach the
     * forwarder; any other kind hands the result to an EventConsumer.
     */
    override fun dispatchResult(result: Any?) {
        when (kind) {
            26 -> {
                val forwarder = target as ResultForwarder
                forwarder.forward(result)
            }
            else -> {
                val consumer = target as EventConsumer
                consumer.consume(result)
            }
        }
    }

    /**
     * Returns true at the first class the view is an instance of; an empty array gives false, and
     * so does a null view, because isInstance(null) is false.
     */
    override fun matchesViewClass(view: View?): Boolean {
        val classes = target as Array<Class<*>>
        for (cls in classes) {
            if (cls.isInstance(view)) {
                return true
            }
        }
        return false
    }

    /**
     * Kind 13 calls a no-argument constructor; any other kind allocates the class through
     * UnsafeAllocator without running any constructor.
     */
    override fun construct(): Any? {
        when (kind) {
            13 -> {
                val constructor = target as Constructor<*>
                try {
                    return constructor.newInstance()
                } catch (e: InstantiationException) {
                    throw RuntimeException("Failed to invoke constructor '${ReflectionHelper.constructorToString(constructor)}' with no args", e)
                } catch (e: InvocationTargetException) {
                    // The InvocationTargetException is unwrapped so that the exception thrown
                    // inside the constructor becomes the cause.
                    throw RuntimeException("Failed to invoke constructor '${ReflectionHelper.constructorToString(constructor)}' with no args", e.cause)
                } catch (e: IllegalAccessException) {
                    throw RuntimeException("Unexpected IllegalAccessException occurred (Gson 2.12.0). " +
                            "Certain ReflectionAccessFilter features require Java >= 9 to work correctly. " +
                            "If you are not using ReflectionAccessFilter, report this to the Gson maintainers.", e)
                }
            }
            else -> {
                val clazz = target as Class<*>
                try {
                    // No constructor runs here, so fields keep their JVM default values.
                    return UnsafeAllocator.INSTANCE.newInstance(clazz)
                } catch (e: Exception) {
                    throw RuntimeException("Unable to create instance of $clazz. Registering an InstanceCreator " +
                            "or a TypeAdapter for this type, or adding a no-args constructor may fix this problem.", e)
                }
            }
        }
    }

    fun updateRefreshRate(display: Display?) {
        val helper = target as FrameReleaseHelper
        if (display != null) {
            // For a 60 Hz display, 1e9 / 60 ≈ 16,666,666.7 ns, which truncates to 16,666,666; the
            // adjusted value is then 16,666,666 * 80 / 100 = 13,333,332.
            val frameDurationNs = 1_000_000_000.0 / display.refreshRate
            helper.frameDurationNs = frameDurationNs.toLong()
            // Multiplying before dividing keeps integer precision; dividing by 100 first would
            // lose the low digits.
            helper.adjustedFrameDurationNs = helper.frameDurationNs * 80L / 100L
        } else {
            Log.warn("VideoFrameReleaseHelper", "Unable to query display refresh rate")
            // Without a display, both durations get the same negative sentinel.
            helper.frameDurationNs = -Long.MAX_VALUE
            helper.adjustedFrameDurationNs = -Long.MAX_VALUE
        }
    }

    /**
     * The frame must be closed on every exit: directly on early returns, through cleanUp on a
     * conversion or scanner failure, or through the listeners attached to the scan task.
     */
    override fun analyze(image: ImageProxy) {
        val rotationHolder = image.imageInfo
        val session = target as BarcodeScannerSession
        val mediaImage: Image? = image.delegate.getImage()
        // With no underlying media image there is nothing to scan, so the frame is closed and
        // dropped.
        if (mediaImage == null) {
            image.close()
            return
        }
        // In NORMAL mode only one frame is scanned until the delayed task runs.
        if (session.exposureSetting == ExposureSetting.NORMAL) {
            if (session.throttled) {
                image.close()
                return
            }
            // The flag is set before the delayed task is posted, so this frame is still scanned
            // and frames arriving before throttleDelayMs elapses are dropped.
            session.throttled = true
            Handler(Looper.getMainLooper()).postDelayed(DelayedTask(26, session), session.throttleDelayMs)
        }
        // The holder and flag are created up front so that every cleanup path, including the
        // asynchronous listeners, sees the same converted bitmap and closed state.
        val bitmapHolder = Ref.ObjectRef<Bitmap?>()
        val isClosed = AtomicBoolean(false)
        val inputImage: InputImage = try {
            if (session.processAsBitmap) {
                val bitmap = BitmapConverter.convert(image)
                try {
                    bitmapHolder.element = ImageConverter.convert(bitmap)
                } finally {
                    // The intermediate bitmap is recycled even if ImageConverter throws; only the
                    // converted copy in bitmapHolder is left for later cleanup.
                    bitmap.recycle()
                }
                InputImage.fromBitmap(bitmapHolder.element as Bitmap, rotationHolder.rotationDegrees())
            } else {
                // The non-bitmap path passes the media image straight to the factory, together
                // with the frame's rotation.
                session.inputImageFactory.create(mediaImage, rotationHolder.rotationDegrees())
            }
        } catch (e: Exception) {
            BarcodeScannerSession.cleanUp(isClosed, bitmapHolder, image)
            // Falls back to toString when the exception has no localized message.
            val message = e.localizedMessage ?: e.toString()
            session.errorReporter.report(message)
            return
        }

        val scanner = session.scanner
        // With no scanner there is no task whose listeners could clean up, so cleanup happens
        // here.
        if (scanner == null) {
            BarcodeScannerSession.cleanUp(isClosed, bitmapHolder, image)
            return
        }
        try {
            val taskResults = scanner.process(inputImage)
            val resultForwarder = ResultForwarder(session, image, inputImage, isClosed, bitmapHolder)
            // Kind 26 makes this adapter's dispatchResult forward the successful result to the
            // ResultForwarder.
            val callbackAdapter = CameraCallbackAdapter(26, resultForwarder)
            val executor = TaskExecutors.listenerExecutor
            taskResults.addSuccessListener(executor, callbackAdapter)
            taskResults.addFailureListener(executor, ScanFailureListener(session, isClosed, bitmapHolder, image))
            // The completion runnable is attached after success and failure, and all three
            // listeners share the same isClosed flag and bitmap holder.
            taskResults.addCompletionListener(executor, CleanupRunnable(isClosed, bitmapHolder, image, 4))
        } catch (e: Exception) {
            // A throw from process or from attaching listeners cleans up here; listeners already
            // attached may also hold the frame.
            BarcodeScannerSession.cleanUp(isClosed, bitmapHolder, image)
            val message = e.localizedMessage ?: e.toString()
            session.errorReporter.report(message)
        }

    }

    /**
     * Ignores kind and reports only the exception's text, or its toString when there is no
     * localized message.
     */
    override fun onFailure(exception: Exception) {
        val handler = target as ErrorCallback
        val message = exception.localizedMessage ?: exception.toString()
        handler.onError(message)
    }


    /**
     * Each sampling method name selects one sensor's stream handler; any other method name gets
     * notImplemented.
     */
    override fun onMethodCall(call: MethodCall, result: MethodResult) {
        val plugin = target as SensorPlugin
        val handler: SensorStreamHandler?
        handler =  when (call.method) {
            "setAccelerationSamplingPeriod" -> plugin.accelerometerStreamHandler
            "setUserAccelerometerSamplingPeriod" -> plugin.userAccelStreamHandler
            "setGyroscopeSamplingPeriod" -> plugin.gyroscopeStreamHandler
            "setMagnetometerSamplingPeriod" -> plugin.magnetometerStreamHandler
            else -> null
        }
        if (handler != null) {
            // The argument must be an Int, or the cast throws before any reply is sent.
            handler.samplingPeriod = call.arguments as Int
            // The new period takes effect by unregistering and re-registering the listener; with
            // no listener yet, only the stored period changes.
            handler.sensorManager.let { mgr ->
                handler.sensorEventListener?.let { listener ->
                    mgr.unregisterListener(listener)
                    mgr.registerListener(
                        handler.sensorEventListener,
                        handler.sensor,
                        handler.samplingPeriod!!
                    )
                }
            }
        }
        // A known method is acknowledged with success(null) even when no listener was
        // re-registered.
        if (handler != null) {
            (result as Result).success(null)
        } else {
            (result as Result).notImplemented()
        }
    }

    /**
     * Ignores kind; the Invoker's return value is cast to Void?, so anything other than null makes
     * the cast throw.
     */
    override fun applyVoid(input: Any?): Void? {
        return (target as Invoker).invoke(input) as Void?
    }
}
