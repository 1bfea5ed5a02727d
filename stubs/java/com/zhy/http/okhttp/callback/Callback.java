// Stand-in for okhttputils' Callback: main-thread callbacks of a request; parseNetworkResponse
// turns the response into T on OkHttp's thread.
package com.zhy.http.okhttp.callback;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public abstract class Callback<T> {
    public void onBefore(Request request, int id) {
    }

    /** progress is the fraction done, 0 to 1; total is the byte count. */
    public void inProgress(float progress, long total, int id) {
    }

    public abstract T parseNetworkResponse(Response response, int id) throws Exception;

    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(T response, int id);
}
