/*
 * Declares the backend REST API as a Retrofit interface. Each method is bound to one relative path
 * constant from HttpUrl, and Retrofit generates the implementation that Manager.build hands out.
 * Every call returns an RxJava Observable of a ResultBean, often with a BaseBean inside. Nothing
 * is sent until the Observable is subscribed, and each new subscription issues a fresh request.
 * MyObservableSubscriber is an Observer written to consume such streams: it shows a loading dialog
 * and turns errors into readable messages.
 */
package com.obnoria.zyeducation.http

import com.obnoria.zyeducation.bean.BaseBean
import com.obnoria.zyeducation.bean.CityBean
import com.obnoria.zyeducation.bean.CourseBean
import com.obnoria.zyeducation.bean.CourseCategoryBean
import com.obnoria.zyeducation.bean.EvaluateBean
import com.obnoria.zyeducation.bean.HotKeyBean
import com.obnoria.zyeducation.bean.IncomeBean
import com.obnoria.zyeducation.bean.MessageDataBean
import com.obnoria.zyeducation.bean.OrganBean
import com.obnoria.zyeducation.bean.PayBean
import com.obnoria.zyeducation.bean.ResultBean
import com.obnoria.zyeducation.bean.SystemBean
import com.obnoria.zyeducation.bean.TeacherBean
import com.obnoria.zyeducation.bean.TimeBean
import com.obnoria.zyeducation.bean.UserBean
import com.obnoria.zyeducation.update.update_app.UpdateAppBean

import io.reactivex.Observable

import okhttp3.MultipartBody

import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.QueryMap

/**
 * GET methods put their arguments into the URL query string through Query and QueryMap.
 * FormUrlEncoded POST methods send Field and FieldMap values as a form body, and Retrofit rejects
 * such a method unless it declares at least one field. A null Query value, as state in
 * getWithawalRecordList can be, is left out of the URL. A null value inside a QueryMap makes
 * Retrofit throw, so getCourseList callers must drop null entries first. uploadFile sends a
 * prebuilt MultipartBody as is. createOrderAli and createOrderWechat post to the same path and
 * differ only in the type the response is parsed into.
 */
interface HttpService {

    /**
     * 获取app更新信息
     */
    @GET(HttpUrl.API_APP_INFO)
    fun getAPPInfo(@Query("version") version: String): Observable<UpdateAppBean>

    /**
     * 获取验证码
     */
    @GET(HttpUrl.API_GET_VALID_CODE)
    fun getValidCode(@Query("account") phone: String, @Query("secret") secret: String): Observable<ResultBean<String>>

    /**
     * 登录
     */
    @FormUrlEncoded
    @POST(HttpUrl.API_USER_LOGIN)
    fun login(@FieldMap map: Map<String, String>): Observable<ResultBean<UserBean>>

    /**
     * 教授认证
     */
    @FormUrlEncoded
    @POST(HttpUrl.API_AUTH)
    fun submitAuth(@FieldMap map: Map<String, String>): Observable<ResultBean<String>>

    /**
     * 获取用户个人信息
     */
    @GET(HttpUrl.API_USER_INFO)
    fun getUserInfo(): Observable<ResultBean<UserBean>>

    /**
     * 修改个人信息
     */
    @FormUrlEncoded
    @POST(HttpUrl.API_CHANGE_USER_INFO)
    fun changeUserInfo(@FieldMap map: Map<String, String>): Observable<ResultBean<String>>

    /**
     * 获取时间戳
     */
    @GET(HttpUrl.API_GET_TIMESTAMP)
    fun getTimestamp(@Query("phone") phone: String): Observable<ResultBean<String>>

    /**
     * 反馈信息
     */
    @FormUrlEncoded
    @POST(HttpUrl.API_FEEDBACK)
    fun feedback(@FieldMap map: Map<String, String>): Observable<ResultBean<String>>

    /**
     * 获取首页数据
     */
    @GET(HttpUrl.API_HOME_DATA)
    fun getHomeData(@QueryMap map: Map<String, String>): Observable<ResultBean<BaseBean<String>>>

    /**
     * 机构删除或邀请老师
     */
    @FormUrlEncoded
    @POST(HttpUrl.API_DEL_OR_INVITATION_TEACHER)
    fun organManageTeacher(@Field("content") content: String, @Field("target") target: String): Observable<ResultBean<String>>

    /**
     * 获取系统参数
     */
    @GET(HttpUrl.API_SYSTEM_PARAM)
    fun getSystemParam(@Query("codeKey") codeKey: String, @Query("type") type: String): Observable<ResultBean<SystemBean>>

