/*
 * Serializable record used both for courses and for orders. The course fields come first, then the
 * order fields, then two locally filled booking fields.
 */
package com.obnoria.zyeducation.bean

import java.io.Serializable

/**
 * 类的介绍:课程（也用作订单）
 */
class CourseBean : Serializable {
    var id: String? = null
    var courseName: String? = null
    var imgs: String? = null             // 图片逗号分隔
    /**
     * Nullable, so screens fall back to 0 when they format it.
     */
    var price: Double? = null
    /**
     * sales and correctSales both default to 0, and the teach detail screen shows their sum.
     */
    var sales: Int = 0
    var correctSales: Int = 0
    var courseMode: String? = null       // upper 线上 / lower 线下
    var courseTag: String? = null        // experienceCourse / groupCourse / educationCourse
    var typeName: String? = null
    var synopsis: String? = null
    var courseDuration: Int? = null      // 分钟
    var province: String? = null
    var city: String? = null
    var area: String? = null
    var detailedAddress: String? = null
    var latitude: String? = null
    var longitude: String? = null
    var teacherImAccid: String? = null
    var userImAccid: String? = null
    var lecturerDetails: TeacherBean? = null
    var organDetails: OrganBean? = null
    var organTeacher: String? = null
    var courseWeekList: List<Course2Param>? = null

    // 订单
    var state: Int? = null
    var isCancelOrder: Int? = null
    /**
     * Defaults to 0 when the response leaves it out.
     */
    var timeStamp: Long = 0
    var courseNumber: Int? = null
    var upperCourseTime: String? = null
    var teacherName: String? = null
    var organName: String? = null
    var organAddress: String? = null
    var orderNo: String? = null
    var createTime: String? = null
    var payMoney: Double? = null
    var nickname: String? = null
    var phone: String? = null

    // 预约时间（本地）
    var courseTimeMap: HashMap<Int, TimeBean>? = null
    var courseDate: String? = null
}
