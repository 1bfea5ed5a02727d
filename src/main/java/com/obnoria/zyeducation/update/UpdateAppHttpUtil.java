/*
 * Implements HttpManager on top of OkHttpUtils so the update manager can fetch version info and
 * download a package. Each method forwards the OkHttpUtils callbacks to the matching HttpManager
 * callback, and on error passes along only the exception message. GET requests carry headers built
 * from the current time. POST requests send only the form parameters, and downloads are plain GETs
 * written to path/fileName.
 */
package com.obnoria.zyeducation.update;

import android.content.Context;

import com.netease.nim.uikit.common.util.log.LogUtil;
import com.obnoria.zyeducation.update.update_app.HttpManager;
import com.obnoria.zyeducation.utils.MD5Utils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

public class UpdateAppHttpUtil implements HttpManager {
    private Context context;

    public UpdateAppHttpUtil(Context context) {
        this.context = context;
    }

    @Override
    public void asyncGet(String url, Map<String, String> paramMap, final Callback callBack) {
        // The time is read once and reused for both the timestamp header and the secret, so the
        // two always agree. For example, at 1700000000000 ms both headers derive from that same
        // value.
        long currentTimeMillis = System.currentTimeMillis();
        OkHttpUtils
                .get()
                .url(url)
                .addHeader("api-version", "1")
                .addHeader("timestamp", "" + currentTimeMillis)
                // 请求签名：时间戳加盐后两次MD5
                .addHeader("secret", MD5Utils.INSTANCE.encode(MD5Utils.INSTANCE.encode(currentTimeMillis + "API_SALT_PLACEHOLDER")))
                .params(paramMap)
                .build()
                .execute(new StringCallback() {
                    // The full exception is logged, but callers receive only e.getMessage(), which
                    // can be null.
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogUtil.e("TAG-UPDATA", e.toString() + "===");
                        callBack.onError(e.getMessage());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // The raw response body is logged at error level and passed through to the
                        // caller unparsed.
                        LogUtil.e("TAG-UPDATA", response + "===");
                        callBack.onResponse(response);
                    }
                });
    }

    @Override
    public void asyncPost(String url, Map<String, String> paramMap, final Callback callBack) {
        // Unlike asyncGet, this request sends no api-version, timestamp or secret headers.
        OkHttpUtils.post()
                .url(url)
                .params(paramMap)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        callBack.onError(e.getMessage());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtil.v("TAG-UPDATA", response + "===");
                        callBack.onResponse(response);
                    }
                });
    }


    @Override
    public void download(String url, String path, String fileName, final FileCallback callback) {
        // FileCallBack saves the response body as fileName inside path and then returns the
        // resulting File.
        OkHttpUtils.get()
                .url(url)
                .build()
                .execute(new FileCallBack(path, fileName) {
                    // Progress and total length go to the caller after the base class has handled
                    // them.
                    @Override
                    public void inProgress(float progress, long total, int id) {
                        super.inProgress(progress, total, id);
                        callback.onProgress(progress,total);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        callback.onError(e.getMessage());
                    }

                    @Override
                    public void onResponse(File file, int id) {
                        callback.onResponse(file);
                    }

                    // This is forwarded before the request starts, so the caller's onBefore comes
                    // before any onProgress call.
                    @Override
                    public void onBefore(Request request, int id) {
                        super.onBefore(request, id);
                        callback.onBefore();
                    }
                });
    }
}
