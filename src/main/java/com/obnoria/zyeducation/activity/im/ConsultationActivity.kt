/*
 * Shows a consultation screen whose only behaviour is setting up the title bar and closing the
 * activity when the title bar's back button is tapped.
 */
package com.obnoria.zyeducation.activity.im

import android.view.View
import com.obnoria.zyeducation.R
import com.obnoria.zyeducation.activity.BaseActivity
import com.obnoria.zyeducation.utils.MyBarUtils
import kotlinx.android.synthetic.main.activity_consultation.*

/**
 * 咨询
 */
class ConsultationActivity : BaseActivity(), View.OnClickListener {
    override fun initView() {
        MyBarUtils.setTitle(this, true, titleView)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // Clicks on any other view id fall through and are ignored.
            R.id.btnBack -> finish()
        }
    }

    override fun layoutId(): Int = R.layout.activity_consultation

    override fun initData() {
        titleView.btnBack.setOnClickListener(this)

    }

}
