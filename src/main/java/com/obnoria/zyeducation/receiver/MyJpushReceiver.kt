/*
 * Receives push-service broadcasts, logs each one with a dump of its extras, and on a tapped
 * notification brings the user to MainActivity. onReceive picks a branch by comparing the intent
 * action with fixed action strings, after printBundle has formatted the extras for the log line.
 * Only the notification-opened branch changes app state: it calls BaseApp's removeAllActivity and
 * then starts MainActivity carrying the same extras. Any exception thrown inside the branches is
 * caught and dropped, so a missing extra silently ends handling of that broadcast.
 */
package com.obnoria.zyeducation.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import cn.jpush.android.helper.Logger
import com.obnoria.zyeducation.BaseApp
import com.obnoria.zyeducation.MainActivity
import org.json.JSONException
import org.json.JSONObject

class MyJpushReceiver : BroadcastReceiver() {
    val TAG = "MyJpushReceiver"

    override fun onReceive(context: Context?, intent: Intent?) {
        // Broadcasts with no extras are ignored entirely, since every branch and the log dump read
        // from the bundle.
        if (intent == null || intent.extras == null) {
            return
        }
        try {
            val bundle = intent.extras
            Logger.d(TAG, "[MyReceiver] onReceive - " + intent.action + ", extras: " + printBundle(bundle))
            if ("cn.jpush.android.intent.REGISTRATION" == intent.action) {
                // The !! throws when the registration id extra is absent, and the empty catch
                // below then ends handling without logging it.
                val regId = bundle?.getString("cn.jpush.android.REGISTRATION_ID")!!
                Logger.d(TAG, "[MyReceiver] 接收Registration Id : $regId")
            } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED" == intent.action) {
                Logger.d(TAG, "[MyReceiver] 接收到推送下来的自定义消息: " + bundle?.getString("cn.jpush.android.MESSAGE")!!)
            } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED" == intent.action) {
                Logger.d(TAG, "[MyReceiver] 接收到推送下来的通知")
                // getInt gives 0 when the key is missing, so a logged ID of 0 can mean no ID was
                // sent.
                val notifactionId = bundle?.getInt("cn.jpush.android.NOTIFICATION_ID")
                Logger.d(TAG, "[MyReceiver] 接收到推送下来的通知的ID: $notifactionId")
            } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED" == intent.action) {
                Logger.d(TAG, "[MyReceiver] 用户点击打开了通知")
                BaseApp.instance.removeAllActivity()
                val i = Intent(context, MainActivity::class.java)
                i.putExtras(bundle!!)
                // NEW_TASK is required because a receiver's context is not an Activity; CLEAR_TOP
                // reuses a MainActivity already in the task by finishing the activities above it.
                i.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                context?.startActivity(i) //打开自定义的Activity
            } else if ("cn.jpush.android.intent.CONNECTION" == intent.action) {
                // Defaults to false when the extra is absent, so a missing flag is logged as
                // disconnected.
                val connected = intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false)
                Logger.w(TAG, "[MyReceiver]" + intent.action + " connected state change to " + connected)
            } else {
                Logger.d(TAG, "[MyReceiver] Unhandled intent - " + intent.action)
            }
        } catch (e: Exception) {

        }

    }

    // 打印所有的 intent extra 数据  
    private fun printBundle(bundle: Bundle?): String {
        if (bundle == null) return ""
        val sb = StringBuilder()
        // Each key is read by its known type: the notification id as an int, the connection flag
        // as a boolean, the extra payload expanded from JSON, and anything else through the
        // generic getter.
        for (key in bundle.keySet()) {
            if (key == "cn.jpush.android.NOTIFICATION_ID") {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key))
            } else if (key == "cn.jpush.android.CONNECTION_CHANGE") {
                sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key))
            } else if (key == "cn.jpush.android.EXTRA") {
                // A missing or empty extra string is logged and skipped, so it adds nothing for
                // that key.
                if (TextUtils.isEmpty(bundle.getString("cn.jpush.android.EXTRA"))) {
                    Logger.i(TAG, "This message has no Extra data")
                    continue
                }

                try {
                    val json = JSONObject(bundle.getString("cn.jpush.android.EXTRA"))
                    val it = json.keys()

                    // Appends one line per top-level JSON key; for example, {"a":1} appends
                    // "key:cn.jpush.android.EXTRA, value: [a - 1]".
                    while (it.hasNext()) {
                        val myKey = it.next().toString()
                        sb.append("\nkey:" + key + ", value: [" +
                                myKey + " - " + json.optString(myKey) + "]")
                    }
                } catch (e: JSONException) {
                    // For malformed JSON, any lines already appended for this key stay, and the
                    // loop moves on to the next key.
                    Logger.e(TAG, "Get message extra JSON error!")
                }

            } else {
                sb.append("\nkey:" + key + ", value:" + bundle[key])
            }
        }
        return sb.toString()
    }

}
