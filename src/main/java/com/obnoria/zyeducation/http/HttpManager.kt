/*
 * Builds a single Retrofit service whose OkHttp client stamps every outgoing request with version,
 * timestamp, signature and token headers and reacts to 401 responses. The mutable headers field is
 * shared state: each request overload sets or clears it and returns the same service. The request
 * interceptor reads it only when a call is executed, so it applies to all calls sent until the
 * next overload call.
 */
package com.obnoria.zyeducation.http

import android.content.Intent
import com.obnoria.zyeducation.BaseApp
import com.obnoria.zyeducation.bean.MessageBean
import com.obnoria.zyeducation.enumer.Constance
import com.obnoria.zyeducation.utils.MD5Utils
import okhttp3.CacheControl
import okhttp3.Headers
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor
import org.greenrobot.eventbus.EventBus
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.io.IOException
import java.net.HttpURLConnection
import java.net.SocketTimeoutException
import java.util.concurrent.TimeUnit

object HttpManager {

    /**
     * Null means no extra headers; it is read at send time, not when a call is created.
     */
    private var headers: Headers? = null

    /**
     * 请求拦截器 , 统一设置header
     */

    private var requestInterceptor: Interceptor = object : Interceptor {
        @Throws(IOException::class)
        override fun intercept(chain: Interceptor.Chain): Response {
            val request = chain.request()
            val builder = request.newBuilder()
            // FORCE_NETWORK serialises as no-cache, and the response interceptor later copies that
            // value onto the response.
            builder.cacheControl(CacheControl.FORCE_NETWORK)
            /**
             * 统一设置header
             */
            headers?.let { builder.headers(it) }
            // builder.headers above replaced every header the request had, and the headers below
            // are appended. The secret is a double MD5 of this timestamp plus a fixed suffix, so
            // both headers must use this one reading.
            val timestamp = System.currentTimeMillis()
            builder.addHeader("api-version", "1")
            builder.addHeader("timestamp", timestamp.toString())
            builder.addHeader("secret", MD5Utils.encode(MD5Utils.encode(timestamp.toString() + "kyd")).toString())
            // Falls back to an empty string when no token is stored, so the header is always sent.
            builder.addHeader("token", ShareUtils.getStr(BaseApp.instance, Constance.TOKEN.label, Constance.TOKEN.key, ""))
            return chain.proceed(builder.build())
        }
    }

    /**
     * 响应拦截器, 处理401登出并配置缓存策略
     */

    private var responseInterceptor: Interceptor = object : Interceptor {
        @Throws(IOException::class)
        override fun intercept(chain: Interceptor.Chain): Response {
            try {
                val originalResponse = chain.proceed(chain.request())
                // Every 401 clears stored preferences and posts a sticky logout event, but the
                // broadcast is skipped for the listed queries; the 401 response is still returned
                // to the caller.
                if (originalResponse.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    ShareUtils.clear(BaseApp.instance)
                    EventBus.getDefault().postSticky(MessageBean("ACTION_LOGOUT"))
                    if (!chain.request().url().toString().contains("user/myHomePage") &&
                        !chain.request().url().toString().contains("api/purchased/queryPurchasedCourse") &&
                        !chain.request().url().toString().contains("api/impartApi/queryOnSaleImpart") &&
                        !chain.request().url().toString().contains("api/impartApi/querySellImpart") &&
                        !chain.request().url().toString().contains("api/message/findMessageTypeNum")
                    )
                        BaseApp.instance.sendBroadcast(Intent("ACTION_LOGOUT"))
                }
                val cacheControl = chain.request().cacheControl().toString()

                return originalResponse.newBuilder()
                    .header("Cache-Control", cacheControl)
                    .build()

            } catch (e: OutOfMemoryError) {
                // Turns an out-of-memory Error into an IOException subtype so the call fails
                // through the ordinary network-error path.
                throw SocketTimeoutException()
            }

        }
    }

    /**
     * Interceptors run in the order added, so the response interceptor sees the stamped request;
     * level NONE logs nothing.
     */
    private val httpClient = OkHttpClient.Builder()
        .addInterceptor(requestInterceptor)
        .addInterceptor(responseInterceptor)
        .addInterceptor(HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.NONE))
        .connectTimeout(60, TimeUnit.SECONDS)
        .readTimeout(60, TimeUnit.SECONDS)
        .writeTimeout(60, TimeUnit.SECONDS)
        .retryOnConnectionFailure(true)
        .build()

    val retrofit: HttpService = Retrofit.Builder()
        .baseUrl(HttpUrl.BASEURL)
        .addConverterFactory(GsonConverterFactory.create())
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .client(httpClient)
        .build()
        .create<HttpService>(HttpService::class.java)

    /**
     * 调用此方法 , 不设置header
     */

    fun request(): HttpService {
        headers = null
        return retrofit
    }

    /**
     * 调用此方法 , 设置header
     */

    fun request(header: HashMap<String, String>): HttpService {
        headers = Headers.of(header)
        return retrofit
    }
}
