package com.obnoria.zyeducation.bean

/**
 * 类的介绍:消息
 */
class MessageDataBean {
    var id: String? = null
    var createTime: String? = null
    var content: String? = null
    var state: Int? = null        // 0 未读
    var sysType: String? = null   // mechanism / orders / withdrawal / invitation / course / deleteInvite
    var type: String? = null      // sys / notice
    var num: Int = 0              // 未读数量
}
