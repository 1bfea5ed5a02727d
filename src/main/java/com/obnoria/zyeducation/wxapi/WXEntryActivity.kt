/*
 * Receives WeChat SDK callbacks: onCreate and onNewIntent hand the launching intent to an IWXAPI,
 * which calls back onReq or onResp on this activity. onResp logs the response type and error code,
 * then finishes the screen whatever the outcome. The api field is set only in onCreate, and
 * onNewIntent reuses it through a safe call.
 */
package com.obnoria.zyeducation.wxapi

import android.content.Intent
import android.os.Bundle

import com.blankj.utilcode.util.LogUtils
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.umeng.socialize.weixin.view.WXCallbackActivity
import com.obnoria.zyeducation.R

class WXEntryActivity : WXCallbackActivity(), IWXAPIEventHandler {

    private var api: IWXAPI? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wxentry)

        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        api?.handleIntent(intent, this)
    }

    override fun onResp(resp: BaseResp?) {
        LogUtils.e("====type ==" + resp?.type + "," + resp?.errCode);
        val errCode = resp?.errCode
        if (errCode == BaseResp.ErrCode.ERR_OK) {
        } else if (errCode == BaseResp.ErrCode.ERR_AUTH_DENIED) {
        } else if (errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
        } else if (errCode == BaseResp.ErrCode.ERR_UNSUPPORT) {
        } else if (resp != null) {
            val errMsg = resp.errStr
        }
        finish()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // setIntent runs first so that later getIntent calls return this new intent, not the one
        // that started the activity.
        setIntent(intent)
        api?.handleIntent(intent, this)
    }

    override fun onReq(req: BaseReq?) {
    }
}
