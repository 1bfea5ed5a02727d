/*
 * Shows teacher rows by handing the teacher list, the row layout and an anonymous bind callback to
 * BaseRecyclerAdapter. The callback looks up the row's views by id on every bind and fills them
 * from list[position]: head image, qualification tags, teaching types, name, sex icon and rating.
 * It also sends taps on the row container to onItemClickListener.
 */
package com.obnoria.zyeducation.adapter.home

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.LogUtils
import com.makeramen.roundedimageview.RoundedImageView
import com.obnoria.zyeducation.R
import com.obnoria.zyeducation.adapter.BaseRecyclerAdapter
import com.obnoria.zyeducation.bean.TeacherBean
import com.obnoria.zyeducation.callback.OnItemClickListener
import com.obnoria.zyeducation.utils.ImageLoader
import com.obnoria.zyeducation.utils.TagUtils

/**
 * context, list and onItemClickListener are captured by the bind callback below, so the list
 * passed here is the one that position indexes.
 */
class GoldTeacherListAdapter(val context: Context,
                             val list: ArrayList<TeacherBean>,
                             val onItemClickListener: OnItemClickListener<Int>
): BaseRecyclerAdapter<TeacherBean>(list, R.layout.view_gold_teacher_list, object : BaseRecyclerAdapter.OnBindViewListener<TeacherBean> {
    override fun onItemViewBinding(holder: RecyclerView.ViewHolder, position: Int) {
        val imgHead = holder.itemView.findViewById<RoundedImageView>(R.id.imgTeacherHead)
        val linTag = holder.itemView.findViewById<LinearLayout>(R.id.linTag)
        val tvName = holder.itemView.findViewById<TextView>(R.id.tvName)
        val tvType = holder.itemView.findViewById<TextView>(R.id.tvType)
        val imgSex = holder.itemView.findViewById<ImageView>(R.id.imgSex)
        val ratBar = holder.itemView.findViewById<RatingBar>(R.id.ratingTeacher)
        val rlTeacher = holder.itemView.findViewById<RelativeLayout>(R.id.rlTeacher)

        ImageLoader.showImageUrl(context, list[position].headImg, imgHead)
        TagUtils.showTag(context, list[position].qualificationsName, linTag)

        // Comma-separated teaching types are shown with bar separators, so "A,B" becomes "A | B";
        // a null value leaves the text empty.
        val typeStr = list[position].teachingType?.replace(",", " | ")
        tvType.text = typeStr

        tvName.text = list[position].nickname

        // The sex icon is hidden when sex is null; 1 selects the boy icon and 0 the girl icon.
        if (list[position].sex != null) {
            imgSex.visibility = View.VISIBLE
            if (list[position].sex == 1) {
                imgSex.setImageResource(R.mipmap.icon_boy)
            } else if (list[position].sex == 0) {
                imgSex.setImageResource(R.mipmap.icon_girl)
            }
        } else {
            imgSex.visibility = View.GONE
        }

        LogUtils.e("===当前星级--" + list[position].score)

        // The bar shows half of avgScore, or half of score when avgScore is not positive; avgScore
        // 0 and score 7 give 3.5, and both non-positive give 0.
        if (list[position].avgScore > 0) {
            ratBar.rating = list[position].avgScore/2
        } else if (list[position].score > 0) {
            ratBar.rating = list[position].score/2
        } else {
            ratBar.rating = 0F
        }

        // The listener is replaced on every bind and reports the position captured at that bind.
        rlTeacher.setOnClickListener {
            onItemClickListener.onClick(position)
        }

    }

}) {

    inner class ViewHolder(val item: View) : RecyclerView.ViewHolder(item) {
        val imgTeacherHead: RoundedImageView = item.findViewById(R.id.imgTeacherHead)
        val linTag: LinearLayout = item.findViewById(2131296856)
        val tvName: TextView = item.findViewById(R.id.tvMonthDay)
        val tvType: TextView = item.findViewById(2131297513)
        val imgSex: ImageView = item.findViewById(R.id.imgSex)
        val ratingTeacher: RatingBar = item.findViewById(2131297079)
        val rlTeacher: RelativeLayout = item.findViewById(R.id.rlSur)

        init {
            rlTeacher.setOnClickListener {
                onItemClickListener?.onClick(adapterPosition)
            }
        }

    }

}
