/*
 * Bottom sheet offering camera, album or cancel. The two picks report 1 or 2 through onCallback
 * and then close the sheet, while cancel only closes it. Each constructor sets gravity and
 * back-press handling, then init wires clicks on views from the layout that onCreateContentView
 * supplies.
 */
package com.obnoria.zyeducation.popup

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.animation.Animation
import android.widget.TextView
import com.obnoria.zyeducation.R
import com.obnoria.zyeducation.callback.OnCallback
import razerdp.basepopup.BasePopupWindow

class PopupChoice : BasePopupWindow {
    /**
     * Read at click time, so it may be set any time before a tap; when it is null, taps only
     * dismiss.
     */
    var onCallback: OnCallback<Int>? = null
    // Callers use both onCallback = … and setOnCallback(…); the JVM name keeps clear of the setter.
    @JvmName("setOnCallbackFun") fun setOnCallback(callback: OnCallback<Int>?) { onCallback = callback }

    constructor(context: Context) : super(context) {
        setBackPressEnable(true)
        setPopupGravity(Gravity.BOTTOM)
        init()
    }

    constructor(context: Context, w: Int, h: Int) : super(context, w, h) {
        setBackPressEnable(true)
        setPopupGravity(Gravity.BOTTOM)
        init()
    }

    private fun init() {
        val tvCamera = findViewById<TextView>(R.id.tvCamera)
        val tvAlbum = findViewById<TextView>(R.id.tvAlbum)
        val tvCancel = findViewById<TextView>(R.id.tvCancel)
        tvCamera.setOnClickListener {
            // The callback runs before dismiss, so the listener gets the choice while the sheet is
            // still showing.
            onCallback?.callback(1)
            dismiss()
        }
        tvAlbum.setOnClickListener {
            onCallback?.callback(2)
            dismiss()
        }
        tvCancel.setOnClickListener { dismiss() }
    }

    override fun onCreateShowAnimation(): Animation {
        return getTranslateVerticalAnimation(1f, 0f, 500)
    }

    override fun onCreateDismissAnimation(): Animation {
        return getTranslateVerticalAnimation(0f, 1f, 500)
    }

    override fun onCreateContentView(): View {
        return createPopupById(R.layout.popup_choice)
    }

}
