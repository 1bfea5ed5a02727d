/*
 * Binds course categories into rows showing an image and a name, and reports taps on a row to an
 * optional click listener with that row's adapter position. Rows are inflated from
 * view_home_category_list without attaching to the parent, and getItemCount follows list.size, so
 * the list passed in is the only data source.
 */
package com.obnoria.zyeducation.adapter.home

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.obnoria.zyeducation.R
import com.obnoria.zyeducation.bean.CourseCategoryBean
import com.obnoria.zyeducation.callback.OnItemClickListener
import com.obnoria.zyeducation.utils.ImageLoader

class HomeCategoryAdapter(val context: Context,
                          val list: List<CourseCategoryBean>
) : RecyclerView.Adapter<HomeCategoryAdapter.ViewHolder>() {

    /**
     * Null until setOnItemClickListener is called; taps before that, or after passing null, do
     * nothing.
     */
    private var onItemClickListener: OnItemClickListener<Int>? = null
    fun setOnItemClickListener(listener: OnItemClickListener<Int>?) { onItemClickListener = listener }

    inner class ViewHolder(val item: View) : RecyclerView.ViewHolder(item) {
        val linCate: LinearLayout = item.findViewById(R.id.linCate)
        val imgCategory: ImageView = item.findViewById(R.id.imgCategory)
        val tvCategoryName: TextView = item.findViewById(R.id.tvCategoryName)

        init {
            // Set once per holder, so the position is read from adapterPosition at tap time rather
            // than captured at bind.
            linCate.setOnClickListener {
                onItemClickListener?.onClick(adapterPosition)
            }
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.view_home_category_list, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        ImageLoader.showImageUrl(context, list[position].img, holder.imgCategory)
        holder.tvCategoryName.text = list[position].name
    }

}
