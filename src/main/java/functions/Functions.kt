/*
 * Two single-method functions, each mapping an optional input to an optional output.
 */
package functions

fun interface ResultMapper {
    fun map(input: Any?): Any?
}

fun interface Invoker {
    fun invoke(input: Any?): Any?
}
