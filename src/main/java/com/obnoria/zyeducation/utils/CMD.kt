/*
 * Holds one action string and five distinct integer codes, 1 through 5, that callers can compare
 * against.
 */
package com.obnoria.zyeducation.utils

object CMD {
    const val ACTION_HTTP_401 = "ACTION_LOGOUT"
    const val UPDATE_PLAYER = 1
    const val UPDATE_CITY = 2
    const val UPDATE_LOCATION_CITY = 3 //更新用户定位的城市
    const val UPDATE_HTTP_401 = 4
    const val UPDATE_MSG_NUM = 5
}
