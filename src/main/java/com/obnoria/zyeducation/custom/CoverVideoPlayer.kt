package com.obnoria.zyeducation.custom

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import com.blankj.utilcode.util.SizeUtils
import com.obnoria.zyeducation.R
import com.obnoria.zyeducation.bean.MessageBean
import com.obnoria.zyeducation.utils.CMD
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer
import org.greenrobot.eventbus.EventBus

/**
 * Video player of the teacher and organization detail screens. Its full-screen button and its back
 * arrow (R.id.backView, shown by the screen in landscape) both post MessageBean(CMD.UPDATE_PLAYER),
 * on which the screen switches orientation.
 */
class CoverVideoPlayer : StandardGSYVideoPlayer {
    private lateinit var fullView: ImageView

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    private fun init() {
        val size = SizeUtils.dp2px(40f)
        val padding = SizeUtils.dp2px(10f)
        val backView = ImageView(context)
        backView.id = R.id.backView
        backView.setPadding(padding, padding, padding, padding)
        backView.setImageResource(R.mipmap.icon_arrow_white)
        backView.setOnClickListener { EventBus.getDefault().post(MessageBean(CMD.UPDATE_PLAYER)) }
        addView(backView, LayoutParams(size, size, Gravity.TOP or Gravity.START))

        fullView = ImageView(context)
        fullView.setPadding(padding, padding, padding, padding)
        fullView.setImageResource(android.R.drawable.ic_menu_zoom)
        // Hidden while in full screen; showFull brings it back on the way out.
        fullView.setOnClickListener {
            fullView.visibility = View.GONE
            EventBus.getDefault().post(MessageBean(CMD.UPDATE_PLAYER))
        }
        addView(fullView, LayoutParams(size, size, Gravity.BOTTOM or Gravity.END))
    }

    /**
     * Shows the full-screen button again (called when the screen returns to portrait).
     */
    fun showFull() {
        fullView.visibility = View.VISIBLE
    }
}
