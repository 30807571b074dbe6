/*
 * A single-method callback that receives an error as a text message.
 */
package errors

fun interface ErrorCallback {
    fun onError(message: String)
}
