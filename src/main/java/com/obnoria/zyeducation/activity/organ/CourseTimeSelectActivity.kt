/*
 * Shows a row of seven weekday tabs above a pager that holds one TimeSelectFragment per weekday,
 * with each page given its weekday number and the minute value passed in by the caller. The tab
 * grid and the pager share selectIndex. A tab tap moves the pager, and a swipe updates the
 * highlighted tab, so the two always show the same day.
 */
package com.obnoria.zyeducation.activity.organ

import android.graphics.Color
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.obnoria.zyeducation.R
import com.obnoria.zyeducation.activity.BaseActivity
import com.obnoria.zyeducation.adapter.BaseRecyclerAdapter
import com.obnoria.zyeducation.adapter.MyFragmentPagerAdapter
import com.obnoria.zyeducation.bean.OtherBean
import com.obnoria.zyeducation.fragment.course.TimeSelectFragment
import com.obnoria.zyeducation.utils.MyBarUtils
import kotlinx.android.synthetic.main.activity_course_time_select.*

class CourseTimeSelectActivity : BaseActivity(), View.OnClickListener {
    // Only the title bar's back button is registered here; any other id falls through and does
    // nothing.
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btnBack -> finish()
        }
    }

    // Parallel to weekNums: index i gives the label (Monday through Sunday) and weekday number i +
    // 1.
    private val weeks = arrayListOf("周一", "周二", "周三", "周四", "周五", "周六", "周日")
    private val weekNums = arrayListOf(1, 2, 3, 4, 5, 6, 7)
    private var fragments = arrayListOf<Fragment>()
    private val weekList = arrayListOf<OtherBean>()
    private var weekAdapter: BaseRecyclerAdapter<OtherBean>? = null
    // Doubles as the pager page index, because tabs and fragments are added in the same order.
    private var selectIndex = 0
    var minute = 0
    override fun initView() {
        MyBarUtils.setTitle(this, true, titleView)
        // The extra arrives as a string and is parsed here, so a missing or non-numeric value
        // throws before any view is set up.
        minute = intent.getStringExtra("minute").toInt()
        // One week tab and one time page per weekday
        weekNums.forEachIndexed { index, weekNum ->
            val otherBean = OtherBean()
            otherBean.name = weeks[index];
            weekList.add(otherBean)
            // For example, index 0 builds newInstance(1, minute) for the Monday page.
            val fragment = TimeSelectFragment.newInstance(weekNum, minute)
            fragments.add(fragment)

        }
        vPager.adapter = MyFragmentPagerAdapter(supportFragmentManager, fragments)


        // A span count of 7 fits all weekday tabs on a single row.
        rvWeeks.layoutManager = GridLayoutManager(this, 7)
        weekAdapter = BaseRecyclerAdapter(weekList, R.layout.view_week_list, object : BaseRecyclerAdapter.OnBindViewListener<OtherBean> {
            override fun onItemViewBinding(viewHolder: RecyclerView.ViewHolder, position: Int) {
                val linWeek = viewHolder.itemView.findViewById<LinearLayout>(R.id.linWeek)
                val tvWeek = viewHolder.itemView.findViewById<TextView>(R.id.tvWeek)
                tvWeek.text = weekList[position].name
                if (selectIndex == position) {
                    tvWeek.setTextColor(Color.parseColor("#FFFFFF"))
                    linWeek.setBackgroundResource(R.drawable.bg_arc_4_red)
                } else {
                    tvWeek.setTextColor(Color.parseColor("#333333"))
                    linWeek.setBackgroundResource(R.drawable.bg_arc_4_fff)
                }
                // The listener is rebound on every bind, so it always captures the current
                // position. Refreshing all items clears the old highlight.
                linWeek.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        selectIndex = position
                        weekAdapter?.notifyDataSetChanged()
                        vPager.currentItem = position
                    }

                })
            }

        })
        rvWeeks.adapter = weekAdapter
    }

    override fun initData() {
        vPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            // Keeps the tab highlight in step when the user swipes pages instead of tapping a tab.
            override fun onPageSelected(position: Int) {
                selectIndex = position
                weekAdapter?.notifyDataSetChanged()
            }
        })
        // Matches the initial selectIndex of 0, so Monday is both shown and highlighted.
        vPager.currentItem = 0
        titleView.btnBack.setOnClickListener(this)
    }

    override fun layoutId(): Int {
        return R.layout.activity_course_time_select
    }
}
