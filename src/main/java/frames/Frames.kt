/*
 * Empty frame and event types, plus single-method consumers for frames and camera events.
 */
package frames

import events.CameraEvent

class CameraFrame

class FrameEvent

fun interface FrameConsumer {
    fun consume(frame: CameraFrame)
}

fun interface VideoFrameListener {
    fun onEvent(event: CameraEvent)
}
