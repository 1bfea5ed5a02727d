/*
 * Fills a LinearLayout with small grey tag views made from a comma-separated string, and hides the
 * layout when the string is null. Each call replaces the layout's children with one TextView per
 * piece, and all of them share one background and one set of layout params.
 */
package com.obnoria.zyeducation.utils

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.blankj.utilcode.util.SizeUtils
import com.obnoria.zyeducation.R

object TagUtils {

    fun showTag(context: Context, content: String?, linTag: LinearLayout) {
        if (content == null) {
            linTag.visibility = View.GONE
        } else {
            linTag.visibility = View.VISIBLE
        }
        // An empty string still shows the layout and yields one empty tag, and "a,,b" yields three
        // tags with the middle one empty.
        content ?: return
        val tags = ArrayList<String>()
        if (content.contains(",")) {
            tags.addAll(content.split(","))
        } else {
            tags.add(content)
        }
        linTag.run {
            // Clearing first means that calling this again on the same layout replaces the old
            // tags instead of adding to them.
            removeAllViews()
            // All tags share this one params object, which gives each a 6dp right gap.
            val lp = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            lp.setMargins(0, 0, SizeUtils.dp2px(6f), 0)
            for (i in tags.indices) {
                val tagItem = TextView(context).apply {
                    text = tags[i]
                    textSize = 10f
                    setTextColor(Color.parseColor("#999999"))
                    setPadding(SizeUtils.dp2px(10f), SizeUtils.dp2px(4f), SizeUtils.dp2px(10f), SizeUtils.dp2px(4f))
                    layoutParams = lp
                    setBackgroundResource(R.drawable.bg_teacher_tag)
                    // A long tag is cut to a single line ending in an ellipsis instead of
                    // wrapping.
                    maxLines = 1
                    ellipsize = TextUtils.TruncateAt.END
                }
                addView(tagItem)
            }
        }
    }
}
