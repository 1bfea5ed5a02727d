/*
 * Binds organizations into rows showing logo, name, address and rating, inflated from
 * view_home_organization_list. Taps on a row go to an optional click listener, with
 * adapterPosition read at tap time. onBindViewHolder also hides the divider on the last row, so
 * only rows between items show one.
 */
package com.obnoria.zyeducation.adapter.home

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.makeramen.roundedimageview.RoundedImageView
import com.obnoria.zyeducation.R
import com.obnoria.zyeducation.bean.OrganBean
import com.obnoria.zyeducation.callback.OnItemClickListener
import com.obnoria.zyeducation.utils.ImageLoader

class HomeOrganizationListAdapter(val context: Context,
                                  val list: List<OrganBean>
) : RecyclerView.Adapter<HomeOrganizationListAdapter.ViewHolder>() {

    /**
     * Stays null until setOnItemClickListener is called, and taps are ignored while it is null.
     */
    private var onItemClickListener: OnItemClickListener<Int>? = null
    fun setOnItemClickListener(listener: OnItemClickListener<Int>?) { onItemClickListener = listener }

    inner class ViewHolder(val item: View) : RecyclerView.ViewHolder(item) {
        val linOrgan: LinearLayout = item.findViewById(R.id.linOrgan)
        val imgOrganHead: RoundedImageView = item.findViewById(R.id.imgOrganHead)
        val tvOrganName: TextView = item.findViewById(R.id.tvOrganName)
        val tvOrganAddress: TextView = item.findViewById(R.id.tvOrganAddress)
        val ratBar: RatingBar = item.findViewById(R.id.ratBar)
        val vSplit: View = item.findViewById(R.id.vSplit)

        init {
            linOrgan.setOnClickListener {
                onItemClickListener?.onClick(adapterPosition)
            }
        }

    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.view_home_organization_list, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        ImageLoader.showImageUrl(context, list[position].mechanismLogo, holder.imgOrganHead)
        holder.tvOrganName.text = list[position].mechanismName
        // Area name and street address are joined with no separator.
        holder.tvOrganAddress.text = list[position].areaName + list[position].mechanismAddress
        // Only avgScore is used, halved for the bar: avgScore 9 shows 4.5, and zero or negative
        // shows 0.
        if (list[position].avgScore > 0) {
            holder.ratBar.rating = list[position].avgScore/2
        } else {
            holder.ratBar.rating = 0F
        }

        // Visibility is set in both branches because holders are recycled, so a holder that once
        // held the last row must show its divider again at another position.
        if (position == list.size-1) {
            holder.vSplit.visibility = View.GONE
        } else {
            holder.vSplit.visibility = View.VISIBLE
        }

    }

}
