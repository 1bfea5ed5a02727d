package com.obnoria.zyeducation.utils

import net.sourceforge.pinyin4j.PinyinHelper
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType

/**
 * Pinyin tables read by PinyinUtils, built once from pinyin4j when first used.
 * Every char in MIN_VALUE..MAX_VALUE has a code: an index into PINYIN_TABLE (0 = no reading,
 * first reading otherwise, lower case without tone). The codes are kept as 9-bit numbers:
 * the low 8 bits in PINYIN_CODE (one byte per char), the 9th bit in PINYIN_CODE_PADDING (one bit
 * per char, 8 chars per byte). The range is cut into three slices, PinyinCode1..3.
 */
object PinyinData {
    const val MIN_VALUE = '\u4E00'
    const val MAX_VALUE = '\u9FA5'
    const val CHAR_12295 = '\u3007'
    const val PINYIN_12295 = "ling"
    const val PINYIN_CODE_1_OFFSET = 7000
    const val PINYIN_CODE_2_OFFSET = 14000

    val PINYIN_TABLE: Array<String>
    private val codes: IntArray

    init {
        val format = HanyuPinyinOutputFormat()
        format.caseType = HanyuPinyinCaseType.LOWERCASE
        format.toneType = HanyuPinyinToneType.WITHOUT_TONE
        format.vCharType = HanyuPinyinVCharType.WITH_V
        val letters = Regex("[a-z]+")
        val readings = arrayOfNulls<String>(MAX_VALUE - MIN_VALUE + 1)
        for (i in readings.indices) {
            val first = PinyinHelper.toHanyuPinyinStringArray(MIN_VALUE + i, format)?.firstOrNull()
            if (first != null && first.matches(letters)) readings[i] = first
        }
        val table = arrayListOf("")
        table.addAll(readings.filterNotNull().distinct().sorted())
        PINYIN_TABLE = table.toTypedArray()
        val index = HashMap<String, Int>()
        table.forEachIndexed { i, s -> index[s] = i }
        codes = IntArray(readings.size) { index[readings[it] ?: ""] ?: 0 }
    }

    /** Low 8 bits of the codes of chars from..until-1 (offsets from MIN_VALUE). */
    internal fun code(from: Int, until: Int): ByteArray {
        return ByteArray(until - from) { codes[from + it].toByte() }
    }

    /** 9th bits of the codes of chars from..until-1, bit (i % 8) of byte i / 8. */
    internal fun padding(from: Int, until: Int): ByteArray {
        val bytes = ByteArray((until - from + 7) / 8)
        for (i in 0 until until - from) {
            if (codes[from + i] shr 8 and 1 == 1) {
                bytes[i / 8] = (bytes[i / 8].toInt() or (1 shl (i % 8))).toByte()
            }
        }
        return bytes
    }
}

object PinyinCode1 {
    val PINYIN_CODE_PADDING = PinyinData.padding(0, PinyinData.PINYIN_CODE_1_OFFSET)
    val PINYIN_CODE = PinyinData.code(0, PinyinData.PINYIN_CODE_1_OFFSET)
}

object PinyinCode2 {
    val PINYIN_CODE_PADDING = PinyinData.padding(PinyinData.PINYIN_CODE_1_OFFSET, PinyinData.PINYIN_CODE_2_OFFSET)
    val PINYIN_CODE = PinyinData.code(PinyinData.PINYIN_CODE_1_OFFSET, PinyinData.PINYIN_CODE_2_OFFSET)
}

object PinyinCode3 {
    private val SIZE = PinyinData.MAX_VALUE - PinyinData.MIN_VALUE + 1
    val PINYIN_CODE_PADDING = PinyinData.padding(PinyinData.PINYIN_CODE_2_OFFSET, SIZE)
    val PINYIN_CODE = PinyinData.code(PinyinData.PINYIN_CODE_2_OFFSET, SIZE)
}

object Py {
    /**
     * The code at offset in one slice: low 8 bits from indexes, 9th bit from paddings.
     */
    fun decodeIndex(paddings: ByteArray, indexes: ByteArray, offset: Int): Short {
        val low = indexes[offset].toInt() and 0xff
        val high = paddings[offset / 8].toInt() shr (offset % 8) and 1
        return (high shl 8 or low).toShort()
    }
}
