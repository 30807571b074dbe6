// Stand-in for androidx.media3 (not served here): a load's info and data.
package androidx.media3.exoplayer.source

class LoadEventInfo

class MediaLoadData(val dataType: Int)

interface ProgressiveMediaExtractor {
    interface Factory
}
