/*
 * Shows withdrawal records in three swipeable pages, each a WithdrawalRecordFragment created with
 * the argument "0", "1" or "2". The pages sit under three text tabs and a sliding underline image.
 * Tapping a tab only sets the ViewPager's current item, and the pager's onPageSelected callback
 * then calls checkTab, so taps and swipes share one path that slides the cursor and restyles the
 * tabs. lineWidth and offset are computed once in initCorsor, and page remembers the previously
 * selected tab as the start point of the animation.
 */
package com.obnoria.zyeducation.activity.personal

import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Typeface
import android.view.View
import android.view.animation.TranslateAnimation

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.blankj.utilcode.util.ScreenUtils
import com.obnoria.zyeducation.R
import com.obnoria.zyeducation.activity.BaseActivity
import com.obnoria.zyeducation.adapter.MyFragmentPagerAdapter
import com.obnoria.zyeducation.fragment.personal.WithdrawalRecordFragment
import com.obnoria.zyeducation.utils.MyBarUtils

import kotlinx.android.synthetic.main.activity_withdrawal_record.*

/**
 * 提现记录
 */
class WithdrawalRecordActivity : BaseActivity(), View.OnClickListener {

    // Pixel width of the underline bitmap, read in initCorsor and used by checkTab to size each
    // tab slot.
    private var lineWidth = 0
    private var offset = 0f
    // Index of the tab the cursor currently sits under; checkTab reads it as the animation start
    // before overwriting it with the new index.
    var page = 0

    private val fragments = ArrayList<Fragment>()

    override fun layoutId(): Int {
        return R.layout.activity_withdrawal_record
    }

    override fun initView() {
        MyBarUtils.setTitle(this, true, titleView)


        // Fragment order fixes tab order: index 0 pairs with tvApply, 1 with tvApplySuccess and 2
        // with tvApplyFail, in both onClick and checkTab.
        fragments.add(WithdrawalRecordFragment.newInstance("0"))
        fragments.add(WithdrawalRecordFragment.newInstance("1"))
        fragments.add(WithdrawalRecordFragment.newInstance("2"))


        val adapter = MyFragmentPagerAdapter(supportFragmentManager, fragments)
        vPagerRecord.adapter = adapter

        //滑动界面监听器
        vPagerRecord.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                checkTab(position)
            }

        })
        //初始化游标
        initCorsor()
    }

    override fun initData() {

        titleView.btnBack.setOnClickListener(this)

        tvApply.setOnClickListener(this)
        tvApplySuccess.setOnClickListener(this)
        tvApplyFail.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btnBack -> {
                finish()
            }
            R.id.tvApply -> {
                // Changing currentItem fires onPageSelected, which does the cursor and text
                // update, so nothing is restyled here directly.
                vPagerRecord.currentItem = 0
            }
            R.id.tvApplySuccess -> {
                vPagerRecord.currentItem = 1
            }
            R.id.tvApplyFail -> {
                vPagerRecord.currentItem = 2
            }
        }
    }


    /*初始化游标*/
    private fun initCorsor() {
        // The bitmap is decoded only to learn its width for the offset math.
        val bmp = BitmapFactory.decodeResource(resources, R.drawable.icon_underline)
        lineWidth = bmp.width

        // Centers the underline within the first third of the screen. The subtraction and halving
        // are integer operations done before the float conversion, so an odd remainder is dropped.
        // For example, screen width 1080 and line width 60 give (360 - 60) / 2 = 150.
        offset = ((ScreenUtils.getScreenWidth() / 3 - lineWidth) / 2).toFloat()    //移动起点的横向偏移

        //创建动画效果
        val animation = TranslateAnimation(0f, offset, 0f, 0f)
        animation.fillAfter = true//动画终止时停留在最后一帧
        //执行动画
        imgCursor.startAnimation(animation)

    }

    //    组件动画效果
    private fun checkTab(index: Int) {
        // Each tab slot is offset + line + offset wide, which is one third of the screen. With the
        // numbers above, tabWidth is 150 * 2 + 60 = 360, so moving from page 0 to page 2 animates
        // x from 150 to 870.
        val tabWidth = (offset * 2 + lineWidth).toInt()
        val animation = TranslateAnimation(
            page * tabWidth + offset,
            index * tabWidth + offset,
            0f,
            0f
        )
        animation.fillAfter = true//动画终止时停留在最后一帧
        animation.duration = 300//动画持续时间 300ms
        imgCursor.startAnimation(animation)//执行动画

        // Updated only after the animation is built, so the start point uses the old tab.
        page = index

        // The selected tab gets bold #333333 text and the other two get normal #666666 text. An
        // index outside 0..2 leaves the styles unchanged, and until the first page change the tabs
        // keep their layout styling.
        when (index) {
            0 -> {
                tvApply.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                tvApplySuccess.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
                tvApplyFail.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)

                tvApply.setTextColor(Color.parseColor("#333333"))
                tvApplySuccess.setTextColor(Color.parseColor("#666666"))
                tvApplyFail.setTextColor(Color.parseColor("#666666"))
            }
            1 -> {
                tvApply.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
                tvApplySuccess.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                tvApplyFail.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)

                tvApply.setTextColor(Color.parseColor("#666666"))
                tvApplySuccess.setTextColor(Color.parseColor("#333333"))
                tvApplyFail.setTextColor(Color.parseColor("#666666"))
            }
            2 -> {
                tvApply.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
                tvApplySuccess.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
                tvApplyFail.typeface = Typeface.defaultFromStyle(Typeface.BOLD)

                tvApply.setTextColor(Color.parseColor("#666666"))
                tvApplySuccess.setTextColor(Color.parseColor("#666666"))
                tvApplyFail.setTextColor(Color.parseColor("#333333"))
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the cursor animation that fillAfter keeps holding once the activity is torn down.
        imgCursor.clearAnimation()
    }
}
