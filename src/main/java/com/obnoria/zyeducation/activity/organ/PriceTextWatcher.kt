/*
 * Trims the price field in place after each change: a lone "." is cleared, a fourth character
 * after the dot is removed, and a whole number of 10000000 or more loses its last digit.
 */
package com.obnoria.zyeducation.activity.organ

import android.text.Editable
import android.text.TextWatcher

class PriceTextWatcher : TextWatcher {

    override fun afterTextChanged(s: Editable?) {
        if (s != null && s.length <= 1) {
            if (s.toString() == ".") {
                s.clear()
            }
            return
        } else {
            val text = s.toString()
            if (text.contains(".")) {
                //小数点后两位
                val substring = text.substring(text.indexOf(".") + 1, text.length)
                // Example: "12.345" has the decimal part "345", so the last character is removed,
                // giving "12.34".
                if (substring.length > 2) {
                    s!!.delete(s.length - 1, s.length)
                }
            } else {
                // Example: "10000000" becomes "1000000", which keeps the whole part to seven
                // digits.
                if (text.toDouble() >= 10000000) {
                    if (text.contains(".") && s != null) {
                        s.delete(s.toString().indexOf(".") - 1, s.toString().indexOf("."))
                    }
                    if (s != null) {
                        s.delete(s.toString().length - 1, s.toString().length)
                    }

                }
                if (s.toString().length >= 10) {
                    //只能输入7位整数
                    if (s != null) {
                        s.delete(9, 10)
                    }
                }
            }
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }


}
