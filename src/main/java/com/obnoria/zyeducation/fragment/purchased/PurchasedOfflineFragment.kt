/*
 * Shows a paged, pull-to-refresh list of the user's purchased offline courses and lets each row
 * cancel or delete its order. initView builds the adapter over offlineList, and initData wires the
 * refresh layout and starts the first fetch. getSoldOfflineCourseList is the one loader: refresh,
 * load-more, search reload, becoming visible again and a RESULT_OK from the detail screen all call
 * it. offlineList, paramMap, pageNum and searchContent are state shared across these paths. param1
 * is read from arguments in onCreate, before initData, and decides whether the search text is
 * seeded from the hosting SearchOrderDataActivity.
 */
package com.obnoria.zyeducation.fragment.purchased

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.makeramen.roundedimageview.RoundedImageView
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.obnoria.zyeducation.R
import com.obnoria.zyeducation.activity.SearchOrderDataActivity
import com.obnoria.zyeducation.activity.order.PurchasedDetailActivity
import com.obnoria.zyeducation.adapter.BaseRecyclerAdapter
import com.obnoria.zyeducation.bean.BaseBean
import com.obnoria.zyeducation.bean.CourseBean
import com.obnoria.zyeducation.bean.PageBean
import com.obnoria.zyeducation.bean.ResultBean
import com.obnoria.zyeducation.callback.OnCallback
import com.obnoria.zyeducation.custom.CusDialog
import com.obnoria.zyeducation.fragment.BaseFragment
import com.obnoria.zyeducation.http.HttpManager
import com.obnoria.zyeducation.http.HttpRequest
import com.obnoria.zyeducation.http.MyObservableSubscriber
import com.obnoria.zyeducation.utils.ImageLoader
import com.obnoria.zyeducation.utils.ImageUrlSplit
import kotlinx.android.synthetic.main.fragment_purchased_offline.*

/**
 * 已购列表-线下课程列表
 */
class PurchasedOfflineFragment : BaseFragment() {

    // Set through newInstance and the arguments bundle; the value 1 makes initData cast the host
    // activity to SearchOrderDataActivity and read its searchName.
    private var param1 = 0
    private val ARG_PARAM1 = "param1"

    // Backing list shared by the adapter and all loaders; rows are read from it by position, so
    // each change here is followed by notifyDataSetChanged.
    private val offlineList = ArrayList<CourseBean>()
    private var offlineAdapter: BaseRecyclerAdapter<CourseBean>? = null
    // Reused across requests, so keys from an earlier call stay unless overwritten or removed,
    // which is why inputBox is removed explicitly when there is no search text.
    private val paramMap = HashMap<String, String>()
    private var searchContent = ""

