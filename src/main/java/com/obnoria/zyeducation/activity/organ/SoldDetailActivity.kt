/*
 * Shows the details of one sold course order, read from the Intent that opened the screen, and
 * lets the user close it. initData takes the CourseBean stored under the "order" extra and writes
 * its cover, name, prices, count, buyer, order number and time into the layout's views. It adds a
 * course-tag label only for some orders. initView styles the TitleView first, and its back button
 * then simply finishes the activity.
 */
package com.obnoria.zyeducation.activity.organ

import android.view.View
import android.widget.TextView
import com.makeramen.roundedimageview.RoundedImageView
import com.obnoria.zyeducation.R
import com.obnoria.zyeducation.activity.BaseActivity
import com.obnoria.zyeducation.bean.CourseBean
import com.obnoria.zyeducation.custom.TitleView
import com.obnoria.zyeducation.utils.ImageLoader
import com.obnoria.zyeducation.utils.ImageUrlSplit
import com.obnoria.zyeducation.utils.MyBarUtils

class SoldDetailActivity : BaseActivity(), View.OnClickListener {

    /**
     * Set once in initData from the Intent and afterwards only read to fill the views.
     */
    private var courseBean: CourseBean? = null

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btnBack -> {
                finish()
            }
        }
    }

    override fun initView() {
        MyBarUtils.setTitle(this, true, findViewById(R.id.titleView))
    }

    override fun initData() {
        courseBean = intent.extras?.getSerializable("order") as CourseBean
        if (null != courseBean) {
            ImageLoader.showImageUrl(this, ImageUrlSplit.split(courseBean?.imgs), findViewById<RoundedImageView>(R.id.imgCover))
            findViewById<TextView>(R.id.tvName).text = courseBean?.courseName
            // Prices are shown with two decimals, so a price of 12.5 becomes "12.50"; the paid
            // amount below uses the same format.
            findViewById<TextView>(R.id.tvPrice).text = String.format("%.2f", courseBean?.price)
            findViewById<TextView>(R.id.tvNum).text = "x" + courseBean?.courseNumber
            findViewById<TextView>(R.id.tvCourseTime).text = "课程时长：" + courseBean?.courseDuration + "分钟"
            findViewById<TextView>(R.id.tvBuyUsername).text = "购买人：" + courseBean?.nickname
            findViewById<TextView>(R.id.tvContact).text = "联系方式：" + courseBean?.phone
            findViewById<TextView>(R.id.tvOrderNo).text = "订单编号：" + courseBean?.orderNo
            findViewById<TextView>(R.id.tvOrderTime).text = "下单时间：" + courseBean?.createTime
            findViewById<TextView>(R.id.tvPayPrice).text = String.format("%.2f", courseBean?.payMoney)

            // The tag label is written only when courseMode equals "lower" and courseTag is one of
            // the three values tested here; for any other combination tvMode keeps whatever text
            // the layout gives it.
            if (courseBean?.courseMode == "lower" && courseBean?.courseTag != null) {
                if (courseBean?.courseTag == "experienceCourse") {
                    findViewById<TextView>(R.id.tvMode).text = "课程标签：体验课"
                } else if (courseBean?.courseTag == "groupCourse") {
                    findViewById<TextView>(R.id.tvMode).text = "课程标签：团体课"
                } else if (courseBean?.courseTag == "educationCourse") {
                    findViewById<TextView>(R.id.tvMode).text = "课程标签：私教课"
                }
            }
        }
        findViewById<TitleView>(R.id.titleView).btnBack.setOnClickListener(this)
    }

    override fun layoutId() = R.layout.activity_sold_detail
}
