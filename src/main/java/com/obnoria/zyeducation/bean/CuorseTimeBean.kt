/*
 * Wraps a list of Course2Param timetable entries as courseTime.
 */
package com.obnoria.zyeducation.bean

class CuorseTimeBean {

    var courseTime: List<Course2Param>? = null

}
