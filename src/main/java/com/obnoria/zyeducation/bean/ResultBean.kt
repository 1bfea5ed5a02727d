package com.obnoria.zyeducation.bean

/**
 * 类的介绍:响应结果Bean
 */
class ResultBean<T> {
    var code: Int? = null
        private set
    @JvmField
    val msg: String? = null
    @JvmField
    val data: T? = null

    /**
     * A null code counts as failure. Only exactly 200 is success.
     */
    val isSuccess: Boolean
        @JvmName("success") get() = code != null && code == 200

    // The function forms isSuccess(), getData() and getMsg() are called too.
    fun isSuccess(): Boolean = isSuccess
    fun getData(): T? = data
    fun getMsg(): String? = msg

    override fun toString(): String {
        return "ResultBean(code=$code, msg=$msg, data=$data)"
    }
}
