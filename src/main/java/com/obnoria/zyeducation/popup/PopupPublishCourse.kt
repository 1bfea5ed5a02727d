/*
 * Bottom sheet for picking one of two course modes and opening CourseEditActivity with that mode
 * as the "mode" extra. The row taps only toggle the two check boxes, and the add button reads
 * their state at click time. Back press is disabled, so the sheet closes after launching the
 * editor or through caller code.
 */
package com.obnoria.zyeducation.popup

import android.content.Context
import android.content.Intent
import android.view.Gravity
import android.view.View
import android.view.animation.Animation
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import com.obnoria.zyeducation.R
import com.obnoria.zyeducation.activity.organ.CourseEditActivity
import razerdp.basepopup.BasePopupWindow

class PopupPublishCourse : BasePopupWindow {

    constructor(context: Context) : super(context) {
        setBackPressEnable(false)
        setPopupGravity(Gravity.BOTTOM)
        init()
    }

    /**
     * w is ignored; h caps the height and is not passed to super.
     */
    constructor(context: Context, w: Int, h: Int) : super(context) {
        setMaxHeight(h)
        setBackPressEnable(false)
        setPopupGravity(Gravity.BOTTOM)
        init()
    }

    private fun init() {
        val linUpper = findViewById<LinearLayout>(R.id.linUpper)
        val linLower = findViewById<LinearLayout>(R.id.linLower)
        val cbSelect1 = findViewById<CheckBox>(R.id.cbSelect1)
        val cbSelect2 = findViewById<CheckBox>(R.id.cbSelect2)
        val tvAddCourse = findViewById<TextView>(R.id.tvAddCourse)
        // Setting both boxes keeps at most one checked; the mode is read from them rather than
        // stored.
        linUpper.setOnClickListener {
            cbSelect1.isChecked = true
            cbSelect2.isChecked = false
        }
        linLower.setOnClickListener {
            cbSelect1.isChecked = false
            cbSelect2.isChecked = true
        }
        tvAddCourse.setOnClickListener {
            // Falls back to "upper" when neither option is checked
            context.startActivity(Intent(context, CourseEditActivity::class.java).putExtra(
                "mode",
                if (cbSelect1.isChecked) "upper" else if (cbSelect2.isChecked) "lower" else "upper"
            ))
            // Dismissed after startActivity, so the sheet is gone when the user returns from the
            // editor.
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
        return createPopupById(R.layout.popup_publish_course)
    }

}
