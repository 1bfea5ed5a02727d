/*
 * Signs a user in by phone and SMS code, or through QQ, WeChat or Alipay authorisation. Each path
 * fills the shared paramMap and sets type before it calls login. Requesting a code first fetches a
 * timestamp for the phone and MD5-hashes it with the phone and a fixed suffix, then asks for the
 * code with that hash, while TimeCount disables and relabels the request button. A successful
 * login stores the token, IM credentials, user id and login type, sets a push alias, then loginIm
 * signs into the IM service and closes the screen. A 406 reply opens BindPhoneActivity, so openId
 * must already be set on the third-party paths.
 */
package com.obnoria.zyeducation.activity

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.os.CountDownTimer
import android.os.Handler
import android.os.Message
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import cn.jpush.android.api.JPushInterface

import com.alipay.sdk.app.AuthTask
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.netease.nim.avchatkit.AVChatKit
import com.netease.nim.uikit.api.NimUIKit
import com.netease.nimlib.sdk.RequestCallback
import com.netease.nimlib.sdk.auth.LoginInfo
import com.umeng.socialize.UMAuthListener
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.bean.SHARE_MEDIA
import com.obnoria.zyeducation.BaseApp
import com.obnoria.zyeducation.MainActivity
import com.obnoria.zyeducation.R
import com.obnoria.zyeducation.bean.ResultBean
import com.obnoria.zyeducation.bean.SystemBean
import com.obnoria.zyeducation.bean.UserBean
import com.obnoria.zyeducation.custom.CusDialog
import com.obnoria.zyeducation.enumer.Constance
import com.obnoria.zyeducation.http.HttpManager
import com.obnoria.zyeducation.http.HttpRequest
import com.obnoria.zyeducation.http.MyObservableSubscriber
import com.obnoria.zyeducation.http.ShareUtils
import com.obnoria.zyeducation.util.RegexUtils
import com.obnoria.zyeducation.utils.AuthResult
import com.obnoria.zyeducation.utils.MD5Utils

class LoginActivity : BaseActivity(), View.OnClickListener{
    /**
     * Only the QQ and WeChat paths create this dialog; it is dismissed when the auth fails or is
     * cancelled, or when login gets any server reply.
     */
    private var loading: Dialog? = null
    /**
     * The QQ, WeChat and Alipay paths set 1, 2 and 3 before calling login; the phone path leaves
     * the value as it is. It is saved as LOGIN_TYPE and passed to BindPhoneActivity.
     */
    var type = 0      //0:手机号、1:qq、2:微信、3:支付宝
    /**
     * Each login path clears this map before filling it, and login sends whatever it holds at call
     * time, so callers must fill it first.
     */
    val paramMap = HashMap<String, String>()
    /**
     * Runs for 60000 ms and ticks every 1000 ms; the timer keeps a reference to this activity to
     * update the code button.
     */
    var timeCount = TimeCount(this, 60000, 1000)
    /**
     * Stays empty until getAgreement succeeds, so tapping the agreement link before then opens
     * WebActivity with empty content.
     */
    private var agreementContent = ""
    companion object{
        /**
         * Points at the live screen from initView until onDestroy and is null at other times.
         */
        var instance: LoginActivity? = null
    }
    /**
     * Holds the QQ or WeChat openid or the Alipay auth code; on a 406 reply it is sent to
     * BindPhoneActivity as "id".
     */
    var openId = ""
    override fun layoutId(): Int {
        return R.layout.activity_login
    }

    override fun initView() {
        instance = this
    }

    override fun initData() {
        // initLabel builds the agreement label at once, while getAgreement fills agreementContent
        // later when its request returns.
        initLabel()
        getAgreement()
        findViewById<ImageView>(R.id.ivClose).setOnClickListener(this)
        findViewById<TextView>(R.id.tvValidCode).setOnClickListener(this)
        findViewById<Button>(R.id.btnLogin).setOnClickListener(this)
        findViewById<ImageButton>(R.id.btnQQlogin).setOnClickListener(this)
        findViewById<ImageButton>(R.id.btnWxlogin).setOnClickListener(this)
        findViewById<ImageButton>(R.id.btnZfblogin).setOnClickListener(this)
    }

