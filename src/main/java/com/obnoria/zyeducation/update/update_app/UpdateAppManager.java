/*
 * Checks a server for a newer app build, asks the user, then downloads the package and opens the
 * system installer. The flow is checkNewApp, then UpdateCallback.hasNewApp, which by default calls
 * showDialogFragment, then download on the positive button, then install. checkNewApp stores the
 * accepted reply in updateApp, which showDialogFragment and download both read. Until a check has
 * found a version, the dialog does not show. Network work goes through the HttpManager given to
 * the Builder.
 */
package com.obnoria.zyeducation.update.update_app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.Map;

/**
 * 版本更新：请求更新接口，有新版本时弹窗，确认后下载并安装
 */
public class UpdateAppManager {
    private final Activity activity;
    private final boolean post;
    private final HttpManager httpManager;
    private final String updateUrl;
    private final Map<String, String> params;
    /**
     * Set only by checkNewApp when a reply is accepted; it is null until then.
     */
    private UpdateAppBean updateApp;

    private UpdateAppManager(Builder builder) {
        activity = builder.activity;
        post = builder.post;
        httpManager = builder.httpManager;
        updateUrl = builder.updateUrl;
        params = builder.params;
    }

    /**
     * 检测是否有新版本
     */
    public void checkNewApp(final UpdateCallback callback) {
        // onAfter runs before parsing in both branches, so any progress UI is closed before
        // noNewApp or hasNewApp is called.
        callback.onBefore();
        HttpManager.Callback httpCallback = new HttpManager.Callback() {
            @Override
            public void onError(String error) {
                callback.onAfter();
                callback.noNewApp(error);
            }

            @Override
            public void onResponse(String result) {
                callback.onAfter();
                UpdateAppBean bean = null;
                try {
                    // parseJson can be overridden. Any exception it throws is reported through
                    // noNewApp with the exception message, which may be null.
                    bean = callback.parseJson(result);
                } catch (Exception e) {
                    callback.noNewApp(e.getMessage());
                    return;
                }
                // All three conditions must hold: the reply parsed, the update flag is "Yes", and
                // a download URL is present. Anything else goes to noNewApp.
                if (bean != null && bean.isUpdate() && !TextUtils.isEmpty(bean.getApkFileUrl())) {
                    updateApp = bean;
                    callback.hasNewApp(bean, UpdateAppManager.this);
                } else {
                    callback.noNewApp("没有新版本");
                }
            }
        };
        // post picks the HTTP method; the Builder's default of false means GET.
        if (post) {
            httpManager.asyncPost(updateUrl, params, httpCallback);
        } else {
            httpManager.asyncGet(updateUrl, params, httpCallback);
        }
    }

    /**
     * 显示更新对话框
     */
    public void showDialogFragment() {
        // A finishing activity cannot host the dialog, so the call is ignored in that case.
        if (updateApp == null || activity == null || activity.isFinishing()) return;
        String title = "发现新版本";
        // For example, new_version "2.1" appends " 2.1" to the title.
        if (!TextUtils.isEmpty(updateApp.getNewVersion())) title += " " + updateApp.getNewVersion();
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(updateApp.getUpdateLog())
                .setNegativeButton("取消", null)
                .setPositiveButton("升级", (dialog, which) -> download())
                .show();
    }

    private void download() {
        File dir = activity.getExternalFilesDir(null);
        // getExternalFilesDir returns null when shared storage is unavailable; internal storage is
        // the fallback.
        if (dir == null) dir = activity.getFilesDir();
        // The file name is fixed, so each download writes to the same update.apk in that folder.
        httpManager.download(updateApp.getApkFileUrl(), dir.getAbsolutePath(), "update.apk", new HttpManager.FileCallback() {
            @Override
            public void onResponse(File result) {
                install(result);
            }

            @Override
            public void onError(String error) {
                // Download errors only show a toast, and progress is never reported.
                Toast.makeText(activity, "下载失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onProgress(float progress, long total) {
            }

            @Override
            public void onBefore() {
                Toast.makeText(activity, "开始下载", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void install(File apk) {
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(activity, "com.obnoria.zyeducation.fileprovider", apk);
        } else {
            uri = Uri.fromFile(apk);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(uri, "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(intent);
    }

    /**
     * Unset fields stay null or false, and build does no checks. Activity and httpManager must be
     * set before checkNewApp or download runs.
     */
    public static class Builder {
        private Activity activity;
        private boolean post;
        private HttpManager httpManager;
        private String updateUrl;
        private Map<String, String> params;

        public Builder setActivity(Activity activity) {
            this.activity = activity;
            return this;
        }

        public Builder setPost(boolean post) {
            this.post = post;
            return this;
        }

        public Builder setHttpManager(HttpManager httpManager) {
            this.httpManager = httpManager;
            return this;
        }

        public Builder setUpdateUrl(String updateUrl) {
            this.updateUrl = updateUrl;
            return this;
        }

        public Builder setParams(Map<String, String> params) {
            this.params = params;
            return this;
        }

        public UpdateAppManager build() {
            return new UpdateAppManager(this);
        }
    }
}
