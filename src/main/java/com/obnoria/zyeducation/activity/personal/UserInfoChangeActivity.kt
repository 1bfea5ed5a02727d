/*
 * Screen for editing the user's nickname. initView reads the "type" and "content" extras, prefills
 * the field and sets the title. The right title button trims the text, rejects empty input and
 * sends it as "nickname" through changeInfo. Only a successful server result updates
 * BaseApp.userBean and closes the screen; otherwise the message is toasted and the user can edit
 * and retry.
 */
package com.obnoria.zyeducation.activity.personal

import android.text.TextUtils
import android.view.View

import com.blankj.utilcode.util.ToastUtils
import com.obnoria.zyeducation.BaseApp
import com.obnoria.zyeducation.R
import com.obnoria.zyeducation.activity.BaseActivity
import com.obnoria.zyeducation.bean.ResultBean
import com.obnoria.zyeducation.http.HttpManager
import com.obnoria.zyeducation.http.HttpRequest
import com.obnoria.zyeducation.http.MyObservableSubscriber
import com.obnoria.zyeducation.utils.MyBarUtils
import kotlinx.android.synthetic.main.activity_user_info_change.*

/**
 * 个人资料修改
 */
class UserInfoChangeActivity : BaseActivity(), View.OnClickListener {
    // Defaults to 0 when the extra or the whole bundle is missing; only 0 sets a title.
    private var type: Int = 0//0是名称
    // Reused on every save; put replaces the previous "nickname", so each request carries just
    // that one key.
    private val paramMap: HashMap<String, String> = hashMapOf()
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btnBack -> finish()
            R.id.btnRightText -> {
                // Trimming means "  Tom " is sent as "Tom", while input of only spaces becomes
                // empty and is rejected.
                val str = editName.text.toString().trim()
                if (TextUtils.isEmpty(str)) {
                    ToastUtils.showShort("内容不能为空")
                } else {
                    paramMap.put("nickname", str)
                    changeInfo(paramMap)
                }
            }
            R.id.imgClear -> {
                editName.setText("")
            }
        }
    }

    override fun layoutId(): Int {
        return R.layout.activity_user_info_change
    }

    override fun initView() {
        MyBarUtils.setTitle(this, true, titleView)
        val bundle = intent.extras
        bundle?.let {
            type = it.getInt("type", 0)
            // The content extra may be absent; TextUtils.isEmpty treats null as empty, so the
            // field is then left as laid out.
            val content = it.getString("content")
            if (!TextUtils.isEmpty(content)) {
                editName.setText(content)
            }
        }
        if (type == 0) {
            titleView.tvTitle.text = "修改名称"
        }
    }

    override fun initData() {
        titleView.btnBack.setOnClickListener(this)
        titleView.btnRightText.setOnClickListener(this)
        imgClear.setOnClickListener(this)
    }

    /**
     * 修改个人信息
     */
    private fun changeInfo(map: Map<String, String>) {

        HttpRequest<Any>()
                .send(HttpManager.request().changeUserInfo(map), object : MyObservableSubscriber<ResultBean<String>>(this) {
                    override fun onSuccess(t: ResultBean<String>) {
                        if (t.isSuccess) {
                            // The cached user is updated from the sent map only after the server
                            // accepts it; a null userBean is skipped.
                            BaseApp.userBean?.nickname = map["nickname"]
                            ToastUtils.showShort("修改成功")
                            finish()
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
