package introspection

import java.lang.reflect.Constructor
import java.util.logging.Logger

object ReflectionHelper {
    val logger: Logger = Logger.getLogger(ReflectionHelper::class.java.name)

    fun describe(constructor: Constructor<*>): String =
        constructor.declaringClass.name + constructor.parameterTypes.joinToString(", ", "(", ")") { it.simpleName }
}
