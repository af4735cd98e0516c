package com.quanebex.baselib.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.ByteArrayOutputStream

object BitmapTools {

    /** Uploads are kept under this many bytes where JPEG quality allows. */
    private const val MAX_BYTES = 500 * 1024

    /**
     * Reads the image at path scaled down to about the screen's size and compresses it: PNG when
     * ext is "png", else JPEG, lowering the quality until it fits MAX_BYTES (down to 30).
     */
    @JvmStatic
    fun reducePhotos(context: Context, path: String, ext: String): ByteArray {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(path, bounds)
        val dm = context.resources.displayMetrics
        val maxSide = maxOf(dm.widthPixels, dm.heightPixels, 1280)
        var sample = 1
        while (maxOf(bounds.outWidth, bounds.outHeight) / sample > maxSide) sample *= 2
        val bitmap = BitmapFactory.decodeFile(path, BitmapFactory.Options().apply { inSampleSize = sample })
            ?: return ByteArray(0)
        val out = ByteArrayOutputStream()
        if (ext.equals("png", true)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
        } else {
            var quality = 90
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out)
            while (out.size() > MAX_BYTES && quality > 30) {
                out.reset()
                quality -= 10
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out)
            }
        }
        return out.toByteArray()
    }
}
