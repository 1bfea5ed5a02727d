/*
 * One system parameter, held in codeValue.
 */
package com.obnoria.zyeducation.bean

/**
 * 类的介绍:系统参数
 */
class SystemBean {
    var codeValue: String? = null
}
