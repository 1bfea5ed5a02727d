/*
 * Debounces taps with one shared timestamp: reading isMultiple returns false and restamps only
 * when more than 500 ms have passed since the last false read.
 */
package com.obnoria.zyeducation.utils

object ClickUtils {
    var lastTime: Long = 0

    /*防止快速点击*/
    val isMultiple: Boolean
        get() {
            val currentTime = System.currentTimeMillis()
            return if ((currentTime - lastTime) > 500) {
                lastTime = currentTime
                false
            } else {
                true
            }
        }
}
