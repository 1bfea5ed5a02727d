package com.obnoria.zyeducation.utils

import android.webkit.WebView
import com.obnoria.zyeducation.http.HttpUrl

/**
 * Shows content in a WebView: a full http(s) address is loaded as a page, anything else is taken as
 * an HTML fragment whose relative paths resolve against the server address.
 */
object WebUtils {

    fun webViewLoad(webView: WebView, content: String) {
        webView.settings.defaultTextEncodingName = "utf-8"
        if (content.startsWith("http://") || content.startsWith("https://")) {
            webView.loadUrl(content)
        } else {
            webView.loadDataWithBaseURL(HttpUrl.BASE_IMG_URL, content, "text/html", "utf-8", null)
        }
    }
}
