package com.obnoria.zyeducation.utils

import android.content.Context
import android.graphics.Bitmap

/**
 * Blurs a bitmap with a box blur: each pixel becomes the average of the (2 * radius + 1) pixels
 * around it, first along rows, then along columns. The source bitmap is left unchanged.
 */
object BlurImageview {

    fun fastBlur(context: Context, source: Bitmap, radius: Int): Bitmap {
        val w = source.width
        val h = source.height
        val pixels = IntArray(w * h)
        source.getPixels(pixels, 0, w, 0, 0, w, h)
        if (radius >= 1) {
            val temp = IntArray(w * h)
            blurPass(pixels, temp, w, h, radius, 1, w)    // rows
            blurPass(temp, pixels, h, w, radius, w, 1)    // columns
        }
        val result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        result.setPixels(pixels, 0, w, 0, 0, w, h)
        return result
    }

    /**
     * Averages every line of [src] into [dst]: a line has [len] pixels [step] apart, and line i
     * starts at i * [lineStep]. Pixels beyond an edge count as the edge pixel.
     */
    private fun blurPass(src: IntArray, dst: IntArray, len: Int, lines: Int, radius: Int, step: Int, lineStep: Int) {
        val div = 2 * radius + 1
        for (line in 0 until lines) {
            val start = line * lineStep
            var a = 0; var r = 0; var g = 0; var b = 0
            for (k in -radius..radius) {
                val p = src[start + k.coerceIn(0, len - 1) * step]
                a += p ushr 24; r += (p shr 16) and 0xFF; g += (p shr 8) and 0xFF; b += p and 0xFF
            }
            for (i in 0 until len) {
                dst[start + i * step] = ((a / div) shl 24) or ((r / div) shl 16) or ((g / div) shl 8) or (b / div)
                val out = src[start + (i - radius).coerceIn(0, len - 1) * step]
                val inp = src[start + (i + radius + 1).coerceIn(0, len - 1) * step]
                a += (inp ushr 24) - (out ushr 24)
                r += ((inp shr 16) and 0xFF) - ((out shr 16) and 0xFF)
                g += ((inp shr 8) and 0xFF) - ((out shr 8) and 0xFF)
                b += (inp and 0xFF) - (out and 0xFF)
            }
        }
    }
}
