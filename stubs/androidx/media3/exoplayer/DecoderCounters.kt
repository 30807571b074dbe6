// Stand-in for androidx.media3 (not served here): a decoder's buffer counts.
package androidx.media3.exoplayer

class DecoderCounters {
    var droppedBufferCount = 0
    var renderedOutputBufferCount = 0
}
