/*
 * Base class adding paging fields: requested page number and size, and the returned row count, row
 * range, total and page count.
 */
package com.obnoria.zyeducation.bean

/**
 * 类的介绍:分页Bean
 */
open class PageBean {
    /**
     * Shared defaults, page 1 and size 20; being var, a change affects every user.
     */
    companion object {
        var defPageSize = 20
        var defPageNum = 1
    }

    /*page的结果集*/
    var pageNum: Int? = null      //请求的页码
        private set
    var pageSize: Int? = null     //每页的数量
        private set
    //以下属性是返回的结果
    var size: Int? = null         //当前页的记录条数
        private set
    var startRow: Int? = null     //当前页开始行
        private set
    var endRow: Int? = null       //当前页结束行
        private set
    @JvmField
    val total: Int? = null        //总记录数
    fun getTotal(): Int? = total
    var pages: Int? = null        //总页数
        private set
}
