package com.obnoria.zyeducation.update.update_app;

import java.io.Serializable;

/**
 * 版本更新信息（更新接口返回的 JSON）
 */
public class UpdateAppBean implements Serializable {
    // true: 有新版本
    private boolean update;
    private String newVersion;
    // 安装包下载地址
    private String apkFileUrl;
    private String updateLog;

    public boolean isUpdate() {
        return update;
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
