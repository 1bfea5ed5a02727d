package com.obnoria.zyeducation.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.widget.ImageView
import androidx.annotation.DrawableRes
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.obnoria.zyeducation.callback.OnCallback
import com.obnoria.zyeducation.http.HttpUrl

/**
 * Image loading through Glide. showImage loads a resource id, a local path or a full URL as given;
 * showImageUrl loads a server path relative to HttpUrl.BASE_IMG_URL. A null image view is ignored.
 */
object ImageLoader {

    fun showImage(context: Context, @DrawableRes res: Int, imageView: ImageView?) {
        if (imageView == null) return
        Glide.with(context).load(res).into(imageView)
    }

    fun showImage(context: Context, @DrawableRes res: Int, @DrawableRes placeholder: Int, imageView: ImageView?) {
        if (imageView == null) return
        Glide.with(context).load(res).placeholder(placeholder).error(placeholder).into(imageView)
    }

    fun showImage(context: Context, path: String?, imageView: ImageView?) {
        if (imageView == null) return
        Glide.with(context).load(path).into(imageView)
    }

    fun showImage(context: Context, path: String?, @DrawableRes placeholder: Int, imageView: ImageView?) {
        if (imageView == null) return
        Glide.with(context).load(path).placeholder(placeholder).error(placeholder).into(imageView)
    }

    fun showImageUrl(context: Context, path: String?, imageView: ImageView?) {
        if (imageView == null) return
        Glide.with(context).load(serverUrl(path)).into(imageView)
    }

    fun showImageUrl(context: Context, path: String?, @DrawableRes placeholder: Int, imageView: ImageView?) {
        if (imageView == null) return
        Glide.with(context).load(serverUrl(path)).placeholder(placeholder).error(placeholder).into(imageView)
    }

    /**
     * Shows a frame of the video at url (a local file or a full URL) as its thumbnail.
     */
    fun loadVideoImg(context: Context, url: String, imageView: ImageView?) {
        if (imageView == null) return
        Glide.with(context).load(url).into(imageView)
    }

    /**
     * Same as above, and hands the frame to callback as a BitmapDrawable, or null when no frame
     * could be read.
     */
    fun loadVideoImg(context: Context, path: String, imageView: ImageView?, callback: OnCallback<BitmapDrawable>) {
        Glide.with(context).asBitmap().load(path).into(object : CustomTarget<Bitmap>() {
            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                val drawable = BitmapDrawable(context.resources, resource)
                imageView?.setImageDrawable(drawable)
                callback.callback(drawable)
            }

            override fun onLoadFailed(errorDrawable: Drawable?) {
                callback.callback(null)
            }

            override fun onLoadCleared(placeholder: Drawable?) {
            }
        })
    }

    // A null or empty path loads nothing, so the placeholder (if any) shows.
    private fun serverUrl(path: String?): String? =
        if (path.isNullOrEmpty()) null else HttpUrl.BASE_IMG_URL + path
}
