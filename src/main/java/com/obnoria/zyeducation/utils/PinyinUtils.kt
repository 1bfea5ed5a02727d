/*
 * Looks up the pinyin for one character. A character counts as Chinese when it lies between
 * PinyinData.MIN_VALUE and MAX_VALUE and its code is above zero, or when it equals CHAR_12295. Its
 * code comes from one of three code tables and picks the entry in PINYIN_TABLE; any other
 * character is returned unchanged as a one-character string.
 */
package com.obnoria.zyeducation.utils

object PinyinUtils {

    fun toPinyin(c: Char): String {
        if (isChinese(c)) {
            // CHAR_12295 has its own fixed entry and is answered first, so getPinyinCode never
            // runs for it.
            return if (c == PinyinData.CHAR_12295) {
                PinyinData.PINYIN_12295
            } else PinyinData.PINYIN_TABLE[getPinyinCode(c)]
        }
        return c.toString()
    }

    fun isChinese(c: Char): Boolean {
        // The && short-circuits, so getPinyinCode is only reached for characters inside the
        // MIN_VALUE..MAX_VALUE range.
        return ((PinyinData.MIN_VALUE <= c && c <= PinyinData.MAX_VALUE) && getPinyinCode(c) > 0  || PinyinData.CHAR_12295 == c)
    }


    private fun getPinyinCode(c: Char): Int {
        // This is the offset from MIN_VALUE. The two OFFSET constants split it into three ranges,
        // and each range is read from its own table at an offset relative to that range's start.
        val i = c - PinyinData.MIN_VALUE

        if (i in 0..(PinyinData.PINYIN_CODE_1_OFFSET - 1)) {
            return Py.decodeIndex(PinyinCode1.PINYIN_CODE_PADDING, PinyinCode1.PINYIN_CODE, i).toInt()
        } else if (PinyinData.PINYIN_CODE_1_OFFSET <= i && i < PinyinData.PINYIN_CODE_2_OFFSET) {
            val j = i - PinyinData.PINYIN_CODE_1_OFFSET
            return Py.decodeIndex(PinyinCode2.PINYIN_CODE_PADDING, PinyinCode2.PINYIN_CODE, j).toInt()
        } else {
            val j = i - PinyinData.PINYIN_CODE_2_OFFSET
            return Py.decodeIndex(PinyinCode3.PINYIN_CODE_PADDING, PinyinCode3.PINYIN_CODE, j).toInt()
        }

    }

}
