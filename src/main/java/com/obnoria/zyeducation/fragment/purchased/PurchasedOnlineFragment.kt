/*
 * Shows the user's purchased online courses ("upper" course mode) as a paged, optionally
 * keyword-filtered list with pull-to-refresh and load-more, and lets each row open its detail, go
 * to evaluation, or cancel or delete the order. getSoldCourseList builds the shared paramMap from
 * searchContent and pageNum, sends the request, and writes the result into onlineList, which the
 * adapter reads directly, so every change to the list is followed by notifyDataSetChanged. The
 * same method restarts at page 1 on the first load, on refresh, when reload is called, when the
 * fragment is shown again, and when a detail or evaluate screen returns RESULT_OK. onCreate must
 * run before initData, since initData reads param1 to decide whether to take the keyword from
 * SearchOrderDataActivity.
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
import com.obnoria.zyeducation.R
import com.obnoria.zyeducation.activity.SearchOrderDataActivity
import com.obnoria.zyeducation.activity.order.EvaluateActivity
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
import kotlinx.android.synthetic.main.fragment_purchased_online.*

/**
 * 已购线上
 */
class PurchasedOnlineFragment : BaseFragment() {

    // Wraps onlineList itself rather than a copy, so rows change only when the list is mutated and
    // the adapter is notified.
    var onlineAdapter: BaseRecyclerAdapter<CourseBean>? = null

    override fun layoutId(): Int = R.layout.fragment_purchased_online

    // Read from the fragment arguments in onCreate; the value 1 makes initData cast the host
    // activity to SearchOrderDataActivity and take its keyword.
    private var param1 = 0
    private val ARG_PARAM1 = "param1"
    // Reused across requests, so a key that no longer applies has to be removed explicitly rather
    // than left out.
    private val paramMap = HashMap<String, String>()//请求参数
    val onlineList = ArrayList<CourseBean>()
    private var searchContent = ""

