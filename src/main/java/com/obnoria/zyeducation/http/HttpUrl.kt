/*
 * Holds the server base address and the relative endpoint paths that HttpService binds to its
 * methods. The paths are compile-time constants because Retrofit annotations accept only constant
 * arguments. The two base URLs are ordinary vals, read once when the object is first accessed from
 * the JVM system property zy.base.url, with a fixed fallback address. None of the paths starts
 * with a slash, so each one resolves beneath the base URL's own path instead of replacing it.
 */
package com.obnoria.zyeducation.http

object HttpUrl {

    /**
     * Relative paths below resolve under the base's path only while the base ends in '/'. An
     * override through zy.base.url must keep that trailing slash, or the last segment of the base
     * gets replaced.
     */
    val BASEURL: String = System.getProperty("zy.base.url") ?: "http://203.0.113.10:8080/kyd/"
    /**
     * Uses the same property and fallback as BASEURL, so image links and API calls always point at
     * one host.
     */
    val BASE_IMG_URL: String = System.getProperty("zy.base.url") ?: "http://203.0.113.10:8080/kyd/"

    const val API_APP_INFO = "commonApi/getUpdateInfo"//获取app更新信息

    /**
     * Used by getValidCode, which sends account and secret as query parameters.
     */
    const val API_GET_VALID_CODE = "commonApi/getMsgCode"
    const val API_USER_LOGIN = "user/auth"
    const val API_BINDPHONE = "user/binding"

    /**
     * Bound to getAuthDetailInfo, while the next path is bound to getAuthInfo; both responses are
     * parsed as TeacherBean.
     */
    const val API_AUTH_DETAIL_INFO = "api/authenticationApi/lecturerDataAttestation"//获取教授认证基础信息
    const val API_AUTH_INFO = "api/authenticationApi/lecturerAttestation"//获取教授认证详细信息
    const val API_AUTH_CHANGE_INFO = "api/authenticationApi/updateLecturerAttestation"//提交教授信息
    const val API_AUTH_LIST = "api/authenticationApi/queryLecturerWrong"//获取认证列表

    const val API_ALI_INFO = "user/getAuthInfoParty"//获取阿里配置参数

    const val API_AUTH = "api/authenticationApi/lecturerAttestationDetails"//教授认证
    const val API_AUTH_ORGAN_DETAIL = "api/authenticationApi/mechanismIdentification"//获取机构认证详细信息
    const val API_AUTH_ORGAN_CHANGE = "api/authenticationApi/updateMechanismIdentification"//更改机构认证信息
    const val API_AUTH_ORGAN = "api/authenticationApi/mechanismAttestation"//机构认证基本信息


    const val API_GET_TIMESTAMP = "commonApi/getCurSysTimestamp"//获取时间戳
    const val API_USER_INFO = "user/myHomePage"//获取个人信息
    const val API_CHANGE_USER_INFO = "user/updateUser"//修改个人独立信息
    const val API_FEEDBACK = "commonApi/feedback"//反馈信息
    const val API_CUSTOMER_PHONE = "commonApi/queryPhoneNumber"//客服电话


    const val API_HOME_DATA = "api/home/findHome"//获取首页数据

    const val API_EVALUATE_LIST = "api/comments/findCommentListResult"//获取评论列表

    const val API_MESSAGE_DEL = "api/message/deleteMessage"//删除消息
    const val API_MESSAGE_READ = "api/message/readMessageById"//消息已读

    const val API_MESSAGE_INVITATION_DEL = "api/message/receiveDelete"//删除老师或机构邀请
    const val API_MESSAGE_INVITATION = "api/message/receiveInvitation"//接受老师或机构邀请

    const val API_ORGAN_MANAGER_TEACHER_LIST = "api/mechanism/lecturerSupervise"//机构管理老师列表
    const val API_DEL_OR_INVITATION_TEACHER = "api/mechanism/updateLecturer"//机构删除或邀请老师

    const val API_GET_COURSE_LOW_PRICE = "commonApi/queryMinimumPrice"//获取最低价格

