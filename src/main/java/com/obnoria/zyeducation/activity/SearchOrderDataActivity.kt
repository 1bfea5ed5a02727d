/*
 * Shows results for one search term across two pages, an online and an offline fragment held in a
 * ViewPager, with an underline image that slides under the selected tab label. The term comes in
 * as the "name" extra and fills the search field; a new search from the field saves it to history
 * with type 2 and calls reload on both fragments instead of opening another screen. Tapping a tab
 * label sets the pager item, and the page-change listener then moves the underline and recolours
 * the labels through checkTab. initCorsor must run before any checkTab call, since it sets offset
 * and lineWidth.
 */
package com.obnoria.zyeducation.activity

import android.annotation.SuppressLint
import android.graphics.BitmapFactory
import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.view.animation.TranslateAnimation
import android.view.inputmethod.EditorInfo
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.ToastUtils
import com.obnoria.zyeducation.R
import com.obnoria.zyeducation.adapter.MyFragmentPagerAdapter
import com.obnoria.zyeducation.bean.HistoryBean
import com.obnoria.zyeducation.fragment.purchased.PurchasedOfflineFragment
import com.obnoria.zyeducation.fragment.purchased.PurchasedOnlineFragment
import com.obnoria.zyeducation.utils.DBHistoryUtils
import com.obnoria.zyeducation.utils.MyBarUtils
import kotlinx.android.synthetic.main.activity_search_order_data.*

class SearchOrderDataActivity : BaseActivity(), View.OnClickListener {

    // Index of the tab the underline currently sits under; checkTab uses it as the start of the
    // next slide and then updates it.
    var page = 0
    private var pageIndex = 0
    // Order matters: index 0 must be PurchasedOnlineFragment and index 1 PurchasedOfflineFragment,
    // because the search handler casts by position.
    private val fragments = ArrayList<Fragment>()
    private var pagerAdapter: MyFragmentPagerAdapter? = null

    // Gap in pixels between the left edge of a half-screen tab and the underline, set in
    // initCorsor.
    private var offset = 0f
    private var lineWidth = 0
    var searchName = ""

    @SuppressLint("SetTextI18n")
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tvOnline -> vPagerSearch.currentItem = 0
            R.id.tvOffline -> vPagerSearch.currentItem = 1
            R.id.btnBack -> finish()
            R.id.imgClose -> {
                editSearchContent.setText("")
            }
            R.id.tvCancel ->
                KeyboardUtils.hideSoftInput(this)
        }
    }

    override fun initView() {
        MyBarUtils.setTitle(this, true, titleView)
        titleView.tvTitle.text = "搜索"

        if (intent.extras != null) {
            searchName = intent.extras?.getString("name")!!
        }

        editSearchContent.setText(searchName)

        fragments.add(PurchasedOnlineFragment.newInstance(1))
        fragments.add(PurchasedOfflineFragment.newInstance(1))
        pagerAdapter = MyFragmentPagerAdapter(supportFragmentManager, fragments)
        vPagerSearch.adapter = pagerAdapter
        vPagerSearch.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                pageIndex = position
                checkTab(position)
            }
        })

        initCorsor()
    }

    @SuppressLint("SetTextI18n")
    override fun initData() {
        editSearchContent.setOnEditorActionListener { v, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                val search = v?.text?.toString()?.trim()
                if (TextUtils.isEmpty(search)) {
                    ToastUtils.showShort("请输入搜索内容")
                    return@setOnEditorActionListener true
                }
                // The trimmed term is kept in searchName, the same value that is saved to history
                // and passed to both reloads.
                searchName = editSearchContent.text.toString().trim()

                val bean = HistoryBean()
                bean.name = searchName
                bean.type = 2
                DBHistoryUtils.put(bean)

                (fragments[0] as PurchasedOnlineFragment).reload(searchName)
                (fragments[1] as PurchasedOfflineFragment).reload(searchName)
            }
            true
        }


        tvOnline.setOnClickListener(this)
        tvOffline.setOnClickListener(this)
        imgClose.setOnClickListener(this)
        tvCancel.setOnClickListener(this)
        titleView.btnBack.setOnClickListener(this)
    }

    /**
     *  初始化动画，这个就是页卡滑动时，移动的图片动画
     */
    private fun initCorsor() {
        //获取图片宽度
        val bmpW = BitmapFactory.decodeResource(resources, R.drawable.icon_underline)
                .width
        lineWidth = bmpW
        //获取分辨率宽度
        val displayWidth = ScreenUtils.getScreenWidth()
        // The subtraction and halving use Int division before conversion: for a 1080 px screen and
        // a 60 px image, (540 - 60) / 2 = 240.
        offset = ((displayWidth / 2 - bmpW) / 2).toFloat()
        //imageview设置平移，使下划线平移到初始位置（平移一个offset）
        val animation = TranslateAnimation(0f, offset, 0f, 0f)
        // fillAfter keeps the underline drawn at its end position, since the animation does not
        // move the view itself.
        animation.fillAfter = true
        imgCursor.startAnimation(animation)
    }


    private fun checkTab(index: Int) {
        // One tab's width: with offset 240 and lineWidth 60 this is 540, half the screen, so going
        // from page 0 to 1 slides from 240 to 780.
        val width = (offset * 2 + lineWidth).toInt()
        val animation = TranslateAnimation(
            (page * width) + offset, (width * index) + offset, 0f, 0f
        )
        animation.fillAfter = true
        animation.duration = 300
        imgCursor.startAnimation(animation)
        page = index
        when (index) {
            0 -> {
                tvOnline.setTextColor(Color.parseColor("#333333"))
                tvOffline.setTextColor(Color.parseColor("#666666"))
            }
            1 -> {
                tvOnline.setTextColor(Color.parseColor("#666666"))
                tvOffline.setTextColor(Color.parseColor("#333333"))
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        imgCursor.clearAnimation() //清除动画
    }

    override fun layoutId(): Int {
        return R.layout.activity_search_order_data
    }


}
