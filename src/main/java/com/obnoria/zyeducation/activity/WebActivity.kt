/*
 * Shows the "content" extra in a WebView through WebUtils, with a title chosen by the "type"
 * extra: 1 gives the user-agreement title and any other value the details title.
 */
package com.obnoria.zyeducation.activity

import android.view.View
import com.obnoria.zyeducation.R
import com.obnoria.zyeducation.utils.MyBarUtils
import com.obnoria.zyeducation.utils.WebUtils
import kotlinx.android.synthetic.main.activity_web.*

class WebActivity : BaseActivity(), View.OnClickListener {

    private var type = 0//1用户协议
    private var content = ""

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btnBack -> finish()
        }
    }

    override fun initView() {
        MyBarUtils.setTitle(this, true, titleView)

        content = intent.getStringExtra("content")

        if (intent.extras != null) {
            // Without a "type" key, or with no extras at all, type stays 0 and the details title
            // is used.
            type = intent.extras?.getInt("type", 0) ?: 0
        }
        if (type == 1) {
            titleView.tvTitle.text = "用户协议"
        } else {
            titleView.tvTitle.text = "详情"
        }
    }

    override fun initData() {
        WebUtils.webViewLoad(webView, content)

        titleView.btnBack.setOnClickListener(this)
    }

    override fun layoutId(): Int {
        return R.layout.activity_web
    }

}
