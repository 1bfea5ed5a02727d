// Stand-in for okhttputils' GetBuilder: a GET with headers and the params as query parameters.
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Request;

/**
 * Headers go straight onto an OkHttp Request.Builder; build parses the url with HttpUrl.get, which
 * throws on a malformed url, then adds each param as an encoded query parameter.
 */
public class GetBuilder {
    private String url;
    private Map<String, String> params;
    private final Request.Builder request = new Request.Builder();

    public GetBuilder url(String url) {
        this.url = url;
        return this;
    }

    public GetBuilder addHeader(String name, String value) {
        request.addHeader(name, value);
        return this;
    }

    public GetBuilder params(Map<String, String> params) {
        this.params = params;
        return this;
    }

    public RequestCall build() {
        HttpUrl.Builder httpUrl = HttpUrl.get(url).newBuilder();
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                httpUrl.addQueryParameter(e.getKey(), e.getValue());
            }
        }
        return new RequestCall(request.url(httpUrl.build()).build());
    }
}
