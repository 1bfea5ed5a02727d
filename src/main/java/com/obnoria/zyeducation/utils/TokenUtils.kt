/*
 * Reports whether the stored login token is missing or empty. Unless ClickUtils.isMultiple is set,
 * it also opens LoginActivity when the token is empty. The returned value is the same in both
 * branches.
 */
package com.obnoria.zyeducation.utils

import android.content.Context
import android.content.Intent
import android.text.TextUtils

import com.obnoria.zyeducation.activity.LoginActivity
import com.obnoria.zyeducation.enumer.Constance
import com.obnoria.zyeducation.http.ShareUtils

/**
 * token帮助类
 */
object TokenUtils {

    fun isEmptyToken(context: Context): Boolean {
        // The "" default means an absent token reads as empty.
        val token = ShareUtils.getStr(context, Constance.TOKEN.label, Constance.TOKEN.key, "")
        if (ClickUtils.isMultiple) {
            return TextUtils.isEmpty(token)
        } else {
            if (TextUtils.isEmpty(token)) {
                context.run {
                    startActivity(Intent(this, LoginActivity::class.java))
                }
            }
            return TextUtils.isEmpty(token)
        }
    }
}
