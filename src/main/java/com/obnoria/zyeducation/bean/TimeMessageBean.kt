/*
 * Carries a weekday number with either a TimeBean list or an int type, which defaults to 0.
 */
package com.obnoria.zyeducation.bean

/**
 * 类的介绍:上课时间
 */
class TimeMessageBean {
    var week:Int ?= null
    var type:Int=0
    var list:ArrayList<TimeBean> ?= null
    constructor(w:Int,l:ArrayList<TimeBean>){
        week = w
        list = l
    }
    constructor(w:Int,t:Int){
        week = w
        type = t
    }
}
