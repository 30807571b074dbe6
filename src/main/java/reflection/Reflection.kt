package reflection

interface ObjectConstructorFactory {
    fun createInstance(): Any?
}

/** Makes instances without running a constructor, through sun.misc.Unsafe. */
class DefaultInstanceCreator private constructor() {
    private val unsafe = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe")
        .apply { isAccessible = true }.get(null)
    private val allocateInstance = unsafe.javaClass.getMethod("allocateInstance", Class::class.java)

    fun create(clazz: Class<*>): Any? = allocateInstance.invoke(unsafe, clazz)

    companion object {
        val instance = DefaultInstanceCreator()
    }
}
