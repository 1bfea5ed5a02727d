/*
 * Shows a list of TeacherBean records as rows in the home teacher list, each with a head image,
 * nickname and teaching types. The avatar border color is chosen from the row position.
 * onCreateViewHolder inflates a row, and onBindViewHolder fills it and attaches a click handler.
 * That handler reports the bound position to an optional listener.
 */
package com.obnoria.zyeducation.adapter.home

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.makeramen.roundedimageview.RoundedImageView
import com.obnoria.zyeducation.R
import com.obnoria.zyeducation.bean.TeacherBean
import com.obnoria.zyeducation.callback.OnItemClickListener
import com.obnoria.zyeducation.utils.ImageLoader

class HomeTeacherListAdapter(
    val context: Context,
    val list: List<TeacherBean>
) : RecyclerView.Adapter<HomeTeacherListAdapter.ViewHolder>() {

    /**
     * Nullable, so row clicks do nothing until a listener is set.
     */
    private var onItemClickListener : OnItemClickListener<Int>? = null
    fun setOnItemClickListener(listener: OnItemClickListener<Int>?) { onItemClickListener = listener }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(context).inflate(
                R.layout.view_home_teacher_list,
                parent,
                false
            )
        )
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        ImageLoader.showImageUrl(context, list[position].headImg, R.drawable.bg_img_def,holder.imgTeacherHead)
        holder.tvName.text = list[position].nickname
        // Shows the comma-separated teaching types with " | " between them, so "a,b" becomes "a |
        // b". A null teachingType sets null text, which a TextView displays as empty.
        holder.tvType.text = list[position].teachingType?.replace(",", " | ")

        // border color cycles through three colors
        when(position%3){
            // position % 3 picks the color, so positions 0, 3 and 6 share the first color, and
            // position 4 gives 1, the second color.
            0 ->{
                holder.imgTeacherHead.borderColor = Color.parseColor("#EF3854")
            }
            1 ->{
                holder.imgTeacherHead.borderColor = Color.parseColor("#F8C201")
            }
            2 ->{
                holder.imgTeacherHead.borderColor = Color.parseColor("#015CB8")
            }
            else ->{
                holder.imgTeacherHead.borderColor = Color.parseColor("#EF3854")
            }
        }

        // The listener is replaced on every bind, so the position reported is the one captured
        // when this row was last bound.
        holder.linTeacher.setOnClickListener {
            onItemClickListener?.onClick(position)
        }
    }

    /**
     * Holds only the looked-up views. Click handling is attached in onBindViewHolder, not here.
     */
    inner class ViewHolder(val item: View) : RecyclerView.ViewHolder(item) {
        val imgTeacherHead: RoundedImageView = item.findViewById(R.id.imgTeacherHead)
        val linTeacher: LinearLayout = item.findViewById(R.id.linTeacher)
        val tvName: TextView = item.findViewById(R.id.tvName)
        val tvType: TextView = item.findViewById(R.id.tvType)

    }
}
