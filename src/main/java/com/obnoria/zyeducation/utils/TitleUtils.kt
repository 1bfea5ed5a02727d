/*
 * Restyles a shared title bar inside the current activity. It finds the bar's views through the
 * window's decor view, sets the title text, and chooses the title color and back icon from
 * isBlack. The four-argument overload also shows or hides the right-hand text area. tvTitle is
 * used directly without a null check, so the activity's layout must contain that id.
 */
package com.obnoria.zyeducation.utils

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.obnoria.zyeducation.BaseApp
import com.obnoria.zyeducation.R

object TitleUtils {

    /**
     * Styles the title and back icon of the activity's title bar (activity_title_view) according
     * to isBlack; context must be that activity.
     */
    fun setTitle(context: Context, title: String, isBlack: Boolean) {
        // The cast needs an Activity, so passing any other Context, such as the application
        // context, throws ClassCastException.
        val rootView = (context as Activity).window.decorView
        val tvTitle = rootView.findViewById<TextView>(R.id.tvTitle)
        // The back icon's id comes from the com.netease.nim.uikit R class rather than this app's.
        val imgBack = rootView.findViewById<ImageView>(com.netease.nim.uikit.R.id.imgBack)
        val rlTitle = rootView.findViewById<RelativeLayout>(R.id.rlTitle)
        val rlTitleRightText = rootView.findViewById<RelativeLayout>(R.id.rlTitleRightText)
        val imgRight = rootView.findViewById<ImageView>(R.id.imgRight)
        val tvRightText = rootView.findViewById<TextView>(R.id.tvRightText)
        tvTitle.text = title


        // For example, isBlack true gives a #333333 title and icon_return, while false gives a
        // #ffffff title and icon_arrow_white.
        if (isBlack) {
            tvTitle.setTextColor(Color.parseColor("#333333"))
            ImageLoader.showImage(BaseApp.instance, R.mipmap.icon_return, imgBack)
        } else {
            tvTitle.setTextColor(Color.parseColor("#ffffff"))
            ImageLoader.showImage(BaseApp.instance, R.mipmap.icon_arrow_white, imgBack)
        }

    }

    fun setTitle(context: Context, title: String, isBlack: Boolean, showRightText: Boolean) {
        // This overload repeats the lookup and styling of the three-argument one instead of
        // calling it, so a change to either one has to be copied to the other.
        val rootView = (context as Activity).window.decorView
        val tvTitle = rootView.findViewById<TextView>(R.id.tvTitle)
        val imgBack = rootView.findViewById<ImageView>(com.netease.nim.uikit.R.id.imgBack)
        val rlTitle = rootView.findViewById<RelativeLayout>(R.id.rlTitle)
        val rlTitleRightText = rootView.findViewById<RelativeLayout>(R.id.rlTitleRightText)
        val imgRight = rootView.findViewById<ImageView>(R.id.imgRight)
        val tvRightText = rootView.findViewById<TextView>(R.id.tvRightText)
        tvTitle.text = title


        if (isBlack) {
            tvTitle.setTextColor(Color.parseColor("#333333"))
            ImageLoader.showImage(BaseApp.instance, R.mipmap.icon_return, imgBack)
        } else {
            tvTitle.setTextColor(Color.parseColor("#ffffff"))
            ImageLoader.showImage(BaseApp.instance, R.mipmap.icon_arrow_white, imgBack)
        }
        // The container and the text are toggled together, and hiding uses GONE so the area takes
        // no layout space. The right text's content is not set here.
        if (showRightText) {
            rlTitleRightText.visibility = View.VISIBLE
            tvRightText.visibility = View.VISIBLE
        } else {
            rlTitleRightText.visibility = View.GONE
            tvRightText.visibility = View.GONE
        }
    }
}
