// Stand-in for androidx.media3 (not served here): an event's time and the metrics listener's fields.
package androidx.media3.exoplayer.analytics

import androidx.media3.common.PlaybackException

interface AnalyticsListener {
    class EventTime
}

/**
 * Here the fields and the constructor are public; media3's class keeps these fields private and is
 * built through its create factory.
 */
class MediaMetricsListener {
    var pendingPlayerError: PlaybackException? = null
    var droppedFrames = 0
    var playedFrames = 0
    var ioErrorType = 0
}
