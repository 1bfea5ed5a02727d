/*
 * Works as a Glide bitmap transformation that lets CenterCrop first fit the source to the
 * requested size. The cropped bitmap is then handed to BlurImageview.fastBlur, and the stored
 * context exists only for that call.
 */
package com.obnoria.zyeducation.conf

import android.content.Context
import android.graphics.Bitmap
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.obnoria.zyeducation.utils.BlurImageview
import java.security.MessageDigest

/**
 * Center-crops the image, then blurs it with radius 25.
 */
class GlideBlurTransformation(c: Context) : CenterCrop() {

    var context: Context

    init {
        context=c
    }

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        // super.transform may draw the crop from the pool rather than allocating a new bitmap.
        val bitmap = super.transform(pool, toTransform, outWidth, outHeight)

        return BlurImageview.fastBlur(context,bitmap,25)
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
    }
}
