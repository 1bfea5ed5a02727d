/*
 * Generic RecyclerView adapter that shows one placeholder row when the list is empty and otherwise
 * one row per element, inflated from the given layout. getItemCount and getItemViewType both test
 * the list size, so an empty list yields a single TYPE_EMPTY row that onCreateViewHolder inflates
 * from the empty-view layout. Binding of data rows is handed to the listener, which gets only the
 * holder and position.
 */
package com.obnoria.zyeducation.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.obnoria.zyeducation.R

open class BaseRecyclerAdapter<T>(// 数据集合
    private var mDataList: ArrayList<T>, // item布局
    private val itemLayout: Int, // 绑定数据
    private val onBindViewListener: OnBindViewListener<T>
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    // 有数据
    val TYPE_DATA = 2
    // 没有数据
    val TYPE_EMPTY = 1

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * 没有数据时的空ViewHolder
     */
    inner class EmptyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val viewHold: RecyclerView.ViewHolder
        if (viewType == TYPE_EMPTY) {
            val mView =
                LayoutInflater.from(parent.context).inflate(R.layout.view_empty, parent, false)
            viewHold = EmptyViewHolder(mView)
        } else {
            val mView = LayoutInflater.from(parent.context)
                .inflate(itemLayout, parent, false)
            viewHold = ViewHolder(mView)
        }

        return viewHold
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        if (viewHolder is BaseRecyclerAdapter<*>.ViewHolder) {
            onBindViewListener.onItemViewBinding(viewHolder, position)
        }
    }

    /**
     * Every position gets the same type, chosen only by whether the list is empty.
     */
    override fun getItemViewType(position: Int): Int {
        return if (mDataList.size <= 0) TYPE_EMPTY else TYPE_DATA;
    }

    override fun getItemCount(): Int {
        return if (mDataList.size <= 0) 1 else mDataList.size
    }

    /**
     * Swaps in a new list reference and redraws all rows; update() redraws without swapping, for
     * edits made in place to the current list.
     */
    fun refresh(mDataList: ArrayList<T>) {
        this.mDataList = mDataList
        notifyDataSetChanged()
    }

    fun update() {
        notifyDataSetChanged()
    }

    interface OnBindViewListener<T> {
        fun onItemViewBinding(viewHolder: RecyclerView.ViewHolder, position: Int)
    }
}
