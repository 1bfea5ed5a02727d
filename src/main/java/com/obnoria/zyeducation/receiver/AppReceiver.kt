package com.obnoria.zyeducation.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.obnoria.zyeducation.BaseApp
import com.obnoria.zyeducation.activity.LoginActivity
import com.obnoria.zyeducation.http.ShareUtils

/**
 * Registered by MainActivity for "ACTION_LOGOUT", which HttpManager sends when the server answers
 * 401. Like the logout in SettingActivity it drops the user and the stored login, closes the open
 * screens and opens LoginActivity.
 */
class AppReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        if (context == null || intent?.action != "ACTION_LOGOUT") {
            return
        }
        BaseApp.userBean = null
        ShareUtils.clear(context)
        BaseApp.getInstance().removeAllActivity()
        context.startActivity(Intent(context, LoginActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
