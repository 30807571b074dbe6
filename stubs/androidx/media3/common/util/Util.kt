// Stand-in for androidx.media3 (not served here): the listener interfaces the adapter implements.
package androidx.media3.common.util

fun interface Consumer<T> {
    fun accept(value: T)
}

class ListenerSet {
    fun interface Event<T> {
        fun invoke(value: T)
    }
}