    override fun initView() {
        rvPurchasedOffline.layoutManager = LinearLayoutManager(activity)
        offlineAdapter = BaseRecyclerAdapter(offlineList,
            R.layout.view_purchased_offline_list, object : BaseRecyclerAdapter.OnBindViewListener<CourseBean> {
                // Fills one row from offlineList[position]; the price is formatted to two
                // decimals, so a payMoney of 12.5 shows as "12.50".
                override fun onItemViewBinding(viewHolder: RecyclerView.ViewHolder, position: Int) {
                    val tvType = viewHolder.itemView.findViewById<TextView>(R.id.tvType)
                    val layout = viewHolder.itemView.findViewById<LinearLayout>(R.id.layout)
                    val tvToEvaluate = viewHolder.itemView.findViewById<TextView>(R.id.tvToEvaluate)
                    val tvOrderNo = viewHolder.itemView.findViewById<TextView>(R.id.tvOrderNo)
                    val tvName = viewHolder.itemView.findViewById<TextView>(R.id.tvName)
                    val tvOrderNum = viewHolder.itemView.findViewById<TextView>(R.id.tvOrderNum)
                    val tvPayPrice = viewHolder.itemView.findViewById<TextView>(R.id.tvPayPrice)
                    val tvOrderCancel = viewHolder.itemView.findViewById<TextView>(R.id.tvOrderCancel)
                    val ivCover = viewHolder.itemView.findViewById<RoundedImageView>(R.id.ivCover)
                    ImageLoader.showImageUrl(activity!!, ImageUrlSplit.split(offlineList[position].imgs), ivCover)
                    tvOrderNo.text = String.format("NO.%s", offlineList[position].orderNo)
                    tvName.text = offlineList[position].courseName
                    tvOrderNum.text = "x" + offlineList[position].courseNumber
                    tvPayPrice.text = String.format("%.2f", offlineList[position].payMoney)
                    // Any tag not listed, including null, falls back to the same label and
                    // background as experienceCourse.
                    when (offlineList[position].courseTag) {
                        "experienceCourse" -> {
                            tvType.text = "体验课"
                            tvType.setBackgroundResource(R.drawable.bg_arc_8_yellow)
                        }
                        "educationCourse" -> {
                            tvType.text = "私教课"
                            tvType.setBackgroundResource(R.drawable.bg_arc_9_blue)
                        }
                        "groupCourse" -> {
                            tvType.text = "团体课"
                            tvType.setBackgroundResource(R.drawable.bg_arc_9_red)
                        }
                        else -> {
                            tvType.text = "体验课"
                            tvType.setBackgroundResource(R.drawable.bg_arc_8_yellow)
                        }
                    }
                    // Reset to VISIBLE first because a recycled row view may still be GONE from
                    // the row it showed before.
                    tvOrderCancel.visibility = View.VISIBLE
                    // State 1 always offers cancel; state 2 offers cancel only when isCancelOrder
                    // is 1 and otherwise hides the button; state 3 hides it; every other state
                    // offers delete.
                    when (offlineList[position].state) {
                        1 -> {
                            tvOrderCancel.text = "取消订单"
                        }
                        2 -> {
                            if (offlineList[position].isCancelOrder == 1) {
                                tvOrderCancel.text = "取消订单"
                            } else {
                                tvOrderCancel.visibility = View.GONE
                            }
                        }
                        3 -> {
                            tvOrderCancel.visibility = View.GONE
                        }
                        else -> {
                            tvOrderCancel.text = "删除订单"
                        }
                    }
                    // Request code 10 is the one onActivityResult checks, so a RESULT_OK from the
                    // detail screen reloads the first page.
                    layout.setOnClickListener {
                        startActivityForResult(Intent(this@PurchasedOfflineFragment.activity, PurchasedDetailActivity::class.java)
                            .putExtra("id", offlineList[position].id)
                            .putExtra("type", 10), 10)
                    }
                    tvOrderCancel.setOnClickListener {
                        // The action is chosen by the label shown, so the strings assigned above
                        // and this comparison must stay identical.
                        if (tvOrderCancel.text.toString() == "取消订单") {
                            CusDialog.showAlert(activity!!, "确认要取消订单吗？", false, false,
                                object : OnCallback<Int> {
                                    override fun callback(t: Int?) {
                                        // The order call is made only when the dialog callback
                                        // delivers a non-null 1; a null id becomes an empty
                                        // string, which the called method rejects with a toast.
                                        if (t != null) {
                                            if (t == 1) {
                                                orderCancel(offlineList[position].id ?: "", position)
                                            }
                                        }
                                    }
                                })
                        } else {
                            CusDialog.showAlert(activity!!, "确认要删除订单吗？", false, false,
                                object : OnCallback<Int> {
                                    override fun callback(t: Int?) {
                                        if (t != null) {
                                            if (t == 1) {
                                                soldOrderDel(offlineList[position].id ?: "", position)
                                            }
                                        }
                                    }
                                })
                        }
                    }
                }
            })
        rvPurchasedOffline.adapter = offlineAdapter
    }

