/*
 * Starts a version check against the given URL, sending the current version name as a GET
 * parameter through UpdateAppHttpUtil. When UpdateAppManager reports a newer version, it shows the
 * manager's default dialog fragment. The context passed in must be an Activity, because the
 * builder receives it cast to one.
 */
package com.obnoria.zyeducation.update;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.yancy.gallerypick.utils.AppUtils;
import com.obnoria.zyeducation.update.update_app.UpdateAppBean;
import com.obnoria.zyeducation.update.update_app.UpdateAppManager;
import com.obnoria.zyeducation.update.update_app.UpdateCallback;

import java.util.HashMap;

/**
 * 自动更新版本
 */

public class UpdataAPP {

    public static void updataApp(Context context,String updateUrl){
        // A null or empty URL skips the check, so no manager or request is built.
        if (TextUtils.isEmpty(updateUrl))return;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("version", AppUtils.getVersionName(context));
        new UpdateAppManager
                .Builder()
                //当前Activity
                .setActivity((Activity) context)
                //这里设置请求方式
                .setPost(false)
                .setHttpManager(new UpdateAppHttpUtil(context))
                .setUpdateUrl(updateUrl)
                //设置请求参数(必须传递版本)
                .setParams(params)
                .build()
                // 检测是否有新版本
                .checkNewApp(new UpdateCallback() {
                    // Called when the manager finds a newer version in the response.
                    @Override
                    public void hasNewApp(UpdateAppBean updateApp, UpdateAppManager updateAppManager) {
                        // 显示一个默认对话框
                        updateAppManager.showDialogFragment();
                    }

                    // When there is no newer version, only the base callback's behaviour runs.
                    @Override
                    protected void noNewApp(String s) {
                        super.noNewApp(s);
                    }

                    // These hooks are empty, so nothing extra runs before or after the check.
                    @Override
                    public void onBefore() {

                    }

                    @Override
                    public void onAfter() {

                    }
                });
    }
}
