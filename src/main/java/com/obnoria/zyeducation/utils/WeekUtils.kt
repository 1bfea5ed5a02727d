/*
 * Converts weekday numbers into Course2Param's day fields or into Chinese labels, and pads day
 * numbers to two digits.
 */
package com.obnoria.zyeducation.utils

import com.obnoria.zyeducation.bean.Course2Param

object WeekUtils {

    /**
     * Counting starts at Monday, so 0 is monday and 6 is sunday. Any value outside 0..6 gives
     * monday.
     */
    fun toWeekEng(w: Int): String = when (w) {
        0 -> Course2Param.monday
        1 -> Course2Param.tuesday
        2 -> Course2Param.wednesday
        3 -> Course2Param.thursday
        4 -> Course2Param.friday
        5 -> Course2Param.saturday
        6 -> Course2Param.sunday
        else -> Course2Param.monday
    }

    /**
     * Counting starts at Sunday, the same as toWeek, so 0 is sunday and 1 is monday. Values
     * outside 0..6 still give monday.
     */
    fun toWeekEng2(w: Int): String = when (w) {
        0 -> Course2Param.sunday
        1 -> Course2Param.monday
        2 -> Course2Param.tuesday
        3 -> Course2Param.wednesday
        4 -> Course2Param.thursday
        5 -> Course2Param.friday
        6 -> Course2Param.saturday
        else -> Course2Param.monday
    }

    fun formatDay(day: Int): String {
        // For example, 7 gives "07" and 12 gives "12".
        return if (day < 10) "0${day}" else "${day}"
    }

    /**
     * 0 is 周日 and 6 is 周六, and anything else gives 未知.
     */
    fun toWeek(w: Int): String = when (w) {
        0 -> "周日"
        1 -> "周一"
        2 -> "周二"
        3 -> "周三"
        4 -> "周四"
        5 -> "周五"
        6 -> "周六"
        else -> "未知"
    }
}
