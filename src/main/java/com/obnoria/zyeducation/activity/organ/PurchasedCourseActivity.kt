/*
 * Lists the organization's offline sold course orders with pull-to-refresh and load-more paging.
 * initView binds each CourseBean in orderList to a row showing cover, order number, buyer, price,
 * quantity and a course-type badge, and a tap opens SoldDetailActivity with that order. initData
 * wires the refresh layout so that refresh reloads page 1 and load-more asks for the next page,
 * then starts the first load. getOrganOffSalesCourseList shares pageNum, paramMap and orderList
 * across calls: refresh replaces the list, load-more appends to it, and the server's total decides
 * whether more pages can be loaded.
 */
package com.obnoria.zyeducation.activity.organ

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ToastUtils
import com.makeramen.roundedimageview.RoundedImageView
import com.obnoria.zyeducation.R
import com.obnoria.zyeducation.activity.BaseActivity
import com.obnoria.zyeducation.adapter.BaseRecyclerAdapter
import com.obnoria.zyeducation.bean.BaseBean
import com.obnoria.zyeducation.bean.CourseBean
import com.obnoria.zyeducation.bean.PageBean
import com.obnoria.zyeducation.bean.ResultBean
import com.obnoria.zyeducation.http.HttpManager
import com.obnoria.zyeducation.http.HttpRequest
import com.obnoria.zyeducation.http.MyObservableSubscriber
import com.obnoria.zyeducation.utils.ImageLoader
import com.obnoria.zyeducation.utils.ImageUrlSplit
import com.obnoria.zyeducation.utils.MyBarUtils
import kotlinx.android.synthetic.main.activity_purchased_course.*

class PurchasedCourseActivity : BaseActivity(), View.OnClickListener {
    private var orderAdapter: BaseRecyclerAdapter<CourseBean>? = null
    var orderList = ArrayList<CourseBean>()
    // Reused for every request; pageNum and pageSize are overwritten on each call, so each request
    // carries the current page.
    private val paramMap = HashMap<String, String>()

