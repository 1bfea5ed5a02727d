package com.obnoria.zyeducation.enumer

/**
 * Each entry is a stored preference: label names it, and key is its key in the preferences file.
 */
enum class Constance(val label: String, val key: String) {
    TOKEN("token1", "token2"),
    IM_USERNAME("im_user1","im_user2"),
    IM_PASSWORD("im_pwd1","im_pwd2"),
    USER_ID("userid1","userid2"),
    LOGIN_TYPE("type1","type2")
}
