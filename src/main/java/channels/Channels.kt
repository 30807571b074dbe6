/*
 * A named method call with its arguments, and a handler that takes it with a reply object.
 */
package channels

class MethodCall(val method: String, val arguments: Any?)

interface MethodResult

interface MethodCallHandler {
    fun onMethodCall(call: MethodCall, result: MethodResult)
}
