/*
 * Settings screen that opens help or about pages and handles logout. Logout only proceeds after
 * the confirmation dialog reports 1. It then revokes the QQ or WeChat authorization matching the
 * stored login type, drops the in-memory user, clears stored values through ShareUtils, calls
 * BaseApp's removeAllActivity and opens LoginActivity.
 */
package com.obnoria.zyeducation.activity.personal

import android.content.Intent
import android.view.View

import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.bean.SHARE_MEDIA
import com.obnoria.zyeducation.BaseApp
import com.obnoria.zyeducation.R
import com.obnoria.zyeducation.activity.BaseActivity
import com.obnoria.zyeducation.activity.LoginActivity
import com.obnoria.zyeducation.callback.OnCallback
import com.obnoria.zyeducation.custom.CusDialog
import com.obnoria.zyeducation.enumer.Constance
import com.obnoria.zyeducation.http.ShareUtils
import com.obnoria.zyeducation.utils.MyBarUtils
import kotlinx.android.synthetic.main.activity_setting.*

/**
 * 系统设置界面
 */
class SettingActivity : BaseActivity(), View.OnClickListener {
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btnBack -> finish()
            // Help and about share HelpOrAboutActivity and differ only by the "type" extra: 0 for
            // help, 1 for about.
            R.id.tvHelp -> startActivity(Intent(this, HelpOrAboutActivity::class.java).putExtra("type", 0))
            R.id.tvAbout -> startActivity(Intent(this, HelpOrAboutActivity::class.java).putExtra("type", 1))
            R.id.linLogout -> {
                CusDialog.showAlert(this, "确认要退出登录吗?", false, false, object : OnCallback<Int> {
                    override fun callback(t: Int?) {
                        t?.let {
                            // Null or any value other than 1 leaves the user logged in.
                            if (it == 1) {
                                // "1" revokes QQ and "2" WeChat; the default empty string, or any
                                // other value, skips revocation and logout continues.
                                var loginType = ShareUtils.getStr(this@SettingActivity, Constance.LOGIN_TYPE.label, Constance.LOGIN_TYPE.key, "")
                                if (loginType == "1") {
                                    UMShareAPI.get(this@SettingActivity).deleteOauth(this@SettingActivity,
                                            SHARE_MEDIA.QQ, null)
                                } else if (loginType == "2") {
                                    UMShareAPI.get(this@SettingActivity).deleteOauth(this@SettingActivity,
                                            SHARE_MEDIA.WEIXIN, null)
                                }
                                BaseApp.userBean = null
                                ShareUtils.clear(this@SettingActivity)
                                // Runs before LoginActivity is started, so the login screen is not
                                // among the activities this call acts on.
                                BaseApp.instance.removeAllActivity()
                                startActivity(Intent(this@SettingActivity, LoginActivity::class.java))
                            }
                        }
                    }
                })
            }

        }
    }

    override fun layoutId(): Int {
        return R.layout.activity_setting
    }

    override fun initView() {
        MyBarUtils.setTitle(this, true, titleView)
    }

    // Listeners are attached here rather than in initView; every click is routed through onClick.
    override fun initData() {
        titleView.btnBack.setOnClickListener(this)
        tvHelp.setOnClickListener(this)
        tvAbout.setOnClickListener(this)
        linLogout.setOnClickListener(this)
    }
}
