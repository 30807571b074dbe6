/*
 * Copies a bitmap into a new, mutable ARGB_8888 bitmap.
 */
package images

import android.graphics.Bitmap

object ImageConverter {
    /** A new ARGB_8888 copy of [bitmap]; the caller keeps and recycles the original. */
    fun convert(bitmap: Bitmap): Bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true)
}
