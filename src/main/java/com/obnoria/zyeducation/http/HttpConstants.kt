/*
 * Pairs each failure kind with the text to look for in an error and a Chinese message for the
 * user, with FAIL as the catch-all using "9999".
 */
package com.obnoria.zyeducation.http

enum class HttpConstants(val errorText: String,val message: String) {

    FAIL_TIMEOUT("failed to connect", "请求超时，请刷新重试"),
    FAIL_JOSNPARSEEROOR("JsonSyntaxException", "JSON数据解析异常"),
    FAIL_UNKNOWNHOST("UnknownHostException", "请检查网络连接"),
    FAIL_201("HTTP 400", "请先登录"),
    FAIL_400("HTTP 400", "无效的请求"),
    FAIL_401("HTTP 401", "您的账号正在别处登录，请重新登录"),
    FAIL_404("HTTP 404", "请检查路径"),
    FAIL_411("HTTP 411", "非法请求"),
    FAIL_413("HTTP 413", "请求实体过大"),
    FAIL_500("HTTP 500", "服务器错误"),
    FAIL_TIMEOUT2("SocketTimeoutException", "连接超时"),
    FAIL("9999","请求失败");
}
