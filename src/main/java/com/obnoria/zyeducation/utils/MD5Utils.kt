/*
 * Hashes text with MD5 into a lowercase hex string.
 */
package com.obnoria.zyeducation.utils

import java.security.MessageDigest

object MD5Utils {

    /**
     * 32 位小写 MD5（UTF-8）
     */
    fun encode(text: String): String {
        val digest = MessageDigest.getInstance("MD5").digest(text.toByteArray(Charsets.UTF_8))
        val sb = StringBuilder()
        for (b in digest) {
            // The mask turns a signed byte such as -1 into 255, so it prints as ff rather than
            // ffffffff.
            sb.append(String.format("%02x", b.toInt() and 0xff))
        }
        return sb.toString()
    }
}
