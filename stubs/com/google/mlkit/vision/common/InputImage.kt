// Stand-in for ML Kit's InputImage (not served here): a bitmap or a YUV_420_888 media image.
package com.google.mlkit.vision.common

import android.graphics.Bitmap
import android.media.Image

class InputImage private constructor(
    val bitmap: Bitmap?,
    val mediaImage: Image?,
    val rotationDegrees: Int
) {
    companion object {
        /**
         * Any rotation is kept here, while ML Kit accepts only 0, 90, 180 or 270.
         */
        fun fromBitmap(bitmap: Bitmap, rotationDegrees: Int) = InputImage(bitmap, null, rotationDegrees)

        fun fromMediaImage(image: Image, rotationDegrees: Int) = InputImage(null, image, rotationDegrees)
    }
}
