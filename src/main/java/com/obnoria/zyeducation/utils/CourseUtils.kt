/*
 * Maps the type "upper" to one label, and any other value, including null, to the other.
 */
package com.obnoria.zyeducation.utils

object CourseUtils {

    fun courseType(type: String?): String {
        return if (type == "upper")
            "线上"
        else
            "线下"
    }
}
