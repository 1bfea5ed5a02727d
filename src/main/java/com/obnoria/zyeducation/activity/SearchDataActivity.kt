/*
 * Shows search results for one term across three tabs, with course, teacher and organization list
 * fragments hosted in a ViewPager. The term first comes from the "name" extra. A new search from
 * the edit box saves it to history and tells the fragments to reload. Tapping a tab sets the pager
 * item, and each page selection goes through checkTab, which slides an underline cursor and
 * recolours the tab labels. initCorsor must measure the cursor before any tab change, because
 * checkTab's positions are built from lineWidth and offset.
 */
package com.obnoria.zyeducation.activity

import android.graphics.BitmapFactory
import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.view.animation.TranslateAnimation
import android.view.inputmethod.EditorInfo
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.ToastUtils
import com.obnoria.zyeducation.R
import com.obnoria.zyeducation.adapter.MyFragmentPagerAdapter
import com.obnoria.zyeducation.bean.HistoryBean
import com.obnoria.zyeducation.fragment.search.CourseListFragment
import com.obnoria.zyeducation.fragment.search.OrganizationListFragment
import com.obnoria.zyeducation.fragment.search.TeacherListFragment
import com.obnoria.zyeducation.utils.DBHistoryUtils
import com.obnoria.zyeducation.utils.MyBarUtils
import kotlinx.android.synthetic.main.activity_search_data.*

class SearchDataActivity : BaseActivity(), View.OnClickListener {

    // Tab indices 0, 1 and 2 match the order the fragments are added in initView; changing the
    // pager item fires onPageSelected, which moves the cursor.
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tvCourse -> vPagerSearch.currentItem = 0
            R.id.tvTeacher -> vPagerSearch.currentItem = 1
            R.id.tvOrgan -> vPagerSearch.currentItem = 2
            R.id.btnBack -> finish()
            // This only empties the text box; the results shown keep the last searched term until
            // a new search runs.
            R.id.imgClose -> editSearchContent.setText("")
            R.id.tvCancel -> KeyboardUtils.hideSoftInput(this)
        }
    }

    override fun layoutId(): Int {
        return R.layout.activity_search_data
    }

    var searchName: String = ""
    override fun initView() {
        MyBarUtils.setTitle(this, true, titleView)
        titleView.tvTitle.text = "搜索"
        // The starting term is the "name" extra that SearchActivity puts on the intent.
        searchName = intent.getStringExtra("name")
        editSearchContent.setText(searchName)

        // The index-based casts in initData and the tab-to-index mapping in onClick both rely on
        // this order.
        fragments.add(CourseListFragment.newInstance(0))
        fragments.add(TeacherListFragment.newInstance(0))
        fragments.add(OrganizationListFragment.newInstance(0))
        pagerAdapter = MyFragmentPagerAdapter(supportFragmentManager, fragments)
        vPagerSearch.adapter = pagerAdapter
        vPagerSearch.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // pageIndex records the selection, while checkTab reads and updates page to know where
            // the cursor animation starts.
            override fun onPageSelected(position: Int) {
                pageIndex = position
                checkTab(position)
            }

        })
        // This runs after the views exist and before any tab change, since checkTab depends on the
        // lineWidth and offset set here.
        initCorsor()
    }

    override fun initData() {
        editSearchContent.setOnEditorActionListener(TextView.OnEditorActionListener { v, actionId, event ->
            when (actionId) {
                EditorInfo.IME_ACTION_SEARCH -> {
                    val name = v?.text?.toString()?.trim()
                    if (TextUtils.isEmpty(name)) {
                        ToastUtils.showShort("请输入搜索内容")
                        return@OnEditorActionListener true
                    }

                    // The term is read again from editSearchContent; it is the same trimmed text
                    // as name, now as a non-null String.
                    searchName = editSearchContent.text.toString().trim()

                    val history = HistoryBean()
                    history.name = searchName
                    history.type = 1
                    DBHistoryUtils.put(history)

                    (fragments[0] as CourseListFragment).reload(searchName)
                    (fragments[1] as TeacherListFragment).reload(searchName)
                    // The organization list reloads only once its fragment reports isInit; the
                    // other two lists always reload.
                    val organizationListFragment = (fragments[2] as OrganizationListFragment)
                    if (organizationListFragment.isInit)
                        organizationListFragment.reload(searchName)
                }
            }
            return@OnEditorActionListener true
        })

        tvCourse.setOnClickListener(this)
        tvTeacher.setOnClickListener(this)
        tvOrgan.setOnClickListener(this)
        imgClose.setOnClickListener(this)
        tvCancel.setOnClickListener(this)
        titleView.btnBack.setOnClickListener(this)
    }

    private var pagerAdapter: MyFragmentPagerAdapter? = null
    private val fragments = ArrayList<Fragment>()
    private var pageIndex = 0

    // 光标
    private var lineWidth = 0 //线宽

    // Index of the tab the cursor currently sits under; the next animation starts from here.
    var page = 0
    private fun initCorsor() {
        // 将光标移到第一个标签下方居中
        val bm = BitmapFactory.decodeResource(resources, R.drawable.icon_underline)
        // The underline drawable's width is the cursor width used in all of the position maths.
        lineWidth = bm.width
        // Integer division happens before the conversion. For example, a 1080 px screen and a 60
        // px line give (360 - 60) / 2 = 150, which centres the line under a tab one third of the
        // screen wide.
        offset = ((ScreenUtils.getScreenWidth() / 3 - lineWidth) / 2).toFloat()
        val animation = TranslateAnimation(0f, offset, 0f, 0f)
        // fillAfter keeps the cursor drawn at its end position, since the view itself is never
        // moved.
        animation.fillAfter = true
        imgCursor.startAnimation(animation)
    }

    // Gap from a tab's left edge to the centred cursor, set by initCorsor.
    private var offset = 0f
    private fun checkTab(position: Int) {
        // One tab step is the gaps on both sides plus the line itself. With offset 150 and width
        // 60 this is 360, a third of a 1080 px screen, so moving from tab 0 to tab 2 animates from
        // 150 to 870.
        val one = (offset * 2 + lineWidth).toInt()
        val animation = TranslateAnimation(page * one + offset, position * one + offset, 0f, 0f)
        animation.fillAfter = true
        animation.duration = 300
        imgCursor.startAnimation(animation)
        page = position

        // The selected tab's label is drawn in #333333 and the other two in #666666.
        when (position) {
            0 -> {
                tvCourse.setTextColor(Color.parseColor("#333333"))
                tvTeacher.setTextColor(Color.parseColor("#666666"))
                tvOrgan.setTextColor(Color.parseColor("#666666"))
            }
            1 -> {
                tvCourse.setTextColor(Color.parseColor("#666666"))
                tvTeacher.setTextColor(Color.parseColor("#333333"))
                tvOrgan.setTextColor(Color.parseColor("#666666"))
            }
            2 -> {
                tvCourse.setTextColor(Color.parseColor("#666666"))
                tvTeacher.setTextColor(Color.parseColor("#666666"))
                tvOrgan.setTextColor(Color.parseColor("#333333"))
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the held cursor animation when the screen is destroyed.
        imgCursor.clearAnimation()
    }
}
