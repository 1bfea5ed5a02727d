/*
 * Holds a share channel and what is shared: type, ids, title, text and cover.
 */
package com.obnoria.zyeducation.bean

/**
 * 类的介绍:分享
 */
class ShareBean {
    // 分享渠道
    var img: Int = 0
    var name: String? = null

    // 分享内容
    var type: String? = null      // course / organ / teacher
    var id: String? = null
    var userId: String? = null
    var title: String? = null
    var content: String? = null
    var cover: String? = null
}
