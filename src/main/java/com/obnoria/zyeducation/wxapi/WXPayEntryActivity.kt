package com.obnoria.zyeducation.wxapi

import android.content.Intent
import android.util.Log

import com.blankj.utilcode.util.ToastUtils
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
        // If BaseApp.api is null, nothing is dispatched and this screen stays open.
        BaseApp.api?.handleIntent(intent, this)
    }

    override fun layoutId(): Int {
        return R.layout.activity_wxpay_entry
    }

    override fun onResp(p0: BaseResp?) {
        // Only type 5 responses show a toast. Any other type, or null, just closes.
        if (p0?.type == 5) {
            var msg: String?
            when (p0.errCode) {
                0 -> {
                    //表示成功，处理成功的结果
                    msg = "支付成功"
                    // On success the order submit screen is closed too, if its instance is still
                    // set.
                    OrderSubmitActivity.instance?.finish()
                }
                -5 -> {
                    msg = "支付错误"
                }
                -2 -> {
                    //表示用户取消
                    msg = "取消支付"

                }
                -4 -> {
                    msg = "支付被拒绝"
                }
                else -> msg = "支付异常"

            }
            ToastUtils.showShort(msg)
        }

        finish()
        // finish does not end this method, so the log still runs.
        Log.e("wx", "------>当前返回的错误码=" + p0?.errCode + ",-" + p0?.errStr)
    }

    override fun onReq(p0: BaseReq?) {
        Log.e("wx", "------>微信请求=" + p0?.openId + ",-" + p0?.checkArgs())
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        setIntent(intent)
        BaseApp.api?.handleIntent(intent, this)
    }
}
