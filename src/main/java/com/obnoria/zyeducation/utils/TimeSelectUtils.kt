/*
 * Opens date or time pickers from the pickerview library and passes the chosen value back through
 * the given OnTimeSelectListener. Each call builds and shows a new picker. The six booleans given
 * to setType switch the year, month, day, hour, minute and second columns on or off, so true,
 * true, true, false, false, false means a date-only picker.
 */
package com.obnoria.zyeducation.utils

import android.content.Context

import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener

import java.util.Calendar
import java.util.Date

object TimeSelectUtils {

    /**
     * 选择小时(默认时分)
     */
    fun selectTime(context: Context, onTimeSelectListener: OnTimeSelectListener) {
        // Only the hour and minute flags are true. No date or range is set here.
        TimePickerBuilder(context,onTimeSelectListener).setType(booleanArrayOf(false, false, false, true, true, false)).build().show()
    }

    /**
     * 年月日选择
     */
    fun selectYMD(context: Context,onTimeSelectListener: OnTimeSelectListener) {
        TimePickerBuilder(context,onTimeSelectListener).setType(booleanArrayOf(true, true, true, false, false, false)).build().show()
    }

    /**
     * The date sets the initially selected day; a null date starts on today. Only one bound is
     * applied: when start is set, end is ignored.
     */
    fun selectYMD(context: Context,date: Date?,start: Date?,end: Date?,onTimeSelectListener: OnTimeSelectListener) {
        // Calendar.getInstance() holds the current moment and is only overwritten when date is
        // given.
        val dateTime = Calendar.getInstance().apply {
            if (date != null) time = date
        }
        if(start != null){
            val startTime = Calendar.getInstance().apply {
                time = start
            }
            // dateTime is passed as it is and is not checked against start here, even when it
            // falls before the bound.
            TimePickerBuilder(context,onTimeSelectListener).setType(booleanArrayOf(true, true, true, false, false, false)).setDate(dateTime).setRangDate(startTime,null).build().show()
        }else if(end != null){
            val endtime = Calendar.getInstance().apply {
                time = end
            }
            TimePickerBuilder(context,onTimeSelectListener).setType(booleanArrayOf(true, true, true, false, false, false)).setDate(dateTime).setRangDate(null,endtime).build().show()
        }else{
            // When neither bound is given, the picker opens on dateTime with no range set here.
            TimePickerBuilder(context,onTimeSelectListener).setType(booleanArrayOf(true, true, true, false, false, false)).setDate(dateTime).build().show()
        }
    }
}
