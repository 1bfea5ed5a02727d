/*
 * Holds the update-check reply parsed by Gson. UpdateAppManager treats it as a new version only
 * when isUpdate is true and apkFileUrl is not empty.
 */
package com.obnoria.zyeducation.update.update_app;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 版本更新信息（更新接口返回的 JSON）
 */
public class UpdateAppBean implements Serializable {
    // "Yes": 有新版本
    private String update;
    @SerializedName("new_version")
    private String newVersion;
    // 安装包下载地址
    @SerializedName("apk_file_url")
    private String apkFileUrl;
    @SerializedName("update_log")
    private String updateLog;

    public boolean isUpdate() {
        // This is an exact, case-sensitive match, so "yes" or a missing field gives false.
        return "Yes".equals(update);
    }

    public String getNewVersion() {
        return newVersion;
    }

    public String getApkFileUrl() {
        return apkFileUrl;
    }

    public String getUpdateLog() {
        return updateLog;
    }
}
