/*
 * Shows image URLs as a grid of square rounded thumbnails sized from the width w. Each image is
 * loaded through ImageLoader, and a tap reports its position to an optional click listener. Size
 * and margins are set once per holder, when it is created.
 */
package com.obnoria.zyeducation.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.SizeUtils
import com.makeramen.roundedimageview.RoundedImageView
import com.obnoria.zyeducation.R
import com.obnoria.zyeducation.callback.OnItemClickListener
import com.obnoria.zyeducation.utils.ImageLoader

class ImageListAdapter(val context: Context, val list: List<String>, val w: Int) :
    RecyclerView.Adapter<ImageListAdapter.ViewHolder>() {

    private var onItemClickListener: OnItemClickListener<Int>? = null
    fun setOnItemClickListener(listener: OnItemClickListener<Int>?) { onItemClickListener = listener }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(context).inflate(R.layout.view_image_list, parent, false)
        );
    }

    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * Each bind sets a new click listener that reports the position passed to this call.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        ImageLoader.showImageUrl(context, list[position], holder.imgCover)
        holder.imgCover.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                onItemClickListener?.onClick(position)
            }

        })
    }

    inner class ViewHolder(val item: View) : RecyclerView.ViewHolder(item) {
        val imgCover: RoundedImageView

        init {
            imgCover = item.findViewById(R.id.imgCover)
            // Each side is a third of w, by integer division, minus 5dp. With w = 1080 px and 5dp
            // converting to 15 px, the image is 345 px square, and a 5dp margin is then added on
            // every side.
            var params =
                LinearLayout.LayoutParams(w / 3 - SizeUtils.dp2px(5F), w / 3 - SizeUtils.dp2px(5F))
            params.setMargins(
                SizeUtils.dp2px(5F),
                SizeUtils.dp2px(5F),
                SizeUtils.dp2px(5F),
                SizeUtils.dp2px(5F)
            )
            imgCover.layoutParams = params

        }
    }
}
