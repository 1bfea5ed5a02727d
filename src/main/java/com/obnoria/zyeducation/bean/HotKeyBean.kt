/*
 * One hot search word, held in cruxName.
 */
package com.obnoria.zyeducation.bean

/**
 * 类的介绍:热门搜索
 */
class HotKeyBean {
    var cruxName: String? = null
}
