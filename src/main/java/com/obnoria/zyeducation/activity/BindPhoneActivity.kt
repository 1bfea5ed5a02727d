/*
 * Binds a phone number to a third-party login and signs the user in. Tapping the code button
 * validates the number, starts a 60-second countdown that locks the button, fetches a server value
 * for the number, hashes it with the number into a secret, and requests the verification code with
 * that secret, filling the code field from the reply. Tapping the right title button validates
 * number and code, fills paramMap, and calls login(), which stores the returned token, IM
 * credentials and login type, closes LoginActivity and leaves. A failure along either chain
 * restores the code button through timeCount.onFinish().
 */
package com.obnoria.zyeducation.activity

import android.content.Intent
import android.os.CountDownTimer
import android.text.TextUtils
import android.view.View

import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.obnoria.zyeducation.BaseApp
import com.obnoria.zyeducation.MainActivity
import com.obnoria.zyeducation.R
import com.obnoria.zyeducation.bean.ResultBean
import com.obnoria.zyeducation.bean.UserBean
import com.obnoria.zyeducation.enumer.Constance
import com.obnoria.zyeducation.http.HttpManager
import com.obnoria.zyeducation.http.HttpRequest
import com.obnoria.zyeducation.http.MyObservableSubscriber
import com.obnoria.zyeducation.http.ShareUtils
import com.obnoria.zyeducation.util.RegexUtils
import com.obnoria.zyeducation.utils.MyBarUtils
import com.obnoria.zyeducation.utils.MD5Utils
import kotlinx.android.synthetic.main.activity_bind_phone.*

class BindPhoneActivity : BaseActivity(),View.OnClickListener {
    // Kept across taps, so each bind attempt overwrites the same keys; whether the qq, wechat or
    // alipay entry is set depends only on type.
    private val paramMap = HashMap<String, String>()

    override fun layoutId(): Int {
        return R.layout.activity_bind_phone
    }

