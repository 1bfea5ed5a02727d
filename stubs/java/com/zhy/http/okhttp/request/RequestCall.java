// Stand-in for okhttputils' RequestCall: runs the request with OkHttp 3 and reports to the
// callback on the main thread (onBefore, then onResponse or onError). The request id is always 0.
package com.zhy.http.okhttp.request;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class RequestCall {
    private final Request request;

    public RequestCall(Request request) {
        this.request = request;
    }

    /**
     * A null callback throws here, whereas okhttputils substitutes a default one; okhttputils also
     * calls onAfter after onResponse or onError, a step this stub lacks.
     */
    public <T> void execute(Callback<T> callback) {
        Handler main = new Handler(Looper.getMainLooper());
        callback.onBefore(request, 0);
        OkHttpUtils.CLIENT.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                main.post(() -> callback.onError(call, e, 0));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        throw new IOException("request failed, response code " + response.code());
                    }
                    T result = callback.parseNetworkResponse(response, 0);
                    main.post(() -> callback.onResponse(result, 0));
                } catch (Exception e) {
                    main.post(() -> callback.onError(call, e, 0));
                } finally {
                    response.close();
                }
            }
        });
    }
}
