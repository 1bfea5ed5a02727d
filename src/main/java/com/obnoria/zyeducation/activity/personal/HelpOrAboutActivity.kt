/*
 * Shows either the about page or the user help page, chosen by the intent extra "type": 1 selects
 * about, and any other value selects help. initView reads the extra and sets the title.
 * getWebContent, started from initData, uses the same value to pick the system parameter key and
 * name, fetches it and loads the returned value into the web view. The two pages share one layout
 * and differ only in these strings.
 */
package com.obnoria.zyeducation.activity.personal

import android.view.View

import com.blankj.utilcode.util.ToastUtils
import com.obnoria.zyeducation.R
import com.obnoria.zyeducation.activity.BaseActivity
import com.obnoria.zyeducation.bean.ResultBean
import com.obnoria.zyeducation.bean.SystemBean
import com.obnoria.zyeducation.http.HttpManager
import com.obnoria.zyeducation.http.HttpRequest
import com.obnoria.zyeducation.http.MyObservableSubscriber
import com.obnoria.zyeducation.utils.MyBarUtils
import com.obnoria.zyeducation.utils.WebUtils

import kotlinx.android.synthetic.main.activity_help_or_about.*

class HelpOrAboutActivity : BaseActivity(), View.OnClickListener {
    var type = 0

    override fun layoutId(): Int {
        return R.layout.activity_help_or_about
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btnBack -> {
                finish()
            }
        }
    }

    override fun initView() {
        MyBarUtils.setTitle(this, true, titleView)

        type = intent.getIntExtra("type", 0)

        if (type == 1) {
            titleView.tvTitle.text = "关于软件"
        } else {
            titleView.tvTitle.text = "用户帮助"
        }
    }

    override fun initData() {
        getWebContent()

        titleView.btnBack.setOnClickListener(this)
    }

    //获取内容
    private fun getWebContent() {
        val codeKey: String
        val codeName: String

        if (type == 1) {
            codeKey = "aboutSoftware"
            codeName = "关于软件"
        } else {
            codeKey = "userAssistance"
            codeName = "用户帮助"
        }

        val call = HttpManager.request().getSystemParam(codeKey, codeName)
        // A null data or codeValue loads an empty string into the web view. A failed result or a
        // failed request only shows a toast and leaves the web view unchanged.
        HttpRequest<ResultBean<SystemBean>>().send(call, object : MyObservableSubscriber<ResultBean<SystemBean>>() {
            override fun onSuccess(t: ResultBean<SystemBean>) {
                if (t.isSuccess) {
                    WebUtils.webViewLoad(findViewById(R.id.webView), t.data?.codeValue?:"")
                } else {
                    ToastUtils.showShort(t.msg)
                }
            }

            override fun onFailed(t: String) {
                ToastUtils.showShort(t)
            }

        })
    }
}
