/*
 * Login and profile data. BaseApp.userBean holds the current user. The type value "organTeacher"
 * hides the edit button on the teach course detail screen.
 */
package com.obnoria.zyeducation.bean

/**
 * 类的介绍:用户信息（登录、个人主页）
 */
class UserBean {
    var id: String? = null
    var userId: String? = null
    /**
     * The token and the IM credentials arrive with the login response.
     */
    var token: String? = null
    var imAccid: String? = null
    var imToken: String? = null
    var type: String? = null          // user / teacher / organTeacher / mechanism
    var nickname: String? = null
    var headImg: String? = null
    var homeBackground: String? = null
    var sex: Int? = null              // 1 男 0 女
    var balance: Double? = null       // 余额
}
