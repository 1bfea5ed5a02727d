/*
 * Shows the courses of one category under two tabs, online and offline. Each tab is a
 * CourseManagerFragment placed in linCourseMan, and an underline image slides under the selected
 * tab. initCorsor works out offset and lineWidth once; checkTab then uses them with page to
 * animate the underline from the old tab to the new one. show and hide share fragmentTransaction:
 * show opens it, hide adds its hide steps to it, and show commits it.
 */
package com.obnoria.zyeducation.activity.organ

import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Typeface
import android.view.View
import android.view.animation.TranslateAnimation
import androidx.fragment.app.FragmentTransaction
import com.blankj.utilcode.util.ScreenUtils
import com.obnoria.zyeducation.R
import com.obnoria.zyeducation.activity.BaseActivity
import com.obnoria.zyeducation.bean.CourseCategoryBean
import com.obnoria.zyeducation.fragment.course.CourseManagerFragment
import com.obnoria.zyeducation.utils.MyBarUtils
import kotlinx.android.synthetic.main.activity_course_manager_list.*

class CourseManagerListActivity : BaseActivity(), View.OnClickListener {

    // This is the index of the selected tab, 0 for online and 1 for offline. checkTab uses it as
    // the start of the next underline animation.
    var page: Int = 0

    // This is the left margin that centres the underline inside a tab.
    private var offset: Float = 0f
    private var lineWidth: Int = 0

    // Only show assigns this. Calling hide before the first show would make lateinit throw.
    private lateinit var fragmentTransaction: FragmentTransaction
    private var onlineCourseFragment: CourseManagerFragment? = null
    private var offlineCourseFragment: CourseManagerFragment? = null

    //课程分类
    var courseCategoryBean: CourseCategoryBean? = null

    override fun layoutId(): Int {
        return R.layout.activity_course_manager_list
    }

    override fun onClick(v: View?) {

        when (v?.id) {
            R.id.btnBack -> {
                finish()
            }
            R.id.tvOnline -> {
                checkTab(0)
            }
            R.id.tvOffline -> {
                checkTab(1)
            }
        }
    }

    override fun initView() {
        MyBarUtils.setTitle(this, true, titleView)

        // CourseManagerActivity puts this extra into the intent when a category row is tapped.
        courseCategoryBean = intent.getSerializableExtra("cateData") as CourseCategoryBean
        if (courseCategoryBean != null) {
            titleView.tvTitle.text = courseCategoryBean?.name ?: "分类"
        }

        // The online tab is shown first, which matches page starting at 0.
        show(0)
        initCorsor()
    }

    override fun initData() {
        titleView.btnBack.setOnClickListener(this)
        tvOffline.setOnClickListener(this)
        tvOnline.setOnClickListener(this)
    }

    private fun initCorsor() {
        var bmpArrow = BitmapFactory.decodeResource(resources, R.drawable.icon_underline)
        lineWidth = bmpArrow.width

        val tabWidth = ScreenUtils.getScreenWidth() / 2
        // The subtraction and halving use integers before the conversion to float. On a 1080-pixel
        // screen with a 60-pixel underline, tabWidth is 540 and offset is (540 − 60) / 2 = 240.
        offset = ((tabWidth - lineWidth) / 2).toFloat()

        // This animation has no duration, and fillAfter keeps the underline at offset, so it
        // starts centred under the first tab.
        var anim: TranslateAnimation = TranslateAnimation(0f, offset, 0f, 0f)
        anim.fillAfter = true
        imgCursor.startAnimation(anim)
    }

    private fun checkTab(position: Int) {
        // A tab's underline x is (2 × offset + lineWidth) × index + offset. With the numbers
        // above, moving from tab 0 to tab 1 goes from 240 to 540 + 240 = 780. The start uses the
        // old page, so page must only be updated after this.
        var animation: TranslateAnimation =
            TranslateAnimation(
                (2 * offset + lineWidth) * page + offset,
                (2 * offset + lineWidth) * position + offset,
                0f, 0f
            )
        animation.fillAfter = true
        animation.duration = 300
        imgCursor.startAnimation(animation)
        page = position
        // Any position other than 0 or 1 moves the underline but changes neither the text styles
        // nor the fragment.
        when (position) {
            0 -> {
                tvOnline.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                tvOffline.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
                tvOnline.setTextColor(Color.parseColor("#333333"))
                tvOffline.setTextColor(Color.parseColor("#666666"))
                show(0)
            }
            1 -> {
                tvOnline.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
                tvOffline.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                tvOnline.setTextColor(Color.parseColor("#666666"))
                tvOffline.setTextColor(Color.parseColor("#333333"))
                show(1)
            }
        }
    }

    private fun show(position: Int) {
        // A new transaction is opened on each call, and hide's steps join it before the chosen
        // fragment is added or shown.
        fragmentTransaction = supportFragmentManager.beginTransaction()
        hide()
        when (position) {
            0 -> {
                // Looking the fragment up by tag reuses one the FragmentManager already holds,
                // instead of adding a second copy.
                onlineCourseFragment =
                    supportFragmentManager.findFragmentByTag("online") as CourseManagerFragment?

                if (onlineCourseFragment == null) {
                    onlineCourseFragment = CourseManagerFragment.newInstance(0)
                    fragmentTransaction.add(
                        R.id.linCourseMan,
                        onlineCourseFragment!!, "online"
                    )
                } else {
                    fragmentTransaction.show(onlineCourseFragment!!)
                }
            }
            1 -> {
                offlineCourseFragment = supportFragmentManager.findFragmentByTag("offline") as CourseManagerFragment?

                if (offlineCourseFragment == null) {
                    // The offline fragment is created with argument 2, not with the tab index 1.
                    offlineCourseFragment = CourseManagerFragment.newInstance(2)
                    fragmentTransaction.add(
                        R.id.linCourseMan,
                        offlineCourseFragment!!, "offline"
                    )
                } else {
                    fragmentTransaction.show(offlineCourseFragment!!)
                }
            }
        }
        // commitAllowingStateLoss avoids an exception if this runs after the state has been saved,
        // but that commit may be lost if the activity is recreated.
        fragmentTransaction.commitAllowingStateLoss()
    }

    // This hides every fragment created so far. Because show then shows or adds the chosen one in
    // the same transaction, only that one stays visible after commit.
    fun hide() {
        if (onlineCourseFragment != null) {
            fragmentTransaction.hide(onlineCourseFragment!!)
        }
        if (offlineCourseFragment != null) {
            fragmentTransaction.hide(offlineCourseFragment!!)
        }
    }
}
