/*
 * Serializable class-time slot with start and end times, and a flag for whether the slot is
 * already booked.
 */
package com.obnoria.zyeducation.bean

import java.io.Serializable

/**
 * 类的介绍:上课时间段
 */
class TimeBean : Serializable {
    var startTime: String? = null     // HH:mm
    var endTime: String? = null       // HH:mm
    var isPurchase: String? = null    // "1" 已被预约
}
