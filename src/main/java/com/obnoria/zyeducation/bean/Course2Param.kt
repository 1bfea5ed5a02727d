/*
 * Holds one weekly timetable entry for a course: a nullable TimeBean list per weekday, a list of
 * class dates, a week type and ids. toString prints every property.
 */
package com.obnoria.zyeducation.bean

class Course2Param{
    /**
     * The day names are var, so any code can reassign them; they match the capitalised property
     * names below letter for letter.
     */
    companion object {
        var monday = "Monday"
        var tuesday = "Tuesday"
        var wednesday = "Wednesday"
        var thursday = "Thursday"
        var friday = "Friday"
        var saturday = "Saturday"
        var sunday = "Sunday"
    }
    override fun toString(): String {
        return "Course2Param(Monday=$Monday, Tuesday=$Tuesday, Wednesday=$Wednesday, Thursday=$Thursday, Friday=$Friday, Saturday=$Saturday, Sunday=$Sunday, courseClassDateList=$courseClassDateList, weekType=$weekType, courseId=$courseId, id=$id)"
    }


    var Monday: ArrayList<TimeBean>? = null     //课表列表
    var Tuesday: ArrayList<TimeBean>? = null     //课表列表
    var Wednesday: ArrayList<TimeBean>? = null     //课表列表
    var Thursday: ArrayList<TimeBean>? = null     //课表列表
    var Friday: ArrayList<TimeBean>? = null     //课表列表
    var Saturday: ArrayList<TimeBean>? = null     //课表列表
    var Sunday: ArrayList<TimeBean>? = null     //课表列表
    var courseClassDateList:ArrayList<TimeBean>?=null

    var weekType: String? = null    //周类型
    var courseId: String? = null
    var id: String? = null
}