    // 60000 ms in total with 1000 ms ticks; holding this activity lets the timer update
    // tvGetValidCode directly.
    var timeCount = TimeCount(this, 60000, 1000)
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tvGetValidCode -> {
                var mobile = editPhone.text.toString().trim()
                if (TextUtils.isEmpty(mobile)) {
                    ToastUtils.showShort("请输入手机号")
                    return
                }
                if (!RegexUtils.isPhone(mobile)) {
                    ToastUtils.showShort("请输入正确的手机号")
                    return
                }
                // The countdown starts before any request is sent, so the button locks at once;
                // the request handlers unlock it on failure.
                timeCount.start()
                getTimestamp(mobile)
            }
            R.id.btnBack -> finish()
            R.id.btnRightText -> {
                //绑定
                val mobile = editPhone.text.toString().trim()
                if (TextUtils.isEmpty(mobile)) {
                    ToastUtils.showShort("请输入手机号")
                    return
                }
                if (!RegexUtils.isPhone(mobile)) {
                    ToastUtils.showShort("请输入正确的手机号")
                    return
                }
                val msgCode = editValidCode.text.trim().toString()
                if (TextUtils.isEmpty(msgCode)) {
                    ToastUtils.showShort("请输入验证码")
                    return
                }
                paramMap["account"] = mobile
                paramMap["loginPort"] = "user"
                paramMap["msgCode"] = msgCode
                // Type 1, 2 or 3 picks the key for id; any other value, including 0 when the extra
                // is missing, sends no third-party key.
                when (type) {
                    1 -> paramMap["qq"] = id
                    2 -> paramMap["wechat"] = id
                    3 -> paramMap["alipay"] = id
                }
                login()
            }
        }
    }

    private var type = 1
    private var id = ""
    override fun initView() {
        MyBarUtils.setTitle(this, true, titleView)
        // type and id come from the starting Intent and feed both paramMap and the stored login
        // type.
        type = intent.getIntExtra("type", 0)
        id = intent.getStringExtra("id")
    }

    override fun initData() {
        titleView.btnBack.setOnClickListener(this)
        titleView.btnRightText.setOnClickListener(this)
        tvGetValidCode.setOnClickListener(this)
    }

    class TimeCount(private val activity: BindPhoneActivity, millisInFuture: Long, countDownInterval: Long) :
        CountDownTimer(millisInFuture, countDownInterval) {


        override fun onFinish() {
            activity.tvGetValidCode.text = "重新获取验证码"
            activity.tvGetValidCode.isEnabled = true
        }

        override fun onTick(millisUntilFinished: Long) {
            activity.tvGetValidCode.isEnabled = false
            // Integer division truncates: with 59,400 ms left the label reads 59秒.
            activity.tvGetValidCode.text = (millisUntilFinished / 1000).toString()+"秒"
        }
    }

    fun getValidCode(phone:String,secret:String){
        HttpRequest().send<ResultBean<String>>(
            HttpManager.request().getValidCode(
                phone,
                secret
            ),
            object : MyObservableSubscriber<ResultBean<String>>(this) {
                override fun onSuccess(t: ResultBean<String>) {
                    if (t.isSuccess) {
                        // The reply's data is written straight into the code field, so the user
                        // does not have to type it.
                        editValidCode.setText(t.data)
                    } else {
                        ToastUtils.showShort(t.msg)
                        // Calling onFinish() by hand puts back the retry label and enables the
                        // button, so the user can ask again.
                        timeCount.onFinish()
                    }
                }

                override fun onFailed(msg: String?) {
                    ToastUtils.showShort(msg)
                    timeCount.onFinish()
                }
            })
    }

    private fun getTimestamp(phone:String) {
        HttpRequest().send<ResultBean<String>>(
            HttpManager.request().getTimestamp(phone),
            object : MyObservableSubscriber<ResultBean<String>>(this) {
                override fun onSuccess(t: ResultBean<String>) {

                    LogUtils.e("===当前获取的值==" + t.toString())
                    if (t.isSuccess) {
                        // The secret is the MD5Utils.encode result of the phone, then the server
                        // value, then a fixed suffix, joined in that order; getValidCode runs only
                        // after this reply succeeds, so the two requests are strictly sequential.
                        val secret = MD5Utils.encode(phone + t.data + "kyd")
                        getValidCode(phone,
                                secret)
                    }else{
                        timeCount.onFinish()
                        ToastUtils.showShort(t.msg)
                    }
                }

                // On a transport failure only the button is reset; msg is not shown.
                override fun onFailed(msg: String?) {
                    timeCount.onFinish()
                }
            })
    }
    private fun login() {
        HttpRequest().send<ResultBean<UserBean>>(
            HttpManager.request().login(
                paramMap
            ),
            object : MyObservableSubscriber<ResultBean<UserBean>>(this) {
                override fun onSuccess(t: ResultBean<UserBean>) {
                    if (t.isSuccess) {
                        // Token, IM account and IM password are saved before the screen closes,
                        // each under its Constance label and key.
                        ShareUtils.saveStr(this@BindPhoneActivity, Constance.TOKEN.label, Constance.TOKEN.key, t.data?.token.toString())
                        ShareUtils.saveStr(this@BindPhoneActivity, Constance.IM_USERNAME.label, Constance.IM_USERNAME.key, t.data?.imAccid?:"")
                        ShareUtils.saveStr(this@BindPhoneActivity, Constance.IM_PASSWORD.label, Constance.IM_PASSWORD.key, t.data?.imToken?:"")
                        ShareUtils.saveStr(this@BindPhoneActivity, Constance.LOGIN_TYPE.label, Constance.LOGIN_TYPE.key, type.toString())
                        LoginActivity.instance?.finish()
                        // LoginActivity, closing, still counts: another screen is below only past 2.
                        var flag = BaseApp.getInstance()?.activitys?.size!! >= 3
                        // Example: with three tracked activities, say some earlier screen,
                        // LoginActivity and this one, flag is true and finishing reveals that
                        // screen; with only LoginActivity and this one the count is 2, so
                        // MainActivity is started before finishing.
                        if (flag)
                            finish()
                        else {
                            startActivity(Intent(this@BindPhoneActivity, MainActivity::class.java))
                            finish()
                        }
                    } else {
                        ToastUtils.showShort(t.msg)
                        // A refused bind also resets the code button, so a new code can be
                        // requested.
                        timeCount.onFinish()
                    }
                }

                override fun onFailed(msg: String?) {
                    ToastUtils.showShort(msg)
                    timeCount.onFinish()
                }
            })
    }
}
