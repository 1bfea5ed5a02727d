/*
 * Shows a swipeable gallery of zoomable images with a one-based "current/total" counter. initView
 * reads a single path string and a starting index from the intent. initData splits that string
 * into imgList, gives the pager an adapter over that list, jumps to the index and updates the
 * counter whenever a page is selected.
 */
package com.obnoria.zyeducation.activity

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.github.chrisbanes.photoview.PhotoView
import com.obnoria.zyeducation.R
import com.obnoria.zyeducation.custom.HackyViewPager
import com.obnoria.zyeducation.custom.TitleView
import com.obnoria.zyeducation.utils.ImageLoader
import com.obnoria.zyeducation.utils.ImageUrlSplit
import com.obnoria.zyeducation.utils.MyBarUtils

class PicPreviewActivity : BaseActivity(), View.OnClickListener {

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btnBack -> finish()
        }
    }

    override fun initView() {
        MyBarUtils.setTitleFL(this, false, findViewById(R.id.titleView))
        // initData splits imgPath, so it has to be set here first; index falls back to 0 when the
        // extra is absent.
        imgPath = intent.getStringExtra("path")
        index = intent.getIntExtra("index", 0)
    }

    private var imgPath = ""
    private var index = 0
    private var imgList = arrayListOf<String>()

    override fun layoutId(): Int {
        return R.layout.activity_pic_preview
    }

    override fun initData() {

        imgList.addAll(ImageUrlSplit.splitToList(imgPath))

        var adapter = myPagerApdapter()
        findViewById<HackyViewPager>(R.id.vPagerPics).adapter = adapter
        findViewById<HackyViewPager>(R.id.vPagerPics).currentItem = index
        // The counter is one-based, so starting at index 2 with 5 images shows 3/5.
        findViewById<TextView>(R.id.tvNum).text = "${index + 1}/${imgList.size}"

        findViewById<HackyViewPager>(R.id.vPagerPics).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                // Keeps the counter in step with swipes, using the same one-based numbering as the
                // initial text.
                findViewById<TextView>(R.id.tvNum).text = "${position + 1}/${imgList.size}"
            }
        })

        findViewById<TitleView>(R.id.titleView).btnBack.setOnClickListener(this)
    }

    inner class myPagerApdapter : PagerAdapter() {

        /**
         * instantiateItem returns the page view itself as the key, so a view matches its key only
         * by being that same object.
         */
        override fun isViewFromObject(view: View, `object`: Any): Boolean = view == `object`

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            // Each page gets a fresh PhotoView, which is what makes the image zoomable.
            var view = PhotoView(container.context)
            ImageLoader.showImageUrl(this@PicPreviewActivity, imgList[position], view)
            container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            return view
        }

        override fun getCount(): Int {
            return imgList.size
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            // Undoes the addView from instantiateItem, so pages the pager drops don't stay in the
            // container.
            container.removeView(`object` as View)
        }
    }

}
