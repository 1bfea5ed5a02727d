/*
 * 男 converts to 1 and 女 to 0, and any other text gives 2; toSexStr turns null or any other int
 * into an empty string.
 */
package com.obnoria.zyeducation.utils

object SexUtils {

    fun toSexInt(sex: String): Int {
        return if (sex == "男") 1 else if (sex == "女") 0 else 2
    }

    fun toSexStr(sex: Int?): String {
        if (sex != null) {
            return if (sex == 1) "男" else if (sex == 0) "女" else ""
        }
        return ""
    }
}
