/*
 * Holds payment parameters: app, prepay and partner ids, nonce, timestamp and signature, all
 * nullable strings.
 */
package com.obnoria.zyeducation.bean

class PayBean {
    var appid: String? = null
    var sign: String? = null
    var prepayid: String? = null
    var partnerid: String? = null
    var noncestr: String? = null
    var timestamp: String? = null

}
