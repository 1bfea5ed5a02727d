/*
 * Switches between two collection tabs, teachers (index 0) and organisations (index 1), in one
 * container while an underline image slides under the chosen tab. initView shows tab 0 and places
 * the cursor. Later taps go through checkTab, which animates the cursor from lastPage to the new
 * index, restyles both labels and calls show. show opens a new transaction, hides any fragment
 * already held, and either adds the chosen fragment under its tag or shows the one found by that
 * tag.
 */
package com.obnoria.zyeducation.activity.personal

import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Typeface
import android.view.View
import android.view.animation.TranslateAnimation
import androidx.fragment.app.FragmentTransaction
import com.blankj.utilcode.util.ScreenUtils
import com.obnoria.zyeducation.R
import com.obnoria.zyeducation.activity.BaseActivity
import com.obnoria.zyeducation.fragment.personal.CollectOrganFragment
import com.obnoria.zyeducation.fragment.personal.CollectTeacherFragment
import com.obnoria.zyeducation.utils.MyBarUtils
import kotlinx.android.synthetic.main.activity_my_collection.*

class MyCollectionActivity : BaseActivity(), View.OnClickListener {
    override fun layoutId(): Int {
        return R.layout.activity_my_collection
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btnBack -> {
                finish()
            }

            R.id.tvOrgan -> {
                checkTab(1)
            }

            R.id.tvTeacher -> {
                checkTab(0)
            }
        }
    }

    override fun initView() {
        MyBarUtils.setTitle(this, true, titleView)
        show(0)
        initCorsor()
    }

    override fun initData() {
        titleView.btnBack.setOnClickListener(this)
        tvTeacher.setOnClickListener(this)
        tvOrgan.setOnClickListener(this)
    }

    // offset is the cursor's left margin inside one tab. lineWidth is the underline bitmap's
    // width. lastPage is the tab the cursor currently sits under.
    private var offset = 0f
    private var lineWidth = 0
    var lastPage = 0

    private fun initCorsor() {
        val bitmap = BitmapFactory.decodeResource(resources, R.drawable.icon_underline)
        lineWidth = bitmap.width
        // Each tab is half the screen wide, so the line is centred in it. With a 1080 screen and a
        // 60 line, offset is (540 - 60) / 2 = 240, using integer division before toFloat.
        offset = ((ScreenUtils.getScreenWidth() / 2 - lineWidth) / 2).toFloat()

        val animation = TranslateAnimation(0f, offset, 0f, 0f)
        // fillAfter keeps the cursor drawn at the end point while its layout position stays at 0,
        // so each later animation uses absolute x values measured from 0.
        animation.fillAfter = true
        imgCursor.startAnimation(animation)
    }

    private fun checkTab(index: Int) {
        // Slide the underline cursor from the previous tab to the selected one
        val tabWidth = (offset * 2 + lineWidth).toInt()
        // With offset 240 and tabWidth 540, going from tab 0 to tab 1 slides the cursor from 240
        // to 780. Tapping the current tab replays from and to the same spot.
        val ani = TranslateAnimation(offset + lastPage * tabWidth, offset + index * tabWidth, 0f, 0f)
        ani.fillAfter = true
        ani.duration = 300
        imgCursor.startAnimation(ani)

        lastPage = index
        when (index) {
            0 -> {
                tvTeacher.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                tvOrgan.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)

                tvTeacher.setTextColor(Color.parseColor("#333333"))
                tvOrgan.setTextColor(Color.parseColor("#666666"))

                show(0)
            }

            1 -> {
                tvTeacher.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
                tvOrgan.typeface = Typeface.defaultFromStyle(Typeface.BOLD)

                tvTeacher.setTextColor(Color.parseColor("#666666"))
                tvOrgan.setTextColor(Color.parseColor("#333333"))

                show(1)
            }
        }
    }

    var collectTeacherFragment: CollectTeacherFragment? = null
    var collectOrganFragment: CollectOrganFragment? = null

    // Recreated on every show call. hide adds its operations to this transaction, so hide only
    // works after show has begun one.
    private lateinit var fragmentTransaction: FragmentTransaction

    private fun show(index: Int) {
        fragmentTransaction = supportFragmentManager.beginTransaction()
        hide()

        when (index) {
            0 -> {
                // Looking the fragment up by tag reuses one the manager already holds, so a second
                // copy is not added to the container.
                collectTeacherFragment = supportFragmentManager.findFragmentByTag("teacher") as CollectTeacherFragment?
                if (collectTeacherFragment == null) {
                    collectTeacherFragment = CollectTeacherFragment.newInstance("0")
                    collectTeacherFragment?.let {
                        fragmentTransaction.add(R.id.linCollectRoot, it, "teacher")
                    }
                } else {
                    fragmentTransaction.show(collectTeacherFragment!!)
                }
            }

            1 -> {
                collectOrganFragment = supportFragmentManager.findFragmentByTag("organ") as CollectOrganFragment?
                if (collectOrganFragment == null) {
                    collectOrganFragment = CollectOrganFragment.newInstance("2")
                    collectOrganFragment?.let {
                        fragmentTransaction.add(R.id.linCollectRoot, it, "organ")
                    }
                } else {
                    fragmentTransaction.show(collectOrganFragment!!)
                }
            }
        }
        // Commits even after the activity has saved its state, accepting that this change may be
        // lost when the state is restored.
        fragmentTransaction.commitAllowingStateLoss()
    }
    // Hides each fragment this activity holds a reference to. On the first show both are null, so
    // nothing is hidden.
    fun hide(){
        if (collectTeacherFragment != null) {
            fragmentTransaction.hide(collectTeacherFragment!!)
        }
        if (collectOrganFragment != null) {
            fragmentTransaction.hide(collectOrganFragment!!)
        }
    }
}
