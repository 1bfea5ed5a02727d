/*
 * Serializable course category with an id, name and image.
 */
package com.obnoria.zyeducation.bean

import java.io.Serializable

/**
 * 类的介绍:课程分类
 */
class CourseCategoryBean : Serializable {
    var id: String? = null
    var name: String? = null
    var img: String? = null
}
