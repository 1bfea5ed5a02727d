/*
 * Serves the same banner image-loader role as BannerImageConf but uses a plain ImageView with no
 * corner setting and no special-cased path. isLocalImg alone decides whether path is parsed as a
 * numeric resource id or trimmed and loaded as a URL through showImageUrl. Both branches fall back
 * to no_banner.
 */
package com.obnoria.zyeducation.conf

import android.content.Context
import android.widget.ImageView
import com.youth.banner.loader.ImageLoader
import com.obnoria.zyeducation.R

class BannerPhotoConf : ImageLoader {
    private var isLocalImg: Boolean = false
    //isLocalImg = true   path  rid    =false path  url

    constructor()
    constructor(isId: Boolean) {
        isLocalImg = isId
    }

    override fun displayImage(context: Context?, path: Any?, imageView: ImageView?) {
        imageView?.scaleType = ImageView.ScaleType.CENTER_CROP
        if (isLocalImg) {
            com.obnoria.zyeducation.utils.ImageLoader.showImage(context!!, path.toString().toInt(), R.drawable.no_banner, imageView)
        } else {
            com.obnoria.zyeducation.utils.ImageLoader.showImageUrl(context!!, path.toString().trim(), R.drawable.no_banner, imageView)
        }
    }

    override fun createImageView(context: Context): ImageView {
        val imageView = ImageView(context)
        return imageView
    }

}
