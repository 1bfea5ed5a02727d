/*
 * Holds one income record: order-linked amounts for teacher, institution and platform, with payee,
 * bank, cash amount and type, review reason and state.
 */
package com.obnoria.zyeducation.bean

/**
 * 类的介绍:收益Bean
 */
class IncomeBean {
    var id: String? = null
    var createTime: String? = null
    var ordersId: String? = null
    var title: String? = null
    var teacherUserId: String? = null
    /**
     * Amounts are nullable Double, so callers must handle null and rounding.
     */
    var teacherIncomeMoney: Double? = null
    var organUserId: String? = null
    var organIncomeMoney: Double? = null
    var platformRoyalty: Double? = null
    var userId: String? = null
    var userType: String? = null
    var payee: String? = null
    var cashAccount: String? = null
    var openingBank: String? = null
    var cashMoney: Double? = null
    var cashType: String? = null
    var examineReason: String? = null
    var state: Int? = null
}
