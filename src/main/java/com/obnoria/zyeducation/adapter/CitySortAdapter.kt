package com.obnoria.zyeducation.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.lljjcoder.style.citylist.sortlistview.SortModel
import com.obnoria.zyeducation.R

/**
 * City list of LocationCityActivity; the rows must already be sorted by letter, and the letter
 * header is shown on the first row of each letter.
 */
class CitySortAdapter(val context: Context, var list: List<SortModel>) : BaseAdapter() {

    override fun getCount(): Int = list.size

    override fun getItem(position: Int): Any = list[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val view = convertView ?: LayoutInflater.from(context).inflate(R.layout.item_city_sort, parent, false)
        val model = list[position]
        val tvLetter = view.findViewById<TextView>(R.id.tvCityLetter)
        if (position == getPositionForSection(model.sortLetters[0])) {
            tvLetter.visibility = View.VISIBLE
            tvLetter.text = model.sortLetters
        } else {
            tvLetter.visibility = View.GONE
        }
        view.findViewById<TextView>(R.id.tvCityName).text = model.name
        return view
    }

    /**
     * Position of the first row whose letter is section, or -1 if there is none.
     */
    fun getPositionForSection(section: Char): Int {
        for (i in list.indices) {
            if (list[i].sortLetters[0] == section) return i
        }
        return -1
    }

    fun updateListView(list: List<SortModel>) {
        this.list = list
        notifyDataSetChanged()
    }
}
