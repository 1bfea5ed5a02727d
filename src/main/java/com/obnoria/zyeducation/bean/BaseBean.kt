/*
 * Holds the body of a server response: institution, teacher, course, comment, category, order,
 * banner and city data, plus the paging fields inherited from PageBean. The type parameter T types
 * both payParams and list, so one choice of T fixes both.
 */
package com.obnoria.zyeducation.bean

/**
 * 类的介绍:基类Bean
 */

class BaseBean<T>: PageBean() {
    // 课程和机构
    var mechanismAttestationVO: OrganBean? = null       //机构资质
        /**
         * The private setter lets other code read but not assign this field, as with every field
         * below marked private set.
         */
        private set
    var mechanismAttestationList: List<OrganBean>? = null       //机构列表
        private set
    var lecturerAttestationVO: TeacherBean? = null               //教师资质
        private set
    var lecturerAttestationList: List<TeacherBean>? = null      //教师列表
        private set
    var lecturerDetailsApiVo:TeacherBean?=null                 //教师详情
        private set

    var courseList: List<CourseBean>? = null                    //课程列表
        private set
    var courseUpperList: List<CourseBean>? = null               //商品上部列表
        private set
    var courseLowerList: List<CourseBean>? = null               //商品下部列表
        private set
    var commentList: List<EvaluateBean>? = null                 //评价列表（课程，机构）
        private set
    var courseTypeList: List<CourseCategoryBean>? = null    //课程类型列表
        private set
    var organDetailsApiVo:OrganBean?=null                      //机构详情
        private set

    // 订单
    var orderId: String? = null    // 订单号
    /**
     * orderId and payParams have public setters; with T as PayBean, payParams holds that class's
     * fields.
     */
    var payParams: T? = null   //微信或阿里支付的参数

    //首页
    var bannerList: List<BannerBean>? = null    // 轮播图列表
        private set

    //课程列表
    @JvmField
    val list: T? = null
    fun getList(): T? = list
    //获取城市列表
    var provinces: List<CityBean>? = null
        private set

    //机构地址信息
    var mechanismAttestationBaseInfoVO: OrganBean? = null
        private set
}
