package com.obnoria.zyeducation.utils

/**
 * 支付宝授权结果（AuthTask.authV2 返回的 Map）
 */
class AuthResult(rawResult: Map<String, String>?, removeBrackets: Boolean) {
    /**
     * 授权码，取不到时为 ""
     */
    var authCode: String = ""
        private set

    init {
        // The "result" entry holds key=value pairs joined by '&', e.g. auth_code=xxx&user_id=yyy.
        val result = rawResult?.get("result") ?: ""
        for (pair in result.split("&")) {
            val index = pair.indexOf('=')
            if (index > 0 && pair.substring(0, index) == "auth_code") {
                var value = pair.substring(index + 1)
                if (removeBrackets) value = value.removePrefix("\"").removeSuffix("\"")
                authCode = value
            }
        }
    }
}
