/*
 * Shows saved search history entries, each with its name and a delete button. Tapping a row
 * reports its current adapter position to the registered click listener. Tapping delete removes
 * the entry from the history store through DBHistoryUtils, drops it from the list and redraws
 * every row. The list passed in is changed directly, so the caller's reference sees the removals
 * too.
 */
package com.obnoria.zyeducation.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obnoria.zyeducation.R
import com.obnoria.zyeducation.bean.HistoryBean
import com.obnoria.zyeducation.callback.OnItemClickListener
import com.obnoria.zyeducation.utils.DBHistoryUtils

class HistorySearchAdapter(val context: Context, val list: ArrayList<HistoryBean>) :
    RecyclerView.Adapter<HistorySearchAdapter.ViewHolder>() {

    private var onItemClickListener: OnItemClickListener<Int>? = null
    fun setOnItemClickListener(listener: OnItemClickListener<Int>?) { onItemClickListener = listener }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(context).inflate(R.layout.view_history_search_list, parent, false)
        );
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.tvHistoryName.text = list[position].name

        // Storage is updated before the in-memory list, so both lose the same entry;
        // notifyDataSetChanged then rebinds all rows.
        holder.rlDel.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                DBHistoryUtils.remove(list[position])
                list.removeAt(position)
                notifyDataSetChanged()
            }

        })
    }

    inner class ViewHolder(val item: View) : RecyclerView.ViewHolder(item) {
        var rlContent: RelativeLayout
        var tvHistoryName: TextView
        var rlDel: RelativeLayout

        init {
            rlContent = item.findViewById(R.id.rlContent)
            tvHistoryName = item.findViewById(R.id.tvHistoryName)
            rlDel = item.findViewById(R.id.rlDel)
            // This listener is set once per holder, so it reads adapterPosition at click time
            // rather than a position captured at bind time.
            rlContent.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    onItemClickListener?.onClick(adapterPosition)
                }

            })
        }

    }
}
