package com.obnoria.zyeducation.enumer

/**
 * Each entry pairs two key strings, read through v1 and v2.
 */
enum class Constance(val v1: String, val v2: String) {
    TOKEN("token1", "token2"),
    IM_USERNAME("im_user1","im_user2"),
    IM_PASSWORD("im_pwd1","im_pwd2"),
    USER_ID("userid1","userid2"),
    LOGIN_TYPE("type1","type2")
}
