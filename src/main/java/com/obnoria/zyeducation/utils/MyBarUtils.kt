package com.obnoria.zyeducation.utils

import android.app.Activity
import com.blankj.utilcode.util.BarUtils
import com.obnoria.zyeducation.custom.TitleView

/**
 * Status bar and title bar styling. The status bar is made transparent with dark icons when
 * isDark is true (light pages) and light icons otherwise; a given title view is moved down by the
 * status bar height so it is not drawn under the bar.
 */
object MyBarUtils {

    fun setTitle(activity: Activity, isDark: Boolean) {
        BarUtils.transparentStatusBar(activity)
        BarUtils.setStatusBarLightMode(activity, isDark)
    }

    fun setTitle(activity: Activity, isDark: Boolean, titleView: TitleView) {
        setTitle(activity, isDark)
        BarUtils.addMarginTopEqualStatusBarHeight(titleView)
    }

    // The title view sits in a RelativeLayout here; the top margin works the same way.
    fun setTitleRL(activity: Activity, isDark: Boolean, titleView: TitleView) {
        setTitle(activity, isDark, titleView)
    }

    // The title view sits in a FrameLayout here.
    fun setTitleFL(activity: Activity, isDark: Boolean, titleView: TitleView) {
        setTitle(activity, isDark, titleView)
    }

    // The title view lies over other content (the teacher detail header).
    fun setTitleRelay(activity: Activity, isDark: Boolean, titleView: TitleView) {
        setTitle(activity, isDark, titleView)
    }
}
