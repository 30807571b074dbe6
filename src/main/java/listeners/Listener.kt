/*
 * Tests whether a view belongs to a wanted view class.
 */
package listeners

import android.view.View

interface Listener {
    fun matchesViewClass(view: View?): Boolean
}
