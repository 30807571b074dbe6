/*
 * Holds frame durations in nanoseconds; both start at zero.
 */
package video

class FrameReleaseHelper {
    var frameDurationNs = 0L
    var adjustedFrameDurationNs = 0L
}
