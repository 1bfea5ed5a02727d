/*
 * Converts between epoch milliseconds and date or time strings using SimpleDateFormat, with the
 * default time zone and locale. The formatters return an empty string for null input, and the
 * parsers return 0 when parsing fails. Each call builds its own formatter.
 */
package com.obnoria.zyeducation.utils

import android.annotation.SuppressLint
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date

object DateUtils {

    fun toMinute(time: Long?): String {
        if (time == null) return ""
        return SimpleDateFormat("HH:mm").format(time)
    }

    fun toSecond(time: Long?): String {
        if (time == null) return ""
        return SimpleDateFormat("HH:mm:ss").format(time)
    }

    //将视频的时间长度转换为 "00:00" 的样式返回
    @SuppressLint("DefaultLocale")
    fun generateTime(time: Long): String {
        // Treats the input as seconds: 125 gives "02:05". Minutes are not wrapped into hours, so
        // 3725 gives "62:05".
        val totalSeconds = time
        val seconds = totalSeconds % 60
        val minutes = totalSeconds / 60
        return String.format("%02d:%02d", minutes, seconds)
    }
    fun toYearMonth(time: Long?): String {
        if (time == null) return ""
        // Outputs only month and day, e.g. "03-15".
        return SimpleDateFormat("MM-dd").format(time)
    }
    fun toYMD(time: Long?): String {
        if (time == null) return ""
        return SimpleDateFormat("yyyy-MM-dd").format(time)
    }
    fun toYMDHms(time: Long?): String {
        if (time == null) return ""
        return SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(time)
    }
    fun toMDHM(time: Long?): String {
        if (time == null) return ""
        return SimpleDateFormat("MM/dd HH:mm").format(time)
    }


    fun toTime(time: String?): Long {
        val dateFormat =SimpleDateFormat("yyyy-MM-dd HH:mm:ss")//解析为年月日格式
        var date: Date? = null
        var dateLong:Long = 0
        try {
            // On a ParseException the stack trace is printed and 0 is returned, so 0 also serves
            // as the failure value.
            date = dateFormat.parse(time)
            dateLong = date.time
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        return dateLong
    }
    fun toTime2(time: String?): Long {
        val dateFormat =SimpleDateFormat("yyyy-MM-dd")//解析为年月日格式
        var date: Date? = null
        var dateLong:Long = 0
        try {
            date = dateFormat.parse(time)
            dateLong = date.time
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        return dateLong
    }
    fun toMuniteTime(time: String?): Long {
        val dateFormat =SimpleDateFormat("HH:mm")//解析分钟的格式
        var date: Date? = null
        var dateLong:Long = 0
        try {
            // Only the hour and minute are parsed, so the result is that time on 1 January 1970 in
            // the default zone; in UTC, "01:30" gives 5400000.
            date = dateFormat.parse(time)
            dateLong = date.time
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        return dateLong
    }

}