    /**
     * 获取开放列表
     */
    @GET(HttpUrl.API_OPEN_AREA)
    fun openAreaList(): Observable<ResultBean<List<CityBean>>>

    /**
     * 开课
     */
    @GET(HttpUrl.API_COURSE_OPEN)
    fun openCourse(@Query("id") id: String): Observable<ResultBean<CourseBean>>

    /**
     * 关注
     */
    @FormUrlEncoded
    @POST(HttpUrl.API_COLLECT)
    fun collect(@Field("coverFollowId") coverFollowId: String): Observable<ResultBean<String>>

    /**
     * 创建订单 支付宝
     */
    @FormUrlEncoded
    @POST(HttpUrl.API_ORDER_CREATE)
    fun createOrderAli(@FieldMap map: Map<String, String>): Observable<ResultBean<BaseBean<String>>>

    /**
     * 创建订单 微信
     */
    @FormUrlEncoded
    @POST(HttpUrl.API_ORDER_CREATE)
    fun createOrderWechat(@FieldMap map: Map<String, String>): Observable<ResultBean<BaseBean<PayBean>>>

    /**
     * 检测时间是否可选
     */
    @FormUrlEncoded
    @POST(HttpUrl.API_ORDER_TIME)
    fun orderTimeCheck(@Field("courseId") id: String, @Field("courseTime") courseTime: String): Observable<ResultBean<String>>

    /**
     * 获取热门搜索
     */
    @GET(HttpUrl.API_SEARCH_HOT_KEY)
    fun getHotKeyList(): Observable<ResultBean<BaseBean<List<HotKeyBean>>>>

    /**
     * 获取老师列表
     */
    @GET(HttpUrl.API_TEACHER_LIST)
    fun getTeacherList(@QueryMap map: Map<String, String>): Observable<ResultBean<BaseBean<List<TeacherBean>>>>

    /**
     * 获取老师详情
     */
    @GET(HttpUrl.API_TEACHER_DETAIL)
    fun getTeacherDetail(@Query("id") id: String): Observable<ResultBean<BaseBean<TeacherBean>>>

    /**
     * 获取机构列表
     */
    @GET(HttpUrl.API_ORGAN_LIST)
    fun getOrganList(@QueryMap map: Map<String, String>): Observable<ResultBean<BaseBean<List<OrganBean>>>>

    /**
     * 获取机构列表管理老师
     */
    @GET(HttpUrl.API_ORGAN_MANAGER_TEACHER_LIST)
    fun getOrganManTeacherList(@QueryMap map: Map<String, String>): Observable<ResultBean<BaseBean<List<TeacherBean>>>>

    /**
     * 获取已认证机构信息
     */
    @GET(HttpUrl.API_AUTH_ORGAN_DETAIL)
    fun getOrganAuthDetailInfo(): Observable<ResultBean<OrganBean>>

    /**
     * 更改认证机构
     */
    @FormUrlEncoded
    @POST(HttpUrl.API_AUTH_ORGAN_CHANGE)
    fun changeOrganAuthInfo(@FieldMap map: Map<String, String>): Observable<ResultBean<String>>

    /**
     * 获取机构详情
     */
    @GET(HttpUrl.API_ORGAN_DETAIL)
    fun getOrganDetail(@Query("id") id: String): Observable<ResultBean<BaseBean<OrganBean>>>

    /**
     * 获取机构课程列表
     */
    @GET(HttpUrl.API_ORGAN_COURSE_LIST)
    fun getOrganCourseList(@QueryMap map: Map<String, String>): Observable<ResultBean<BaseBean<List<CourseBean>>>>

    /**
     * 获取机构下架课程列表
     */
    @GET(HttpUrl.API_ORGAN_SALES_COURSE_LIST)
    fun getOrganOffSalesCourseList(@QueryMap map: Map<String, String>): Observable<ResultBean<BaseBean<List<CourseBean>>>>

    /**
     * 获取课程列表
     */
    @GET(HttpUrl.API_COURSE_LIST)
    fun getCourseList(@QueryMap map: Map<String, String?>): Observable<ResultBean<BaseBean<List<CourseBean>>>>

    /**
     * 获取课程类型
     */
    @GET(HttpUrl.API_COURSE_CATEGORY)
    fun getCourseCategoryList(): Observable<ResultBean<List<CourseCategoryBean>>>

    /**
     * 获取课程低价
     */
    @GET(HttpUrl.API_GET_COURSE_LOW_PRICE)
    fun getCourseLowPrice(@Query("time") time: String): Observable<ResultBean<CourseBean>>

