/*
 * Shows a list of CourseBean records as rows in the home recommended-course list, with one
 * inflated row per item. onBindViewHolder fills each recycled ViewHolder from the item at its
 * position: cover image, title, price, sold count, an optional course tag and a divider. Each
 * holder sets up its click handler once, when it is created. On a click, that handler passes the
 * holder's current adapterPosition to whatever listener is set at that moment.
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

import com.makeramen.roundedimageview.RoundedImageView
import com.obnoria.zyeducation.R
import com.obnoria.zyeducation.bean.CourseBean
import com.obnoria.zyeducation.callback.OnItemClickListener
import com.obnoria.zyeducation.utils.ImageLoader

class HomeRecomListAdapter(
    val context: Context,
    val list: List<CourseBean>
) : RecyclerView.Adapter<HomeRecomListAdapter.ViewHolder>() {

    /**
     * Nullable, so clicks are ignored until setOnItemClickListener is called, and again after it
     * is called with null.
     */
    private var onItemClickListener : OnItemClickListener<Int>? = null
    fun setOnItemClickListener(listener: OnItemClickListener<Int>?) { onItemClickListener = listener }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(context).inflate(
                R.layout.view_home_recom_course_list,
                parent,
                false
            )
        )
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // imgs is a comma-separated list of URLs; the first one is used as the cover
        val cover = list[position].imgs?.split(",")
        if (cover != null){
            if (cover.isNotEmpty()){
                ImageLoader.showImageUrl(context, cover[0],holder.imgCover)
            }else{
                ImageLoader.showImageUrl(context, list[position].imgs,holder.imgCover)
            }
        }else{
            ImageLoader.showImage(context,R.drawable.bg_img_def,holder.imgCover)
        }
        holder.tvTitle.text = list[position].courseName
        // Always two decimals, using the default locale, so a price of 12.5 shows as "12.50".
        val price = String.format("%.2f", list[position].price)
        holder.tvPrice.text = price
        holder.tvSold.text = String.format("已售 %s", list[position].sales + list[position].correctSales)

        // Both branches set the tag's visibility explicitly, because a recycled holder would
        // otherwise keep the previous row's state.
        if (list[position].courseMode ==  "lower"){
            holder.imgTag.visibility = View.VISIBLE
            when(list[position].courseTag){
                "experienceCourse" ->{
                    holder.imgTag.setImageResource(R.mipmap.table_tyk)
                }
                "groupCourse" -> {
                    holder.imgTag.setImageResource(R.mipmap.table_ttk)
                }
                "educationCourse" ->{
                    holder.imgTag.setImageResource(R.mipmap.table_sjk)
                }
            }
        }else{
            holder.imgTag.visibility = View.GONE
        }

        // The divider is hidden under the last row only. It is reset both ways because recycled
        // holders can move between the last and other positions.
        if (position == list.size -1){
            holder.vSplit.visibility = View.GONE
        }else{
            holder.vSplit.visibility = View.VISIBLE
        }
    }

    /**
     * Looks up the row's views once per inflated row, so binding does not repeat findViewById.
     */
    inner class ViewHolder(val item: View) : RecyclerView.ViewHolder(item) {
        val linHomeCourse: LinearLayout = item.findViewById(R.id.linHomeCourse)
        val imgCover: RoundedImageView = item.findViewById(R.id.imgCover)
        val imgTag: ImageView = item.findViewById(R.id.imgTag)
        val tvTitle: TextView = item.findViewById(R.id.tvTitle)
        val tvPrice: TextView = item.findViewById(R.id.tvPrice)
        val tvSold: TextView = item.findViewById(R.id.tvSold)
        val vSplit: View = item.findViewById(R.id.vSplit)
        init {
            // The listener is installed once here and reads adapterPosition when clicked, so it
            // reports the row's current position even after items move. RecyclerView gives
            // NO_POSITION (-1) while the holder is being removed.
            linHomeCourse.setOnClickListener {
                onItemClickListener?.onClick(adapterPosition)
            }
        }
    }
}