    override fun layoutId() = R.layout.activity_purchased_course

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.btnBack ->{
                finish()
            }
        }
    }

    override fun initView() {
        MyBarUtils.setTitle(this, true, titleView)

        rvCourseList.layoutManager = LinearLayoutManager(this)
        orderAdapter = BaseRecyclerAdapter<CourseBean>(
            orderList,
            R.layout.view_offline_purchased_list,
            object : BaseRecyclerAdapter.OnBindViewListener<CourseBean> {
                override fun onItemViewBinding(viewHolder: RecyclerView.ViewHolder, position: Int) {
                    val linCourse = viewHolder.itemView.findViewById<LinearLayout>(R.id.linContent)
                    val tvOrder = viewHolder.itemView.findViewById<TextView>(R.id.tvOrderNo)
                    val tvCourseTag = viewHolder.itemView.findViewById<TextView>(R.id.tvType)
                    val tvCourseName = viewHolder.itemView.findViewById<TextView>(R.id.tvName)
                    val tvCourseNumber = viewHolder.itemView.findViewById<TextView>(R.id.tvNumber)
                    val tvCreateTime = viewHolder.itemView.findViewById<TextView>(R.id.tvBuyUsername)
                    val tvCoursePrice = viewHolder.itemView.findViewById<TextView>(R.id.tvTotalPrice)
                    val imgCover = viewHolder.itemView.findViewById<RoundedImageView>(R.id.imgCover)

                    // imgs goes through ImageUrlSplit.split first, and the loader gets the result
                    // of that call rather than the raw field.
                    ImageLoader.showImageUrl(
                        this@PurchasedCourseActivity,
                        ImageUrlSplit.split(orderList[position].imgs),
                        imgCover
                    )
                    tvOrder.text = orderList[position].orderNo
                    tvCourseName.text = orderList[position].courseName
                    tvCreateTime.text = "买家：${orderList[position].nickname}"
                    // Price is shown with two decimals, so a payMoney of 12.5 becomes "¥ 12.50";
                    // quantity uses %s, so a courseNumber of 3 becomes "x3".
                    tvCoursePrice.text = String.format("¥ %.2f", orderList[position].payMoney)
                    tvCourseNumber.text = String.format("x%s", orderList[position].courseNumber)

                    // Maps the server's courseTag to a label and badge background; any unknown or
                    // missing tag falls back to the experience-course style. Every branch sets
                    // both text and background, so a recycled row never keeps the previous order's
                    // badge.
                    when(orderList[position].courseTag){
                        "experienceCourse" -> {
                            tvCourseTag.text = "体验课"
                            tvCourseTag.setBackgroundResource(R.drawable.bg_arc_8_yellow)
                        }
                        "educationCourse" -> {
                            tvCourseTag.text = "私教课"
                            tvCourseTag.setBackgroundResource(R.drawable.bg_arc_9_blue)
                        }
                        "groupCourse" -> {
                            tvCourseTag.text = "团体课"
                            tvCourseTag.setBackgroundResource(R.drawable.bg_arc_9_red)
                        }
                        else -> {
                            tvCourseTag.text = "体验课"
                            tvCourseTag.setBackgroundResource(R.drawable.bg_arc_8_yellow)
                        }
                    }

                    linCourse.setOnClickListener {
                        val bundle = Bundle()
                        // The whole CourseBean goes along as a Serializable extra under the key
                        // "order"; the detail screen needs that same key to read it back.
                        bundle.putSerializable("order", orderList[position])
                        startActivity(Intent(this@PurchasedCourseActivity, SoldDetailActivity::class.java).putExtras(bundle))
                    }
                }


            })
        rvCourseList.adapter = orderAdapter
    }

    override fun initData() {
        refresh.setOnRefreshListener {
            getOrganOffSalesCourseList(false)
        }
        refresh.setOnLoadMoreListener {
            getOrganOffSalesCourseList(true)
        }
        // The first load runs as a refresh, which sets pageNum to 1 and clears orderList before
        // filling it.
        getOrganOffSalesCourseList(false)

        titleView.btnBack.setOnClickListener(this)
    }

    private var pageNum = PageBean.defPageNum
    private fun getOrganOffSalesCourseList(isLoad: Boolean) {
        // Load-more moves this screen's page counter forward before the request is sent (and back
        // if the request fails). A pull-to-refresh sets it back to 1.
        if (isLoad) pageNum++
        else pageNum = 1
        paramMap["pageNum"] = pageNum.toString()
        paramMap["pageSize"] = PageBean.defPageSize.toString()
        HttpRequest<ResultBean<BaseBean<List<CourseBean>>>>().send(HttpManager.request().getOrganOffSalesCourseList(paramMap),
            object : MyObservableSubscriber<ResultBean<BaseBean<List<CourseBean>>>>() {
                override fun onSuccess(t: ResultBean<BaseBean<List<CourseBean>>>) {
                    // The refresh or load-more indicator is stopped before the success check, so
                    // it ends whether or not the server accepted the request.
                    finishRefresh(refresh)
                    if (t.isSuccess) {
                        // Only a refresh clears the list; a load-more keeps the rows already shown
                        // and appends the new page after them.
                        if (!isLoad) {
                            orderList.clear()
                        }
                        t.data?.list?.let { orderList.addAll(it) }
                        orderAdapter?.notifyDataSetChanged()
                        // Load-more stays on until the list holds as many rows as the server's
                        // total: pages of 10, 10 and 5 against a total of 25 turn it off after the
                        // third. A missing total never equals the size, so load-more then stays
                        // on.
                        if (t.data?.total == orderList.size) refresh.setEnableLoadMore(
                            false
                        ) else refresh.setEnableLoadMore(true)
                    } else {
                        ToastUtils.showShort(t.msg)
                        if (isLoad) pageNum--
                    }
                }

                override fun onFailed(t: String?) {
                    ToastUtils.showShort(t)
                    if (isLoad) pageNum--
                    finishRefresh(refresh)
                }
            })
    }
}
