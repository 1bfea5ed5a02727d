package com.obnoria.zyeducation.bean

/**
 * 类的介绍:首页轮播图
 */
class BannerBean {
    var img: String? = null
    var type: String? = null      // curriculum / mechanism / lecturer / imgText
    var objId: String? = null
    var content: String? = null   // imgText 的网页内容
}
