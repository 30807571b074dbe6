// Stand-in for androidx.media3 (not served here).
package androidx.media3.exoplayer.trackselection

abstract class TrackSelector {
    interface Factory
}
