/*
 * Bottom sheet listing contact phone numbers. updateData turns a comma-separated string into rows,
 * and tapping a row asks for confirmation through CusDialog and dials only when the dialog answers
 * 1. init builds the adapter once over the same list that updateData refills, so the two must
 * share that instance. Back press is disabled, so the sheet closes only through a row tap or
 * caller code.
 */
package com.obnoria.zyeducation.popup

import android.content.Context
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.animation.Animation
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.PhoneUtils
import com.obnoria.zyeducation.R
import com.obnoria.zyeducation.adapter.BaseRecyclerAdapter
import com.obnoria.zyeducation.bean.OtherBean
import com.obnoria.zyeducation.callback.OnCallback
import com.obnoria.zyeducation.custom.CusDialog
import razerdp.basepopup.BasePopupWindow

class PopupCutomer : BasePopupWindow {
    /**
     * Backing list handed to the adapter; it is changed in place and never replaced, so the
     * adapter keeps seeing its contents.
     */
    private var list = ArrayList<OtherBean>()
    private var phoneList = ArrayList<String>()
    private var baseAdapter: BaseRecyclerAdapter<OtherBean>? = null

    constructor(context: Context) : super(context) {
        setBackPressEnable(false)
        setPopupGravity(Gravity.BOTTOM)
        init()
    }

    constructor(context: Context, w: Int, h: Int) : super(context, w, h) {
        setBackPressEnable(false)
        setPopupGravity(Gravity.BOTTOM)
        init()
    }

    /**
     * Example: "111,222" yields two rows, "111" yields one row, and an empty string clears all
     * rows.
     */
    fun updateData(phone: String) {
        list.clear()
        phoneList.clear()
        if (!TextUtils.isEmpty(phone)) {
            if (phone.contains(",")) {
                phoneList.addAll(phone.split(","))
            } else {
                phoneList.add(phone)
            }
        }
        // Each row pairs the fixed contact label with one number.
        for (i in 0 until phoneList.size) {
            val otherBean = OtherBean()
            otherBean.name = "联系客服"
            otherBean.phone = phoneList[i]
            list.add(otherBean)
        }
        // Redraws every row, since the whole list was rebuilt.
        baseAdapter?.notifyDataSetChanged()
    }

    private fun init() {
        val rvPhone = findViewById<RecyclerView>(R.id.rvPhone)
        rvPhone.layoutManager = LinearLayoutManager(context)
        baseAdapter = BaseRecyclerAdapter(
            list,
            R.layout.popup_contact_customer_list,
            object : BaseRecyclerAdapter.OnBindViewListener<OtherBean> {
                override fun onItemViewBinding(viewHolder: RecyclerView.ViewHolder, position: Int) {
                    val tvPhone = viewHolder.itemView.findViewById<TextView>(R.id.tvPhone)
                    val linCustomer = viewHolder.itemView.findViewById<LinearLayout>(R.id.linCustomer)
                    // Shown as the label, a colon, then the number, for example label:111.
                    tvPhone.text = list[position].name + ":" + list[position].phone
                    // position is captured when the row is bound and read again when the click or
                    // the dialog answer arrives.
                    linCustomer.setOnClickListener {
                        CusDialog.showContact(
                            this@PopupCutomer.context,
                            "是否拨打\r\n${list[position].phone}",
                            object : OnCallback<Int> {
                                override fun callback(t: Int?) {
                                    if (t != null) {
                                        when (t) {
                                            // Any other answer, or null, leaves the number
                                            // undialed.
                                            1 -> {
                                                PhoneUtils.call(list[position].phone)
                                            }
                                        }
                                    }
                                }

                            })
                        // The sheet closes right after the dialog opens, without waiting for its
                        // answer; the dialog was given the popup's context.
                        dismiss()
                    }
                }
            })
        rvPhone.adapter = baseAdapter
    }

    override fun onCreateShowAnimation(): Animation {
        return getTranslateVerticalAnimation(1f, 0f, 500)
    }

    override fun onCreateDismissAnimation(): Animation {
        return getTranslateVerticalAnimation(0f, 1f, 500)
    }

    override fun onCreateContentView(): View {
        return createPopupById(R.layout.popup_contact_customer)
    }

}
