/*
 * Validates a phone number by pattern. Null returns false, and spaces or a +86 prefix fail.
 */
package com.obnoria.zyeducation.util

object RegexUtils {

    /**
     * 中国大陆手机号：1 开头的 11 位数字，第二位 3-9
     */
    fun isPhone(phone: String?): Boolean {
        return phone != null && phone.matches(Regex("^1[3-9]\\d{9}$"))
    }
}
