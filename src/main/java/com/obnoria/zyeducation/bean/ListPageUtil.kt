/*
 * Cuts one page out of a list that is already held in memory.
 */
package com.obnoria.zyeducation.bean

/**
 * 类的介绍:本地列表分页，pageNo 从 1 开始
 */
class ListPageUtil<T>(list: List<T>, pageNo: Int, pageSize: Int) {
    var pagedList: List<T>? = null

    init {
        val from = (pageNo - 1) * pageSize
        // For example, pageNo 2 and pageSize 10 over 15 items gives items 10 to 14. A page number
        // below 1, a size of 0 or less, or a start past the end leaves pagedList null.
        if (pageNo >= 1 && pageSize > 0 && from < list.size) {
            pagedList = ArrayList(list.subList(from, minOf(from + pageSize, list.size)))
        }
    }
}