    /**
     * 获取课程详情
     */
    @GET(HttpUrl.API_COURSE_DETAIL)
    fun getCourseDetail(@Query("id") id: String): Observable<ResultBean<CourseBean>>

    /**
     * 获取教授课程列表 在售
     */
    @GET(HttpUrl.API_GET_TEACH_COURSE_LIST)
    fun getTeachCourseList(@QueryMap map: Map<String, String>): Observable<ResultBean<BaseBean<List<CourseBean>>>>

    /**
     * 获取教授课程列表 已售
     */
    @GET(HttpUrl.API_GET_TEACH_SOLD_COURSE_LIST)
    fun getTeachSoldCourseList(@QueryMap map: Map<String, String>): Observable<ResultBean<BaseBean<List<CourseBean>>>>

    /**
     * 获取上架/下架 已售出 教授 课程详情
     */
    @GET(HttpUrl.API_GET_TEACH_COURSE_DETAIL)
    fun getTeachCourseDetail(@Query("id") id: String): Observable<ResultBean<CourseBean>>

    /**
     * 获取已售出 课程详情
     */
    @GET(HttpUrl.API_GET_TEACH_SOLD_COURSE_LIST)
    fun getTeachSellCourseDetail(@Query("id") id: String): Observable<ResultBean<CourseBean>>

    /**
     * 修改教授课程状态
     */
    @FormUrlEncoded
    @POST(HttpUrl.API_CHANGE_TEACH_COURSE_STATUS)
    fun changeTeachCourseStatus(@FieldMap map: Map<String, String>): Observable<ResultBean<String>>

    /**
     * 发布课程
     */
    @FormUrlEncoded
    @POST(HttpUrl.API_PUBLISH_COURSE)
    fun publishCourse(@FieldMap map: Map<String, String>): Observable<ResultBean<String>>

    /**
     * 订单评价
     */
    @FormUrlEncoded
    @POST(HttpUrl.API_ORDER_EVALUATE)
    fun orderEvaluate(@FieldMap map: Map<String, String>): Observable<ResultBean<String>>

    /**
     * 取消订单
     */
    @FormUrlEncoded
    @POST(HttpUrl.API_ORDER_CANCEL)
    fun orderCancel(@Field("id") id: String, @Field("type") type: String): Observable<ResultBean<String>>

    /**
     * 删除已售订单
     */
    @FormUrlEncoded
    @POST(HttpUrl.API_SOLD_ORDER_DEL)
    fun soldOrderDel(@Field("id") id: String): Observable<ResultBean<String>>

    /**
     * 消息已读
     */
    @FormUrlEncoded
    @POST(HttpUrl.API_MESSAGE_READ)
    fun messageRead(@Field("id") id: String): Observable<ResultBean<String>>

    /**
     * 删除消息
     */
    @FormUrlEncoded
    @POST(HttpUrl.API_MESSAGE_DEL)
    fun messageDel(@Field("delFlag") delFlag: String, @Field("id") id: String): Observable<ResultBean<String>>

    /**
     * 删除老师或机构邀请
     */
    @FormUrlEncoded
    @POST(HttpUrl.API_MESSAGE_INVITATION_DEL)
    fun receiveDEL(@Field("id") id: String): Observable<ResultBean<String>>

    /**
     * 接受老师或机构邀请
     */
    @FormUrlEncoded
    @POST(HttpUrl.API_MESSAGE_INVITATION)
    fun receiveInvitation(@Field("id") id: String): Observable<ResultBean<String>>

    /**
     * 结束
     */
    @FormUrlEncoded
    @POST(HttpUrl.API_COURSE_END)
    fun endCourse(@Field("orderId") orderId: String, @Field("useTime") useTime: String): Observable<ResultBean<String>>

    /**
     * 获取教授认证信息
     */
    @GET(HttpUrl.API_AUTH_INFO)
    fun getAuthInfo(): Observable<ResultBean<TeacherBean>>

    /**
     * 获取教授认证信息
     */
    @GET(HttpUrl.API_AUTH_DETAIL_INFO)
    fun getAuthDetailInfo(): Observable<ResultBean<TeacherBean>>

    /**
     * 提交更改教授信息
     */
    @FormUrlEncoded
    @POST(HttpUrl.API_AUTH_CHANGE_INFO)
    fun submitChangeAuth(@FieldMap map: Map<String, String>): Observable<ResultBean<String>>

    /**
     * 获取阿里配置参数
     */
    @GET(HttpUrl.API_ALI_INFO)
    fun getAliInfo(): Observable<ResultBean<String>>

