/*
 * Receives a dispatched result of any type, including null.
 */
package streams

interface ImageStreamListener {
    fun dispatchResult(result: Any?)
}
