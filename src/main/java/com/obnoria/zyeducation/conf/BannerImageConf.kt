/*
 * Adapts the banner library's image loader. createImageView builds the RoundedImageView each page
 * shows, and displayImage fills it through the app's own ImageLoader utility. The constructor
 * arguments set type, which picks the corner radius, and isLocalImg, which decides whether path is
 * read as a resource id or as a URL string.
 */
package com.obnoria.zyeducation.conf

import android.content.Context
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import com.blankj.utilcode.util.SizeUtils
import com.makeramen.roundedimageview.RoundedImageView
import com.youth.banner.loader.ImageLoader
import com.obnoria.zyeducation.R

class  BannerImageConf: ImageLoader {

    constructor()
    constructor(isId: Boolean) {
        isLocalImg = isId
    }

    //背景 0  list内容1
    private var type: Int = 0
    private var isLocalImg: Boolean = false
    //isLocalImg = true   path  rid    =false path  url

    constructor(t: Int, isId:Boolean) {
        type = t
        isLocalImg = isId
    }

    constructor(t: Int) {
        type = t
    }

    override fun displayImage(context: Context?, path: Any?, imageView: ImageView?) {
        imageView?.scaleType = ImageView.ScaleType.CENTER_CROP
        // The path's text is compared with this exact literal and then mapped to that mipmap, so
        // the no_banner fallback is not passed on this branch.
        if (path.toString()=="R.mipmap.img_tjtp_2") {
            com.obnoria.zyeducation.utils.ImageLoader.showImage(context!!, R.mipmap.img_tjtp_2,imageView )
        } else {
            if (isLocalImg) {
                // path must print as an integer resource id, or toInt throws
                // NumberFormatException; context must be non-null here and on every branch.
                com.obnoria.zyeducation.utils.ImageLoader.showImage(context!!, path.toString().toInt(), R.drawable.no_banner, imageView)
            } else {
                com.obnoria.zyeducation.utils.ImageLoader.showImage(context!!, path.toString().trim(), R.drawable.no_banner, imageView)
            }
        }
    }

    override fun createImageView(context: Context): ImageView {
        val imageView = RoundedImageView(context)
        imageView.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        // Only type 1 gets 8dp rounded corners; every other value, including the default 0, gives
        // square corners.
        if (type == 1) {
            imageView.cornerRadius = SizeUtils.dp2px(8f).toFloat()
        } else {
            imageView.cornerRadius = 0f
        }

        return imageView
    }
}
