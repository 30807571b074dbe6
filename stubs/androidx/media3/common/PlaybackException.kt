// Stand-in for androidx.media3 (not served here): the player's error type.
package androidx.media3.common

/**
 * This stub takes only a message; media3's public constructor also takes a cause and an error
 * code.
 */
open class PlaybackException(message: String?) : Exception(message)
