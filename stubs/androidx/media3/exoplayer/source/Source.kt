// Stand-in for androidx.media3 (not served here): a load's info and data; a is the data type.
package androidx.media3.exoplayer.source

class LoadEventInfo

class MediaLoadData(val a: Int)

interface ProgressiveMediaExtractor {
    interface Factory
}