    /**
     * Bound only to getTeachCourseDetail, which passes a single id.
     */
    const val API_GET_TEACH_COURSE_DETAIL = "api/impartApi/queryCoursenItialize"//获取上架/下架/已售出 课程 教授 详情
    const val API_GET_TEACH_COURSE_LIST = "api/impartApi/queryOnSaleImpart"//获取上架/下架课程 教授 列表
    /**
     * Shared by getTeachSoldCourseList, which sends a paged query map, and
     * getTeachSellCourseDetail, which sends only an id.
     */
    const val API_GET_TEACH_SOLD_COURSE_LIST = "api/impartApi/querySellImpart"//获取已售出课程 教授 列表
    const val API_CHANGE_TEACH_COURSE_STATUS = "api/impartApi/updateCourse"//修改课程状态


    const val API_PUBLISH_COURSE = "api/organCourse/saveCourse"//发布课程
    const val API_COURSE_CATEGORY = "commonApi/queryCourseType"//获取课程类型
    const val API_WEEK_COURSE_LIST = "api/courseShare/queryCourseTime"//获取课程时间
    const val API_COURSE_LIST = "api/course/findCourseList"//获取课程列表搜索列表
    const val API_COLLECT_LIST = "api/follow/find"//获取关注列表
    const val API_COLLECT = "api/follow/change"//关注
    const val API_ORDER_TIME = "api/orders/judgeTime"//检测时间是否可选
    const val API_COURSE_DETAIL = "api/courseShare/queryCourseShare"//获取课程详情

    /**
     * Shared by createOrderAli and createOrderWechat; only the expected response type differs.
     */
    const val API_ORDER_CREATE = "api/orders/placeOrder"//创建订单
    const val API_ORDER_CANCEL = "sys/ordersWeb/cancelCourse"//取消订单
    const val API_ORDER_EVALUATE = "api/purchased/saveEvaluate"//订单评价
    const val API_COURSE_OPEN = "api/impartApi/classBegins"//开课
    const val API_COURSE_END = "api/impartApi/classBeginsEndHangUp"//结束课程
    const val API_COURSE_IS_OPEN = "api/impartApi/isClassBegins"//获取课程是否可开课


    const val API_SEARCH_HOT_KEY = "api/keyWord/findKeyWordList"//获取热门搜索
    const val API_TEACHER_LIST = "api/lecturerAttestation/findLecturerAttestationList"//获取教授列表
    const val API_TEACHER_DETAIL = "api/lecturerAttestation/findLecturerAttestationDetails"//获取教授详情


    const val API_ORGAN_LIST = "api/mechanismAttestation/findMechanismAttestationList"//获取机构列表
    const val API_ORGAN_DETAIL = "api/mechanismAttestation/findMechanismAttestationDetail"//获取机构详情
    const val API_ORGAN_COURSE_LIST = "api/organCourse/queryOrganCourse"//获取机构课程列表
    const val API_ORGAN_SALES_COURSE_LIST = "api/organCourse/queryLowerCourse"//获取机构课程下架列表


    const val API_SYSTEM_PARAM = "commonApi/getSysCode"//获取系统参数
    const val API_OPEN_AREA = "commonApi/queryArea"//获取开放范围
    const val API_OPEN_CITY = "commonApi/queryLocationArea"//获取对应城市

    const val API_MESSAGE_LIST = "api/message/findMessageList"//获取消息列表
    const val API_MESSAGE_NUM = "api/message/findMessageTypeNum"//获取消息数量


    /**
     * Shared by getSoldCourseList, which sends a query map, and getSoldCourseDetail, which sends
     * an id plus courseMode.
     */
    const val API_SOLD_COURSE_LIST = "api/purchased/queryPurchasedCourse"//获取已售课程列表
    const val API_SOLD_COURSE_EVALUATE = "api/purchased/queryEvaluate"//获取已售课程评价
    const val API_SOLD_ORDER_DEL = "api/purchased/deleteOrders"//删除已售订单

    /**
     * Posted as a raw multipart body rather than form-encoded fields.
     */
    const val API_UPLOAD_FILE = "commonApi/updateFile"//文件上传

    const val API_MY_BALANCE = "api/cashAudit/myBalance"//我的余额
    const val API_INCOME_LIST = "api/cashAudit/myIncomeList"//收益明细
    /**
     * The state parameter may be null, in which case it is left out of the query.
     */
    const val API_WITHDRAWAL_RECORD = "api/cashAudit/find"//提现记录
    const val API_WITHDRAWAL = "api/cashAudit/save"//申请提现

}
