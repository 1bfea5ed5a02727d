/*
 * Local list row with a name, an int image value and a phone number that defaults to an empty
 * string.
 */
package com.obnoria.zyeducation.bean

/**
 * 类的介绍:本地列表项
 */
class OtherBean {
    var name: String? = null
    var img: Int = 0
    var phone: String = ""
}
