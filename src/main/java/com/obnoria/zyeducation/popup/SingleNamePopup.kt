/*
 * Shows a single-choice list popup in which one row, chosen by selectIndex, is drawn in a
 * highlight colour. A tapped row is reported by its index to the registered listener, and then the
 * popup closes. The adapter is created once in init and reads list and selectIndex directly each
 * time it binds a row. For that reason, both update overloads and updateData change those fields
 * and then ask the adapter to redraw. The popup slides down into view and slides back up when it
 * is dismissed.
 */
package com.obnoria.zyeducation.popup

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obnoria.zyeducation.R
import com.obnoria.zyeducation.adapter.BaseRecyclerAdapter
import com.obnoria.zyeducation.callback.OnItemClickListener
import razerdp.basepopup.BasePopupWindow

@Suppress("UNUSED_ANONYMOUS_PARAMETER")
class SingleNamePopup : BasePopupWindow {

    /**
     * The binding code reads this field, not the adapter's copy, so replacing the list without
     * refreshing the adapter leaves rows and click indexes out of step.
     */
    var list = arrayListOf<String>()
    /**
     * The default of 0 highlights the first row; -1 highlights no row.
     */
    var selectIndex = 0
    private var baseRecyclerAdapter: BaseRecyclerAdapter<String>? = null
    private var onItemClickListener: OnItemClickListener<Int>? = null
    fun setOnItemClickListener(listener: OnItemClickListener<Int>?) { onItemClickListener = listener }

    constructor(context: Context) : super(context) {
        setBackPressEnable(false)
        setAlignBackground(true)
        init()
    }

    constructor(context: Context, w: Int, h: Int) : super(context) {
        setMaxHeight(h)
        setBackPressEnable(false)
        setAlignBackground(true)
        init()
    }

    /**
     * The list is assigned before init so the adapter is built over datas from the start.
     */
    constructor(context: Context, h: Int, datas: ArrayList<String>) : super(context) {
        setMaxHeight(h)
        list = datas
        setBackPressEnable(false)
        setAlignBackground(true)
        init()
    }

    fun update(index: Int) {
        selectIndex = index
        baseRecyclerAdapter?.notifyDataSetChanged()
    }

    /**
     * Selects the first exact match, or -1 if there is none. For example, with the list [A, B, A],
     * "A" selects 0 and "C" selects -1, which leaves every row in the normal colour.
     */
    fun update(text: String) {
        selectIndex = -1
        for (i in list.indices) {
            if (text == list[i]) {
                selectIndex = i
                break
            }
        }

        baseRecyclerAdapter?.notifyDataSetChanged()
    }

    private fun init() {
        val rvList = findViewById<RecyclerView>(R.id.rvList)
        rvList.layoutManager = LinearLayoutManager(context)
        baseRecyclerAdapter = BaseRecyclerAdapter<String>(list, R.layout.view_single_name_list, object : BaseRecyclerAdapter.OnBindViewListener<String> {
            override fun onItemViewBinding(viewHolder: RecyclerView.ViewHolder, position: Int) {
                val layout = viewHolder.itemView.findViewById<LinearLayout>(R.id.linListItem)
                val tvName = viewHolder.itemView.findViewById<TextView>(R.id.tvName)
                val vSplit = viewHolder.itemView.findViewById<View>(R.id.vSplit)
                if (selectIndex == position) {
                    tvName.setTextColor(Color.parseColor("#FF5339"))
                } else {
                    tvName.setTextColor(Color.parseColor("#333333"))
                }
                // Only the last row hides its divider, so a one-row list shows no divider at all.
                if (position == list.size - 1) {
                    vSplit.visibility = View.GONE
                } else {
                    vSplit.visibility = View.VISIBLE
                }

                tvName.text = list[position]
                // The listener receives the row's position before the popup is dismissed.
                layout.setOnClickListener {
                    onItemClickListener?.onClick(position)
                    dismiss()
                }
            }
        })
        rvList.adapter = baseRecyclerAdapter
    }

    /**
     * Both the field and the adapter must get the new list, because binding and click indexes rely
     * on the field.
     */
    fun updateData(datas: ArrayList<String>) {
        list = datas
        baseRecyclerAdapter?.refresh(datas)
    }

    override fun onCreateShowAnimation(): Animation {
        // Starts one full height of its own size above its rest position (-1) and slides down to 0
        // over 450 ms.
        val ta = TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, -1f,
                Animation.RELATIVE_TO_SELF, 0f
        )
        ta.duration = 450
        return ta
    }

    override fun onCreateDismissAnimation(): Animation {
        val ta = TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, -1f
        )
        ta.duration = 450
        return ta
    }

    override fun onCreateContentView(): View {
        return createPopupById(R.layout.popup_view_single_name)
    }
}