    @Suppress("DEPRECATION")
    private fun initLabel(){      //服务协议
        findViewById<TextView>(R.id.tvAgreement).text = "点击登录即表示已阅读并同意"
        val spanString = SpannableString(" 服务协议 ")
        spanString.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                // A transparent highlight keeps the tapped link from getting a coloured
                // background.
                findViewById<TextView>(R.id.tvAgreement).setHighlightColor(ContextCompat.getColor(this@LoginActivity, R.color.transparent))
                // Opens WebActivity with type 1 and the agreement text held at the moment of the
                // tap.
                startActivity(Intent(this@LoginActivity, WebActivity::class.java)
                    .putExtra("type",1)
                    .putExtra("content",agreementContent))
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                // Drops the default link underline and draws the span in a fixed orange.
                ds.isUnderlineText = false
                ds.color = Color.parseColor("#FB9D24")
            }
        }, 0, spanString.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        findViewById<TextView>(R.id.tvAgreement).append(spanString)
        // Without LinkMovementMethod the TextView passes no taps to the ClickableSpan.
        findViewById<TextView>(R.id.tvAgreement).movementMethod = LinkMovementMethod.getInstance()
    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.ivClose ->{
                // With two or more activities tracked by BaseApp, another screen lies below, so
                // finishing is enough; otherwise MainActivity is opened first. activitys must be
                // non-null here or the !! throws.
                if (BaseApp.instance?.activitys?.size!! >= 2){
                    finish()
                }else{
                    startActivity(Intent(this, MainActivity::class.java))
                    finish()
                }
            }
            R.id.tvValidCode ->{
                val phone = findViewById<EditText>(R.id.editPhone).text.toString().trim()
                if (TextUtils.isEmpty(phone)) {
                    ToastUtils.showShort("请输入手机号")
                    return
                }
                if (!RegexUtils.isPhone(phone)) {
                    ToastUtils.showShort("请输入正确的手机号")
                    return
                }
                // The countdown starts before the timestamp request; each failure branch later
                // calls timeCount.onFinish to relabel and re-enable the button.
                timeCount.start()
                getTimestamp(phone)
            }
            R.id.btnLogin ->{  //手机登录
                // Clearing first stops keys from an earlier third-party attempt, such as "qq",
                // from being sent with the phone login.
                paramMap.clear()
                val phone = findViewById<EditText>(R.id.editPhone).text.toString().trim()
                if (TextUtils.isEmpty(phone)) {
                    ToastUtils.showShort("请输入手机号")
                    return
                }
                if (!RegexUtils.isPhone(phone)) {
                    ToastUtils.showShort("请输入正确的手机号")
                    return
                }
                val msgCode = findViewById<EditText>(R.id.editValidCode).text.toString().trim()
                if (TextUtils.isEmpty(msgCode)) {
                    ToastUtils.showShort("请输入验证码")
                    return
                }
                // loginPort "user" marks the phone-and-code path; the code is sent as typed,
                // without hashing.
                paramMap["account"] = phone
                paramMap["loginPort"] = "user"
                paramMap["msgCode"] = msgCode
                login()
            }
            R.id.btnQQlogin ->{
                loading = CusDialog.showLoading(this)
                loading?.show()
                // The outcome reaches this listener through the onActivityResult forwarding at the
                // end of the class.
                UMShareAPI.get(this).getPlatformInfo(this, SHARE_MEDIA.QQ, object : UMAuthListener {
                    override fun onComplete(
                        platform: SHARE_MEDIA?,
                        action: Int,
                        data: MutableMap<String, String>?
                    ) {
                        LogUtils.e("===授权成功资料==")
                        type = 1
                        // A missing openid becomes an empty string and is still sent as the "qq"
                        // value.
                        openId = data?.get("openid") ?: ""
                        paramMap.clear()
                        paramMap["loginPort"] = "qq"
                        paramMap["qq"] = openId
                        login()
                    }
                    override fun onError(platform: SHARE_MEDIA?, action: Int, t: Throwable?) {
                        LogUtils.e("===授权异常==$t")
                        loading?.dismiss()
                        ToastUtils.showShort("登录失败")
                    }
                    override fun onStart(platform: SHARE_MEDIA?) {
                    }

                    // Cancelling only hides the dialog, with no toast.
                    override fun onCancel(platform: SHARE_MEDIA?, action: Int) {
                        loading?.dismiss()
                    }

                })
            }
            R.id.btnWxlogin ->{
                loading = CusDialog.showLoading(this)
                loading?.show()
                UMShareAPI.get(this).getPlatformInfo(this, SHARE_MEDIA.WEIXIN, object : UMAuthListener {
                    override fun onComplete(
                        platform: SHARE_MEDIA?,
                        action: Int,
                        data: MutableMap<String, String>?
                    ) {
                        paramMap.clear()
                        type = 2
                        // Same flow as QQ, but the openid goes under the "wechat" key with
                        // loginPort "wechat".
                        openId = data?.get("openid") ?: ""
                        paramMap["loginPort"] = "wechat"
                        paramMap["wechat"] = openId
                        login()
                    }
                    override fun onError(platform: SHARE_MEDIA?, action: Int, t: Throwable?) {
                        LogUtils.e("===授权异常==$t")
                        loading?.dismiss()
                        ToastUtils.showShort("登录失败")
                    }
                    override fun onStart(platform: SHARE_MEDIA?) {

                    }

                    override fun onCancel(platform: SHARE_MEDIA?, action: Int) {
                        loading?.dismiss()
                    }
                })
            }
            R.id.btnZfblogin ->{
                // The Alipay path shows no loading dialog.
                getAliInfo()
            }
        }
    }

    /**
     * Fetches the Alipay auth info string from the server. When isSuccess holds, it runs
     * AuthTask.authV2 with that string on a new thread, because the call blocks. A non-empty auth
     * code is stored in openId and message 1 is posted to handler, which continues the login on
     * the main thread.
     */
    private fun getAliInfo(){
        HttpRequest<Any>().send(HttpManager.request().getAliInfo(),
            object : MyObservableSubscriber<ResultBean<String>>(this){
                override fun onSuccess(t: ResultBean<String>) {
                    if (t.isSuccess) {
                        Thread(Runnable {
                            val authResult = AuthTask(this@LoginActivity).authV2(t.data, true)
                            LogUtils.e("===支付宝授权信息==")
                            val resultObj = AuthResult(authResult, true)
                            // openId is written here on the worker thread and read by handler only
                            // after the message is sent.
                            openId = resultObj.authCode
                            // An empty auth code ends the Alipay flow with no message and no
                            // toast.
                            if (!TextUtils.isEmpty(openId)){
                                handler.sendEmptyMessage(1)
                            }
                        }).start()
                    }else{
                        ToastUtils.showShort(t.msg)
                    }
                }

                override fun onFailed(t: String) {
                    ToastUtils.showShort(t)
                }
            })
    }

    /**
     * A Handler built without a Looper binds to the thread that constructs it, which is the main
     * thread during activity construction, so login runs there.
     */
    private val handler = object : Handler() {  //支付宝
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == 1) {
                paramMap.clear()
                type = 3
                paramMap["loginPort"] = "alipay"
                paramMap["alipay"] = openId
                login()
            }
        }
    }

    /**
     * Posts paramMap to the login endpoint. On success it stores the session data, then hands off
     * to loginIm, which decides when the screen closes. On a failed result or request it shows the
     * message or opens the phone-binding screen, and resets the code button.
     */
    fun login(){
        HttpRequest<Any>().send(HttpManager.request().login(paramMap),
            object : MyObservableSubscriber<ResultBean<UserBean>>(this){
                override fun onSuccess(t: ResultBean<UserBean>) {
                    // The dialog is null on the phone and Alipay paths, so it is checked before
                    // dismissing.
                    if (loading != null && loading?.isShowing!!) loading?.dismiss()
                    if (t.isSuccess) {
                        ShareUtils.saveStr(this@LoginActivity, Constance.TOKEN.label, Constance.TOKEN.key, t.data?.token.toString())
                        val imUsername = t.data?.imAccid ?: ""
                        ShareUtils.saveStr(this@LoginActivity, Constance.IM_USERNAME.label, Constance.IM_USERNAME.key,imUsername)
                        val imPassword = t.data?.imToken ?: ""
                        ShareUtils.saveStr(this@LoginActivity, Constance.IM_PASSWORD.label, Constance.IM_PASSWORD.key,imPassword)
                        val userId = t.data?.userId ?: ""
                        ShareUtils.saveStr(this@LoginActivity, Constance.USER_ID.label, Constance.USER_ID.key, userId)
                        // Stored as text, for example "2" after a WeChat login.
                        ShareUtils.saveStr(this@LoginActivity, Constance.LOGIN_TYPE.label, Constance.LOGIN_TYPE.key, type.toString())
                        // The push alias is set only for a non-empty userId, with sequence number
                        // 1.
                        if (!TextUtils.isEmpty(t.data?.userId)){
                            JPushInterface.setAlias(this@LoginActivity,1,t.data?.userId ?: "")
                        }
                        val imAccId = t.data?.imAccid ?: ""
                        val imToken = t.data?.imToken ?: ""
                        loginIm(imAccId,imToken)
                    }else{
                        when (t.code) {
                            // 406 means the third-party account needs a phone number.
                            // BindPhoneActivity gets the login type and openId, for example type 2
                            // and the WeChat openid.
                            406 -> {     //需要绑定手机号
                                startActivity(Intent(this@LoginActivity, BindPhoneActivity::class.java)
                                    .putExtra("type",type)
                                    .putExtra("id",openId))
                            }
                            else -> {
                                ToastUtils.showShort(t.msg)
                            }
                        }
                        // Calling onFinish directly relabels and re-enables the code button after
                        // a failed login.
                        timeCount.onFinish()
                    }
                }

                override fun onFailed(t: String) {
                    if (loading != null && loading?.isShowing!!) loading?.dismiss()
                    ToastUtils.showShort(t)
                    timeCount.onFinish()
                }
            })
    }

    /**
     * With both IM values non-empty, signs in and closes the screen only on success; an IM failure
     * or exception shows a toast and leaves the screen open. If either value is empty, IM login is
     * skipped and the screen closes at once.
     */
    private fun loginIm(username:String,password:String){     //IM登录
        if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)){
            val info = LoginInfo(username, password)
            NimUIKit.login(info, object : RequestCallback<LoginInfo> {
                override fun onSuccess(param: LoginInfo?) {
                    LogUtils.e("IM登录成功---${param?.appKey}")
                    // The same account id is given to both the UI kit and the audio/video kit.
                    NimUIKit.setAccount(username)
                    AVChatKit.setAccount(username)    //设置音视频的用户ID
                    // Same close rule as the close button: finish if another screen lies below,
                    // otherwise open MainActivity first.
                    if (BaseApp.instance?.activitys?.size!! >= 2){
                        finish()
                    }else{
                        startActivity(Intent(this@LoginActivity, MainActivity::class.java))
                        finish()
                    }
                }
                override fun onFailed(code: Int) {
                    ToastUtils.showShort("登录失败")
                    LogUtils.e("IM登录失败")
                }
                override fun onException(exception: Throwable?) {
                    ToastUtils.showShort("登录异常")
                    LogUtils.e("IM登录异常==${exception.toString()}")
                }
            })
        }else{
            if (BaseApp.instance?.activitys?.size!! >= 2){
                finish()
            }else{
                startActivity(Intent(this@LoginActivity, MainActivity::class.java))
                finish()
            }
        }

    }

    /**
     * The second step of a code request: sends the phone and the hash from getTimestamp. A
     * successful reply only logs, because the countdown is already running. A failed result or
     * request shows a toast and resets the button.
     */
    fun getValidCode(phone:String,secret:String){
        HttpRequest<Any>().send(HttpManager.request().getValidCode(phone,secret),
            object : MyObservableSubscriber<ResultBean<String>>(this){
                override fun onSuccess(t: ResultBean<String>) {
                    LogUtils.e("====验证码==")
                    if (!t.isSuccess) {
                        ToastUtils.showShort(t.msg)
                        timeCount.onFinish()
                    }
                }
                override fun onFailed(t: String) {
                    ToastUtils.showShort(t)
                    timeCount.onFinish()
                }
            })
    }

    /**
     * Fetches a server timestamp for the phone. On success it hashes phone, timestamp and a fixed
     * suffix joined in that order; for example, phone 13800138000 and data 1700000000 hash
     * "138001380001700000000" followed by the suffix. The hash then goes to getValidCode.
     */
    private fun getTimestamp(phone: String){
         HttpRequest<Any>().send(HttpManager.request().getTimestamp(phone),
            object : MyObservableSubscriber<ResultBean<String>>(this){
                override fun onSuccess(t: ResultBean<String>) {
                    LogUtils.e("===当前获取的值=="+t.toString())
                    if (t.isSuccess) {
                        val encrypt = MD5Utils.encode(phone + t.data.toString() + "SIGN_SALT_PLACEHOLDER")!!
                        LogUtils.e("==加密值-=")
                        getValidCode(phone,encrypt)
                    }else{
                        timeCount.onFinish()
                        ToastUtils.showShort(t.msg)
                    }
                }
                // A network failure resets the button but shows no toast.
                override fun onFailed(t: String) {
                    timeCount.onFinish()
                }
            })
    }

    /**
     * Looks up tvValidCode on the activity at each callback, so the view must exist while the
     * timer runs.
     */
    class TimeCount(private val activity: LoginActivity, millisInFuture: Long, countDownInterval: Long) : CountDownTimer(millisInFuture, countDownInterval) {

        override fun onFinish() {
            activity.findViewById<TextView>(R.id.tvValidCode).text = "重新获取验证码"
            activity.findViewById<TextView>(R.id.tvValidCode).isEnabled = true
        }

        override fun onTick(millisUntilFinished: Long) {
            activity.findViewById<TextView>(R.id.tvValidCode).isEnabled = false
            // Integer division truncates, so a tick with 42500 ms left shows "42秒".
            activity.findViewById<TextView>(R.id.tvValidCode).text = (millisUntilFinished / 1000).toString() + "秒"
        }
    }

    /**
     * Loads the agreement text under the "userAgreement" key. On success it stores codeValue, or
     * an empty string if data is null. A failure is ignored, so agreementContent keeps its last
     * value.
     */
    private fun getAgreement(){
        HttpRequest<Any>().send(HttpManager.request().getSystemParam("userAgreement","服务协议"),
            object : MyObservableSubscriber<ResultBean<SystemBean>>() {
                override fun onSuccess(t: ResultBean<SystemBean>) {
                    if (t.isSuccess) {
                        agreementContent = t.data?.codeValue ?: ""
                    }
                }

                override fun onFailed(t: String) {

                }
            })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the companion reference so it no longer points at the destroyed screen.
        instance = null
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwarding the result lets UMShareAPI deliver QQ and WeChat authorisation to their
        // UMAuthListener callbacks.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)
    }
}
