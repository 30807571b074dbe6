// Stand-in for androidx.media3 (not served here): g counts dropped, e rendered output buffers.
package androidx.media3.exoplayer

class DecoderCounters {
    var g = 0
    var e = 0
}