    override fun initView() {
        rvPurchasedOnline.layoutManager = LinearLayoutManager(activity)

        onlineAdapter = BaseRecyclerAdapter(onlineList, R.layout.view_purchased_online_list,
                object : BaseRecyclerAdapter.OnBindViewListener<CourseBean> {
                    override fun onItemViewBinding(viewHolder: RecyclerView.ViewHolder, position: Int) {

                        val llItem = viewHolder.itemView.findViewById<LinearLayout>(R.id.llItem)
                        val rivDetailImage = viewHolder.itemView.findViewById<RoundedImageView>(R.id.rivDetailImage)
                        val tvToEvaluate = viewHolder.itemView.findViewById<TextView>(R.id.tvToEvaluate)
                        val tvOrderNo = viewHolder.itemView.findViewById<TextView>(R.id.tvOrderNo)
                        val tvName = viewHolder.itemView.findViewById<TextView>(R.id.tvName)
                        val tvOrderTime = viewHolder.itemView.findViewById<TextView>(R.id.tvOrderTime)
                        val tvPrice = viewHolder.itemView.findViewById<TextView>(R.id.tvPrice)
                        val tvOrderCancel = viewHolder.itemView.findViewById<TextView>(R.id.tvOrderCancel)

                        // The image URL is taken from ImageUrlSplit.split over the item's imgs
                        // field.
                        ImageLoader.showImageUrl(activity!!, ImageUrlSplit.split(onlineList[position].imgs), rivDetailImage)

                        tvOrderNo.text = String.format("NO.%s", onlineList[position].orderNo)
                        tvName.text = onlineList[position].courseName
                        tvOrderTime.text = onlineList[position].upperCourseTime
                        // Fixed two decimals, e.g. a payMoney of 12.5 is shown as "12.50".
                        tvPrice.text = String.format("%.2f", onlineList[position].payMoney)
                        // Rows are recycled, so both buttons are reset on every bind; without this
                        // a row reused from a state-4 item would keep its evaluate button or a
                        // hidden cancel button.
                        tvToEvaluate.visibility = View.GONE
                        tvOrderCancel.visibility = View.VISIBLE

                        // States 0, 4, 5 and any unknown value show the delete label; 1 shows the
                        // cancel label; 2 shows it only when isCancelOrder is 1 and hides the
                        // button otherwise; 3 hides it; 4 also shows the evaluate button.
                        when (onlineList[position].state) {
                            0 -> {
                                tvOrderCancel.text = "删除订单"
                            }
                            1 -> {
                                tvOrderCancel.text = "取消订单"
                            }
                            2 -> {
                                //1:可以取消订单
                                if (onlineList[position].isCancelOrder == 1) {
                                    tvOrderCancel.text = "取消订单"
                                } else {
                                    tvOrderCancel.visibility = View.GONE
                                }
                            }
                            3 -> {
                                tvOrderCancel.visibility = View.GONE
                            }
                            4 -> {
                                tvToEvaluate.visibility = View.VISIBLE
                                tvOrderCancel.text = "删除订单"
                            }
                            5 -> {
                                tvOrderCancel.text = "删除订单"
                            }
                            else -> {
                                tvOrderCancel.text = "删除订单"
                            }
                        }

                        // Request code 1 is the one onActivityResult checks, so a RESULT_OK from
                        // the detail screen reloads page 1.
                        llItem.setOnClickListener {
                            startActivityForResult(
                                    Intent(activity, PurchasedDetailActivity::class.java)
                                            .putExtra("id", onlineList[position].id)
                                            .putExtra("type", 0), 1
                            )
                        }
                        // The action is picked by comparing the label text, so it must match the
                        // cancel literal set above exactly; any other label leads to the delete
                        // path.
                        tvOrderCancel.setOnClickListener {
                            if (tvOrderCancel.text.toString() == "取消订单") {
                                CusDialog.showAlert(activity!!, "确认要取消订单吗？", false, false, object : OnCallback<Int> {
                                    override fun callback(t: Int?) {
                                        // Only a callback value of 1 proceeds; null or any other
                                        // value leaves the order untouched.
                                        if (t != null) {
                                            if (t == 1) {
                                                // A null id is passed as an empty string, which
                                                // orderCancel turns into a toast without sending a
                                                // request.
                                                orderCancel(onlineList[position].id ?: "", position)
                                            }
                                        }
                                    }
                                })
                            } else {
                                CusDialog.showAlert(activity!!, "确认要删除订单吗？", false, false, object : OnCallback<Int> {
                                    override fun callback(t: Int?) {
                                        if (t != null) {
                                            if (t == 1) {
                                                soldOrderDel(onlineList[position].id ?: "", position)
                                            }
                                        }
                                    }
                                })
                            }
                        }

                        // Uses request code 1 as well, so a RESULT_OK from evaluation also reloads
                        // page 1.
                        tvToEvaluate.setOnClickListener {
                            startActivityForResult(Intent(activity, EvaluateActivity::class.java)
                                    .putExtra("id", onlineList[position].id), 1)
                        }

                    }

                })

        rvPurchasedOnline.adapter = onlineAdapter
    }

