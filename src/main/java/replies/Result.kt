/*
 * A method-call reply that either succeeds with a value or reports that the method is not
 * implemented.
 */
package replies

import channels.MethodResult

interface Result : MethodResult {
    fun success(value: Any?)
    fun notImplemented()
}
