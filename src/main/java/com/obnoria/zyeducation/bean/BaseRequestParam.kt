/*
 * Carries request fields about one object: its id and name, and review text, comma-separated
 * images and score.
 */
package com.obnoria.zyeducation.bean

/**
 * 类的介绍:请求参数
 */
class BaseRequestParam {
    var objId: String? = null //对象ID，商品id,订单id等等
    var objName: String? = null             // 对象名称
    var content: String? = null             // 评价或留言
    var imgs:String? = null                 // 图片逗号分隔
    var score: Int? = null                  // 评分

}
