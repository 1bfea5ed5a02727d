/*
 * Adapts the gallery picker's loading interface to the app's ImageLoader: images are
 * center-cropped and loaded by path, width, height and activity are ignored, clearing the memory
 * cache does nothing, and a null context throws NullPointerException.
 */
package com.obnoria.zyeducation.utils

import android.app.Activity
import android.content.Context
import android.widget.ImageView
import com.yancy.gallerypick.widget.GalleryImageView


class GlideImageLoader : com.yancy.gallerypick.inter.ImageLoader {
    override fun clearMemoryCache() {

    }

    override fun displayImage(activity: Activity?, context: Context?, path: String?, galleryImageView: GalleryImageView?, width: Int, height: Int) {
        galleryImageView?.scaleType = ImageView.ScaleType.CENTER_CROP
        com.obnoria.zyeducation.utils.ImageLoader.showImage(context
                ?: throw NullPointerException(), path, galleryImageView)
    }
}
