package com.obnoria.zyeducation.bean

/**
 * 类的介绍:响应结果Bean
 */
class ResultBean<T> {
    var code: Int? = null
        private set
    var msg: String? = null
        private set
    var data: T? = null
        private set

    /**
     * A null code counts as failure. Only exactly 200 is success.
     */
    val isSuccess: Boolean
        get() = code != null && code == 200

    override fun toString(): String {
        return "ResultBean(code=$code, msg=$msg, data=$data)"
    }
}
