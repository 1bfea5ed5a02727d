/*
 * Bottom sheet for choosing between two payment options and confirming. Tapping either row checks
 * its box, clears the other and records 1 or 2 in selectIndex. The confirm button sends that value
 * through onCallback before closing. updatePrice sets the shown amount and can be called any time
 * after construction.
 */
package com.obnoria.zyeducation.popup

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.animation.Animation
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import com.obnoria.zyeducation.R
import com.obnoria.zyeducation.callback.OnCallback
import razerdp.basepopup.BasePopupWindow

class PopupPay : BasePopupWindow {
    private var onCallback: OnCallback<Int>? = null
    fun setOnCallback(callback: OnCallback<Int>?) { onCallback = callback }
    /**
     * Starts at 1, the first row's value, so confirming without a tap reports 1.
     */
    var selectIndex = 1

    constructor(context: Context) : super(context) {
        setBackPressEnable(true)
        setPopupGravity(Gravity.BOTTOM)
        init()
    }

    /**
     * Width w is not used; h only caps the height, and the super call gets the context alone.
     */
    constructor(context: Context, w: Int, h: Int) : super(context) {
        setMaxHeight(h)
        setBackPressEnable(true)
        setPopupGravity(Gravity.BOTTOM)
        init()
    }

    fun updatePrice(price: String) {
        val tvPrice = findViewById<TextView>(R.id.tvPrice)
        tvPrice.text = price
    }

    private fun init() {
        val linAli = findViewById<LinearLayout>(R.id.linAli)
        val linWechat = findViewById<LinearLayout>(R.id.linWechat)
        val cbSelect = findViewById<CheckBox>(R.id.cbSelect)
        val cbSelect2 = findViewById<CheckBox>(R.id.cbSelect2)
        val tvSure = findViewById<TextView>(R.id.tvSure)
        // Both boxes are set by hand so exactly one stays checked after any row tap.
        linAli.setOnClickListener {
            cbSelect.isChecked = true
            cbSelect2.isChecked = false
            selectIndex = 1
        }
        linWechat.setOnClickListener {
            cbSelect.isChecked = false
            cbSelect2.isChecked = true
            selectIndex = 2
        }
        tvSure.setOnClickListener {
            onCallback?.callback(selectIndex)
            dismiss()
        }
    }

    override fun onCreateShowAnimation(): Animation {
        return getTranslateVerticalAnimation(1f, 0f, 500)
    }

    override fun onCreateDismissAnimation(): Animation {
        return getTranslateVerticalAnimation(0f, 1f, 500)
    }

    override fun onCreateContentView(): View {
        return createPopupById(R.layout.popup_pay)
    }

}