    /**
     * 获取机构认证信息
     */
    @GET(HttpUrl.API_AUTH_ORGAN)
    fun getOrganAuthInfo(): Observable<ResultBean<OrganBean>>

    /**
     * 获取课程记录
     */
    @GET(HttpUrl.API_SOLD_COURSE_LIST)
    fun getSoldCourseList(@QueryMap map: Map<String, String>): Observable<ResultBean<BaseBean<List<CourseBean>>>>

    /**
     * 获取课程记录详情
     */
    @GET(HttpUrl.API_SOLD_COURSE_LIST)
    fun getSoldCourseDetail(@Query("id") id: String, @Query("courseMode") courseMode: String): Observable<ResultBean<CourseBean>>

    /**
     * 获取关注列表
     */
    @GET(HttpUrl.API_COLLECT_LIST)
    fun getCollectList(@Query("type") type: String, @Query("pageNum") pageNum: String, @Query("pageSize") pageSize: String): Observable<ResultBean<BaseBean<List<TeacherBean>>>>

    /**
     * 获取已购课程评价
     */
    @GET(HttpUrl.API_SOLD_COURSE_EVALUATE)
    fun getCourseEvaluate(@Query("id") id: String): Observable<ResultBean<BaseBean<String>>>

    /**
     * 获取评价列表
     */
    @GET(HttpUrl.API_EVALUATE_LIST)
    fun getEvaluateList(@Query("objId") objId: String, @Query("pageNum") pageNum: String, @Query("pageSize") pageSize: String): Observable<ResultBean<BaseBean<List<EvaluateBean>>>>

    /**
     * 获取信息
     */
    @GET(HttpUrl.API_MESSAGE_LIST)
    fun getMessageList(@Query("objType") objType: String, @Query("pageNum") pageNum: String, @Query("pageSize") pageSize: String): Observable<ResultBean<BaseBean<List<MessageDataBean>>>>

    /**
     * 获取消息数量
     */
    @GET(HttpUrl.API_MESSAGE_NUM)
    fun getMessageNum(): Observable<ResultBean<MutableList<MessageDataBean>>>

    /**
     * 文件上传
     */
    @POST(HttpUrl.API_UPLOAD_FILE)
    fun uploadFile(@Body imgs: MultipartBody): Observable<ResultBean<String>>

    /**
     * 获取对应城市
     */
    @GET(HttpUrl.API_OPEN_CITY)
    fun getOPenCity(@Query("areaName") areaName: String): Observable<ResultBean<CityBean>>

    /**
     * 获取课程时间
     */
    @GET(HttpUrl.API_WEEK_COURSE_LIST)
    fun getWeekCourseList(@Query("courseId") courseId: String, @Query("time") time: String, @Query("weekType") weekType: String): Observable<ResultBean<List<TimeBean>>>


    /**
     * 获取客服电话
     */
    @GET(HttpUrl.API_CUSTOMER_PHONE)
    fun getCustomer(): Observable<ResultBean<String>>

    /**
     * 获取认证列表
     */
    @GET(HttpUrl.API_AUTH_LIST)
    fun getAuthList(@Query("pageNum") pageNum: String, @Query("pageSize") pageSize: String): Observable<ResultBean<BaseBean<List<TeacherBean>>>>

    /**
     * 获取课程是否可开课
     */
    @GET(HttpUrl.API_COURSE_IS_OPEN)
    fun getCourseOpenInfo(@Query("id") id: String): Observable<ResultBean<CourseBean>>

    /**
     * 获取金额
     */
    @GET(HttpUrl.API_MY_BALANCE)
    fun getBalance(): Observable<ResultBean<String>>

    /**
     * 获取收益列表
     */
    @GET(HttpUrl.API_INCOME_LIST)
    fun getIncomeList(@Query("pageNum") pageNum: String, @Query("pageSize") pageSize: String): Observable<ResultBean<BaseBean<List<IncomeBean>>>>

    /**
     * 提现
     */
    @FormUrlEncoded
    @POST(HttpUrl.API_WITHDRAWAL)
    fun withdrawal(@FieldMap map: Map<String, String>): Observable<ResultBean<String>>

    /**
     * 获取提现记录
     */
    @GET(HttpUrl.API_WITHDRAWAL_RECORD)
    fun getWithawalRecordList(@Query("state") state: String?, @Query("pageNum") pageNum: String, @Query("pageSize") pageSize: String): Observable<ResultBean<BaseBean<List<IncomeBean>>>>

}
