/*
 * Forwards a warning to Android's logcat under the given tag.
 */
package logging

object Log {
    fun warn(tag: String, message: String) {
        android.util.Log.w(tag, message)
    }
}
