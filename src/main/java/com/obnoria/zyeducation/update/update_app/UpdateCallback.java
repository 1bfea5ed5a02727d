/*
 * Default hooks for UpdateAppManager.checkNewApp. Subclasses override the empty ones to show
 * progress or report the result.
 */
package com.obnoria.zyeducation.update.update_app;

import com.google.gson.Gson;

/**
 * 检测新版本的回调
 */
public class UpdateCallback {

    /**
     * 解析更新接口返回的 JSON
     */
    protected UpdateAppBean parseJson(String json) {
        return new Gson().fromJson(json, UpdateAppBean.class);
    }

    /**
     * 有新版本
     */
    protected void hasNewApp(UpdateAppBean updateApp, UpdateAppManager updateAppManager) {
        // The default reaction to a new version is to show the upgrade dialog at once.
        updateAppManager.showDialogFragment();
    }

    /**
     * 没有新版本或检测失败
     */
    protected void noNewApp(String error) {
    }

    /**
     * 请求之前
     */
    protected void onBefore() {
    }

    /**
     * 请求之后
     */
    protected void onAfter() {
    }
}