    override fun initData() {
        if (param1 == 1) {
            // Taken once here; later keyword changes arrive through reload.
            searchContent = (activity as SearchOrderDataActivity).searchName
        }
        //刷新
        refresh.setOnRefreshListener { getSoldCourseList(false) }
        //加载
        refresh.setOnLoadMoreListener { getSoldCourseList(true) }

        // The first load starts at page 1 with whatever keyword was set above.
        getSoldCourseList(false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Arguments are absent when the fragment is built without newInstance, leaving param1 at
        // 0.
        arguments?.let {
            param1 = it.getInt(ARG_PARAM1)
        }
    }

    // Replaces the keyword and restarts from page 1, clearing the list once the response arrives.
    fun reload(content: String) {
        this@PurchasedOnlineFragment.searchContent = content
        getSoldCourseList(false)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Every time the fragment becomes visible again it re-fetches from page 1.
        if (!hidden) {
            LogUtils.e("显示已购线上")
            getSoldCourseList(false)

        }
    }

    // Starts at PageBean.defPageNum, but every fresh load sets it to 1, so the starting value only
    // matters if load-more runs before any fresh load.
    private var pageNum = PageBean.defPageNum
    fun getSoldCourseList(isLoad: Boolean) {
        if (isLoad) {
            // The page number is this fragment's own. It is advanced before the request is sent
            // and taken back if the request fails; a fresh load always restarts at page 1.
            pageNum = pageNum + 1
        } else {
            pageNum = 1
        }

        //处理参数
        if (!TextUtils.isEmpty(searchContent)) {
            // With an empty keyword the key is removed, so a previous search term is not sent
            // again.
            paramMap["inputBox"] = searchContent
        } else {
            paramMap.remove("inputBox")
        }
        // Fixed filter for this fragment's course mode; only the keyword and paging parameters
        // vary.
        paramMap["courseMode"] = "upper"
        paramMap["pageNum"] = pageNum.toString()
        paramMap["pageSize"] = PageBean.defPageSize.toString()

        HttpRequest().send(HttpManager.request().getSoldCourseList(paramMap),
                object : MyObservableSubscriber<ResultBean<BaseBean<List<CourseBean>>>>() {
                    override fun onSuccess(t: ResultBean<BaseBean<List<CourseBean>>>) {
                        // Ends the refresh or load-more spinner before the result is checked, so
                        // it stops on both success and server-side failure.
                        finishRefresh(refresh)
                        if (t.isSuccess) {
                            // A fresh load replaces the list, while load-more appends the new page
                            // after the existing rows.
                            if (!isLoad) {
                                onlineList.clear()
                            }
                            t.data?.list?.let { onlineList.addAll(it) }

                            onlineAdapter?.notifyDataSetChanged()

                            // Load-more is turned off once the list holds exactly total items,
                            // e.g. total 25 with page size 10 disables it after the third page; a
                            // null total never equals the size, so load-more stays enabled.
                            val total = t.data?.total
                            if (total == onlineList.size) {
                                refresh?.setEnableLoadMore(false)
                            } else {
                                refresh?.setEnableLoadMore(true)
                            }
                        } else if (isLoad) {
                            // An unsuccessful load-more keeps the rows and steps back the page; an
                            // unsuccessful fresh load leaves the current list as it is.
                            pageNum--
                        }
                    }

                    override fun onFailed(t: String?) {
                        finishRefresh(refresh)
                        if (isLoad) pageNum--
                        if (!isLoad) {
                            // On a failed fresh load the list is emptied, so stale rows from an
                            // earlier keyword or page are not left showing.
                            onlineList.clear()
                        }
                        onlineAdapter?.notifyDataSetChanged()
                    }
                })
    }

    fun soldOrderDel(id: String, position: Int) {
        // An empty id, including one that was null at the call site, stops here with a toast and
        // no request.
        if (TextUtils.isEmpty(id)) {
            ToastUtils.showShort("订单不存在")
            return
        }

        HttpRequest().send(HttpManager.request().soldOrderDel(id), object : MyObservableSubscriber<ResultBean<String>>(activity) {
            override fun onSuccess(t: ResultBean<String>) {
                t.let {
                    if (it.isSuccess) {
                        // On success the row is removed locally at the position captured when the
                        // row was bound, instead of re-fetching the page.
                        onlineList.removeAt(position)
                        onlineAdapter?.notifyDataSetChanged()
                    } else {
                        ToastUtils.showShort(it.msg)
                    }
                }
            }

            override fun onFailed(t: String?) {
                ToastUtils.showShort(t)
            }
        })
    }

    fun orderCancel(id: String, position: Int) {
        if (TextUtils.isEmpty(id)) {
            ToastUtils.showShort("订单不存在")
            return
        }
        // Same flow as soldOrderDel, but calls the cancel endpoint with "app" as its second
        // argument.
        HttpRequest().send(HttpManager.request().orderCancel(id,"app"), object : MyObservableSubscriber<ResultBean<String>>(activity) {
            override fun onSuccess(t: ResultBean<String>) {
                t.let {
                    if (it.isSuccess) {
                        // A cancelled order is dropped from this list rather than redrawn with a
                        // new state.
                        onlineList.removeAt(position)
                        onlineAdapter?.notifyDataSetChanged()
                    } else {
                        ToastUtils.showShort(it.msg)
                    }
                }
            }

            override fun onFailed(t: String?) {
                ToastUtils.showShort(t)
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both the detail and evaluate screens use request code 1; any other code, or a result
        // other than RESULT_OK, is ignored.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            getSoldCourseList(false)
        }
    }

    companion object {

        /**
         * Stores param1 in the fragment arguments, which Android keeps when it recreates the
         * fragment, and onCreate reads it back from there.
         */
        @JvmStatic
        fun newInstance(param1: Int) =
                PurchasedOnlineFragment().apply {
                    arguments = Bundle().apply {
                        putInt(ARG_PARAM1, param1)
                    }
                }


    }

}
