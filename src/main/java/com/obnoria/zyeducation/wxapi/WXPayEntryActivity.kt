/*
 * Reports the outcome of a WeChat payment: the app-wide BaseApp.api parses the starting or new
 * intent and calls back onResp or onReq here. For a pay response, onResp turns the error code into
 * a toast and closes the order-submit screen on success. It then finishes this screen and logs the
 * result.
 */
package com.obnoria.zyeducation.wxapi

import android.content.Intent
import android.util.Log

import com.blankj.utilcode.util.ToastUtils
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.obnoria.zyeducation.BaseApp
import com.obnoria.zyeducation.R
import com.obnoria.zyeducation.activity.BaseActivity
import com.obnoria.zyeducation.activity.order.OrderSubmitActivity

/**
 * 微信支付
 */
class WXPayEntryActivity : BaseActivity(), IWXAPIEventHandler {


    override fun initData() {
    }

    override fun initView() {
        // The shared api from BaseApp is used, not one created here. If it is null, the safe call
        // skips handling and no callback arrives.
        BaseApp.api?.handleIntent(intent, this)
    }

    override fun layoutId(): Int {
        return R.layout.activity_wxpay_entry
    }

    override fun onResp(resp: BaseResp?) {
        // Only pay responses show a toast. Any other type, or null, just closes.
        if (resp?.type == ConstantsAPI.COMMAND_PAY_BY_WX) {
            var msg: String?
            when (resp.errCode) {
                BaseResp.ErrCode.ERR_OK -> {
                    //表示成功，处理成功的结果
                    msg = "支付成功"
                    // Success also closes the order-submit screen through its static instance. The
                    // safe call skips this when no instance is held.
                    OrderSubmitActivity.instance?.finish()
                }
                BaseResp.ErrCode.ERR_UNSUPPORT -> {
                    msg = "支付错误"
                }
                BaseResp.ErrCode.ERR_USER_CANCEL -> {
                    //表示用户取消
                    msg = "取消支付"

                }
                BaseResp.ErrCode.ERR_AUTH_DENIED -> {
                    msg = "支付被拒绝"
                }
                else -> msg = "支付异常"

            }
            // Every when branch, including else for any other code, assigns msg, so the toast
            // always has text.
            ToastUtils.showShort(msg)
        }

        // Runs for every response. The log line after it still executes, because finish does not
        // return from this method.
        finish()
        Log.e("wx", "------>当前返回的错误码=" + resp?.errCode + ",-" + resp?.errStr)
    }

    override fun onReq(req: BaseReq?) {
        Log.e("wx", "------>微信请求=" + req?.openId + ",-" + req?.checkArgs())
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        setIntent(intent)
        BaseApp.api?.handleIntent(intent, this)
    }
}