    override fun initData() {
        if (param1 == 1) {
            // Seeds the search filter from the host before the first fetch, so a search screen
            // opens already filtered.
            searchContent = (activity as SearchOrderDataActivity).searchName
        }
        // Refresh passes false to restart at the first page and replace the list; load-more passes
        // true to append the next page.
        refresh.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(it: RefreshLayout) {
                getSoldOfflineCourseList(false)
            }
        })
        refresh.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(it: RefreshLayout) {
                getSoldOfflineCourseList(true)
            }
        })
        getSoldOfflineCourseList(false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without arguments, for example when the fragment is built without newInstance, param1
        // stays 0 and no search text is seeded.
        arguments?.let {
            param1 = it.getInt(ARG_PARAM1)
        }
    }

    override fun layoutId(): Int {
        return R.layout.fragment_purchased_offline
    }

    /**
     * 搜索内容
     */
    fun reload(content: String) {
        // Replaces the filter and restarts from the first page; an empty string removes inputBox,
        // so the next fetch is unfiltered.
        searchContent = content
        getSoldOfflineCourseList(false)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden){
            LogUtils.e("显示已购线下")
            // Each time the fragment is shown again after being hidden, it fetches page one
            // afresh, dropping any pages loaded by load-more.
            getSoldOfflineCourseList(false)
        }
    }

    /**
     * 已售线下
     */
    private var pageNum = PageBean.defPageNum
    fun getSoldOfflineCourseList(isLoad: Boolean) {
        // The page counter is this fragment's own. A refresh restarts at page 1 and each load-more
        // adds one (a failed one takes it back); with pageSize 10, the first load-more after a
        // refresh asks for page 2.
        if (isLoad) {
            pageNum++
        } else {
            pageNum = 1
        }
        // For searchContent "yoga" the request carries inputBox=yoga; for "" the key is removed
        // rather than sent empty.
        if (!TextUtils.isEmpty(searchContent)) {
            paramMap["inputBox"] = searchContent
        } else {
            paramMap.remove("inputBox")
        }
        // This fixed filter value is sent with every request made by this list.
        paramMap["courseMode"] = "lower"
        paramMap["pageNum"] = pageNum.toString()
        paramMap["pageSize"] = PageBean.defPageSize.toString()
        HttpRequest().send(HttpManager.request().getSoldCourseList(paramMap),
            object : MyObservableSubscriber<ResultBean<BaseBean<List<CourseBean>>>>() {
                override fun onSuccess(t: ResultBean<BaseBean<List<CourseBean>>>) {
                    // Stops the refresh or load-more indicator before the result is checked, on
                    // both the success and failure paths.
                    finishRefresh(refresh)
                    if (t.isSuccess()) {
                        if (!isLoad) {
                            offlineList.clear()
                        }
                        t.data?.list?.let { offlineList.addAll(it) }
                        offlineAdapter?.notifyDataSetChanged()
                        // Load-more is turned off once the rows held equal the server total; with
                        // total 23 and pages of 10, 10 and 3, the third page brings the size to 23
                        // and turns it off. A null total never equals the size, so load-more stays
                        // on.
                        if (t.data?.total == offlineList.size) {
                            refresh?.setEnableLoadMore(false)
                        } else {
                            refresh?.setEnableLoadMore(true)
                        }
                    } else if (isLoad) {
                        // A load-more the server rejects rolls the counter back, so the next
                        // attempt asks for the same page again.
                        pageNum--
                    }
                }

                override fun onFailed(t: String) {
                    finishRefresh(refresh)
                    // On request failure a refresh empties the list, while a failed load-more
                    // keeps the rows already shown.
                    if (isLoad) pageNum--
                    if (!isLoad) {
                        offlineList.clear()
                    }
                    offlineAdapter?.notifyDataSetChanged()
                }
            })
    }

    /**
     * 已售订单删除
     */
    private fun soldOrderDel(orderNo: String, position: Int) {
        // An empty id is stopped here with a toast, and no request is sent.
        if (TextUtils.isEmpty(orderNo)) {
            ToastUtils.showShort("订单不存在")
            return
        }
        HttpRequest().send(HttpManager.request().soldOrderDel(orderNo),
            object : MyObservableSubscriber<ResultBean<String>>(activity) {
                override fun onSuccess(t: ResultBean<String>) {
                    if (t.isSuccess()) {
                        // On success the row is removed from the local list at the position
                        // captured when the row was bound; the list is not fetched again.
                        offlineList.removeAt(position)
                        offlineAdapter?.notifyDataSetChanged()
                    } else {
                        ToastUtils.showShort(t.msg)
                    }
                }

                override fun onFailed(t: String) {
                    ToastUtils.showShort(t)
                }
            })
    }

    /**
     * 订单取消
     */
    private fun orderCancel(orderNo: String, position: Int) {
        if (TextUtils.isEmpty(orderNo)) {
            ToastUtils.showShort("订单不存在")
            return
        }
        HttpRequest().send(HttpManager.request().orderCancel(orderNo, "app"),
            object : MyObservableSubscriber<ResultBean<String>>(activity) {
                override fun onSuccess(t: ResultBean<String>) {
                    if (t.isSuccess()) {
                        // A cancelled order is removed locally the same way as a deleted one,
                        // without reloading the list.
                        offlineList.removeAt(position)
                        offlineAdapter?.notifyDataSetChanged()
                    } else {
                        ToastUtils.showShort(t.msg)
                    }
                }

                override fun onFailed(t: String) {
                    ToastUtils.showShort(t)
                }
            })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request code 10 with RESULT_OK triggers a reload; other codes and results are
        // ignored.
        when (requestCode) {
            10 -> {
                if (resultCode == Activity.RESULT_OK) {
                    getSoldOfflineCourseList(false)
                }
            }
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(param1: Int) =
            PurchasedOfflineFragment().apply {
                // Storing param1 in arguments lets the framework hand it back to onCreate when it
                // recreates the fragment.
                arguments = Bundle().apply {
                    putInt(ARG_PARAM1, param1)
                }
            }
    }
}
