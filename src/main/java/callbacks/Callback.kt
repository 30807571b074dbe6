/*
 * Two entry points, one mapping an input to a Resource and one to nothing.
 */
package callbacks

import resources.Resource

interface Callback {
    fun apply(input: Any?): Resource?
    fun applyVoid(input: Any?): Void?
}
