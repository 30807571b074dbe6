/*
 * Writes false to the session's volatile throttled flag, and other threads then see that value.
 */
package scheduling

import scanning.BarcodeScannerSession

/** Ends a session's throttle, so that the next frame is scanned. */
class DelayedTask(val kind: Int, private val session: BarcodeScannerSession) : Runnable {
    override fun run() {
        session.throttled = false
    }
}
