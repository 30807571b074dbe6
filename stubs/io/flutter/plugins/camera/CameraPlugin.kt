// Stand-ins for the camera plugin's classes (not served here): its error object and result callbacks.
package io.flutter.plugins.camera

/** The error handed to a result callback. */
data class z_2(val code: String, val message: String?, val details: Any?)

fun interface w_2 {
    fun a(error: z_2)
}

fun interface x_2 {
    fun a(error: z_2)
}

fun interface y_2 {
    fun a(error: z_2)
}

interface u_2 {
    fun a(s: String)
}

/** The plugin's handler: c.Z.N(s) hands a camera error to the messenger that the caller supplies. */
class d_2(val c: Camera) {
    class Camera(val Z: Messenger)

    fun interface Messenger {
        fun N(s: String)
    }
}
