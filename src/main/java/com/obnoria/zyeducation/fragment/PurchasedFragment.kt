/*
 * Shows a screen with two tabs of purchased courses, online and offline, which are paged child
 * fragments in a ViewPager. A tab is chosen by tapping its label or by swiping. Either way, the
 * pager's page-selected callback calls checkTab, which slides an underline cursor and restyles
 * both labels. A right-hand title button opens order search when a token is present. Whenever the
 * fragment is shown again, both child lists are reloaded.
 */
package com.obnoria.zyeducation.fragment

import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Typeface
import android.text.TextUtils
import android.view.View
import android.view.animation.TranslateAnimation
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.blankj.utilcode.util.ScreenUtils
import com.obnoria.zyeducation.R
import com.obnoria.zyeducation.activity.SearchOrderActivity
import com.obnoria.zyeducation.adapter.FragmentPageAdapter
import com.obnoria.zyeducation.custom.TitleView
import com.obnoria.zyeducation.enumer.Constance.TOKEN
import com.obnoria.zyeducation.fragment.purchased.PurchasedOfflineFragment
import com.obnoria.zyeducation.fragment.purchased.PurchasedOnlineFragment
import com.obnoria.zyeducation.http.ShareUtils
import com.obnoria.zyeducation.utils.MyBarUtils
import com.obnoria.zyeducation.utils.TokenUtils
import kotlinx.android.synthetic.main.fragment_purchased.*

/**
 * 已购课程fragment
 */
class PurchasedFragment : BaseFragment(), View.OnClickListener {

    // Index of the currently highlighted tab. checkTab reads it as the cursor's start position
    // before overwriting it.
    var page = 0
    // Horizontal padding that centres the cursor within half the screen width. It is set by
    // initCorsor and read by checkTab.
    private var offset = 0f
    private var lineWidth = 0
    // The order matters: index 0 is the online list and index 1 the offline list. onHiddenChanged
    // casts by these positions.
    private val fragments = ArrayList<Fragment>()
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tvOnline -> {
                // Changing currentItem makes ViewPager fire onPageSelected, so the cursor and
                // styling update through checkTab. Tapping the tab that is already selected fires
                // nothing.
                vPagerPay.currentItem = 0
            }
            R.id.tvOffline -> {
                vPagerPay.currentItem = 1
            }
            R.id.btnRightImg -> {
                // Stops without opening search when TokenUtils.isEmptyToken returns true.
                if (TokenUtils.isEmptyToken(activity!!)){
                    return
                }
                startActivity(Intent(activity,SearchOrderActivity::class.java))
            }
        }
    }

    override fun layoutId(): Int = R.layout.fragment_purchased
    override fun initView() {
        MyBarUtils.setTitle(activity!!, true, titleView)
        titleView.btnBack.visibility = View.INVISIBLE
        fragments.add(PurchasedOnlineFragment.newInstance(0))
        fragments.add(PurchasedOfflineFragment.newInstance(0))
        vPagerPay.adapter = FragmentPageAdapter(childFragmentManager, fragments)
        vPagerPay.addOnPageChangeListener(object : ViewPager.OnPageChangeListener{
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                checkTab(position)
            }
        })
        // Places the cursor under the first tab before any page is selected.
        initCorsor()
    }


    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // On each reshow, both child lists are refetched with false, whatever the stored token.
        if (!hidden){
            MyBarUtils.setTitle(activity!!, true, titleView)
            if (TextUtils.isEmpty(ShareUtils.getStr(activity!!, TOKEN.label, TOKEN.key, ""))){
                (fragments[0] as PurchasedOnlineFragment).getSoldCourseList(false)
                (fragments[1] as PurchasedOfflineFragment).getSoldOfflineCourseList(false)
            }else{
                (fragments[0] as PurchasedOnlineFragment).getSoldCourseList(false)
                (fragments[1] as PurchasedOfflineFragment).getSoldOfflineCourseList(false)
            }
        }
    }

    override fun initData() {
        tvOnline.setOnClickListener(this)
        tvOffline.setOnClickListener(this)
        titleView.btnRightImg.setOnClickListener(this)
    }


    private fun initCorsor() {
        val bmpCursor = BitmapFactory.decodeResource(resources, R.drawable.icon_underline)
        lineWidth = bmpCursor.width
        // Each tab is half the screen wide, and the integer division happens before the conversion
        // to float. For example, a width of 1080 and a 60 px line give (540 − 60) / 2 = 240.
        offset = ((ScreenUtils.getScreenWidth() / 2 - lineWidth) / 2).toFloat()//计算偏移量
        val animation = TranslateAnimation(0f, offset, 0f, 0f)
        // A TranslateAnimation moves only the drawing, not the view, so fillAfter keeps the cursor
        // at its end position.
        animation.fillAfter = true
        imgCursor.startAnimation(animation)
    }

    private fun checkTab(index: Int) {
        // One tab's width in pixels. With the example values, 240 * 2 + 60 = 540, so moving from
        // tab 0 to tab 1 slides the cursor from 240 to 780.
        val distance = (offset * 2 + lineWidth).toInt()
        val animation =
            TranslateAnimation(
                distance * page + offset,
                distance * index + offset,
                0f,
                0f
            )
        animation.fillAfter = true
        animation.duration = 300
        imgCursor.startAnimation(animation)
        page = index
        // The selected tab gets bold, darker text and the other gets normal, lighter text. Indexes
        // other than 0 or 1 leave the styling unchanged.
        if (index == 0) {
            tvOnline.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            tvOffline.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
            tvOnline.setTextColor(Color.parseColor("#333333"))
            tvOffline.setTextColor(Color.parseColor("#666666"))
        } else if (index == 1) {
            tvOnline.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
            tvOffline.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            tvOnline.setTextColor(Color.parseColor("#666666"))
            tvOffline.setTextColor(Color.parseColor("#333333"))
        }
    }
}
