/*
 * One comment on a course, teacher or organisation. The score is halved when it is shown on the
 * rating bar.
 */
package com.obnoria.zyeducation.bean

/**
 * 类的介绍:评价
 */
class EvaluateBean {
    var headImg: String? = null
    var nickname: String? = null
    var score: Float? = null
    var createTime: String? = null
    var content: String? = null
    var imgs: String? = null      // 图片逗号分隔
}
