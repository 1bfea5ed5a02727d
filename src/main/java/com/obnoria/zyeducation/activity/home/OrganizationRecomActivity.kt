/*
 * Shows a paged list of recommended organizations for the current city, and opens an
 * organization's detail screen when a row is tapped. initView binds a RecyclerView to organList
 * through a BaseRecyclerAdapter. initData connects pull-to-refresh and load-more on the
 * SmartRefreshLayout to organDataList, then starts the first load. organDataList fills paramMap,
 * sends the request and, on success, either replaces or extends organList before notifying the
 * adapter. Both gestures read and update the same pageNum counter.
 */
package com.obnoria.zyeducation.activity.home

import android.content.Intent
import android.view.View
import android.widget.RatingBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.makeramen.roundedimageview.RoundedImageView
import com.blankj.utilcode.util.ToastUtils
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.obnoria.zyeducation.BaseApp
import com.obnoria.zyeducation.R
import com.obnoria.zyeducation.activity.BaseActivity
import com.obnoria.zyeducation.activity.organ.OrganizationDetailActivity
import com.obnoria.zyeducation.adapter.BaseRecyclerAdapter
import com.obnoria.zyeducation.bean.BaseBean
import com.obnoria.zyeducation.bean.OrganBean
import com.obnoria.zyeducation.bean.PageBean
import com.obnoria.zyeducation.bean.ResultBean
import com.obnoria.zyeducation.custom.TitleView
import com.obnoria.zyeducation.http.HttpManager
import com.obnoria.zyeducation.http.HttpRequest
import com.obnoria.zyeducation.http.MyObservableSubscriber
import com.obnoria.zyeducation.utils.ImageLoader
import com.obnoria.zyeducation.utils.MyBarUtils

class OrganizationRecomActivity : BaseActivity(), View.OnClickListener {

    var baseRecyclerAdapter: BaseRecyclerAdapter<OrganBean>? = null
    /**
     * The adapter reads rows by position from this same instance, so the list is changed in place
     * with clear and addAll and is never reassigned.
     */
    val organList = ArrayList<OrganBean>()
    /**
     * The same map is reused for every request, and each call overwrites all four keys before
     * sending.
     */
    private val paramMap = HashMap<String, String>()

    override fun initView() {
        MyBarUtils.setTitle(this, true,findViewById(R.id.titleView))

        findViewById<RecyclerView>(R.id.rvOrganList).layoutManager = LinearLayoutManager(this)
        baseRecyclerAdapter = BaseRecyclerAdapter(
            organList, R.layout.view_home_organization_list_2,
            object : BaseRecyclerAdapter.OnBindViewListener<OrganBean> {
                // Every field is read from organList[position] when the row is bound, and the
                // click listener below captures that same position.
                override fun onItemViewBinding(helper: RecyclerView.ViewHolder, position: Int) {
                    val ivOrganLogo =
                        helper.itemView.findViewById<RoundedImageView>(R.id.ivOrganLogo)
                    val rlOrgan = helper.itemView.findViewById<RelativeLayout>(R.id.rlOrgan)
                    val tvOrganName = helper.itemView.findViewById<TextView>(R.id.tvOrganName)
                    val tvOrganAddress = helper.itemView.findViewById<TextView>(R.id.tvOrganAddress)
                    val rbHomeEvaluate = helper.itemView.findViewById<RatingBar>(R.id.ratingOrgan)
                    ImageLoader.showImageUrl(
                        this@OrganizationRecomActivity,
                        organList[position].mechanismLogo, ivOrganLogo
                    )
                    tvOrganName.text = organList[position].mechanismName
                    // Area and address are joined with no separator between them.
                    tvOrganAddress.text =
                        organList[position].areaName + organList[position].mechanismAddress
                    // The score is halved for the RatingBar, so an avgScore of 7 shows 3.5 stars.
                    // score is used only when avgScore is not above 0, and the rating is 0 when
                    // neither is positive.
                    if (organList[position].avgScore > 0) {
                        rbHomeEvaluate.rating = organList[position].avgScore / 2
                    } else if (organList[position].score > 0) {
                        rbHomeEvaluate.rating = organList[position].score / 2
                    } else {
                        rbHomeEvaluate.rating = 0f
                    }
                    // Passes the organization's id to OrganizationDetailActivity under the "id"
                    // extra.
                    rlOrgan.setOnClickListener {
                        startActivity(
                            Intent(
                                this@OrganizationRecomActivity,
                                OrganizationDetailActivity::class.java
                            ).putExtra("id", organList[position].id)
                        )
                    }

                }
            }
        )
        findViewById<RecyclerView>(R.id.rvOrganList).adapter =
            baseRecyclerAdapter
    }

    override fun initData() {
        // A refresh restarts paging and replaces the list, while load-more asks for the following
        // page and appends it.
        findViewById<SmartRefreshLayout>(R.id.refresh).setOnRefreshListener {
            organDataList(isLoad = false)
        }
        findViewById<SmartRefreshLayout>(R.id.refresh).setOnLoadMoreListener {
            organDataList(isLoad = true)
        }
        // The first page is fetched through the same refresh path as soon as the listeners are
        // attached.
        organDataList(isLoad = false)
        findViewById<TitleView>(R.id.titleView).btnBack.setOnClickListener {
            finish()
        }
    }

    /**
     * Starts at PageBean.defPageNum, but the first organDataList call is a refresh, which
     * overwrites it with 1.
     */
    private var pageNum = PageBean.defPageNum
    private fun organDataList(isLoad: Boolean) {
        if (isLoad) {
            // The page counter is this screen's own. Load-more advances it before the request is
            // sent (and takes it back if the request fails), and a refresh resets it to 1.
            pageNum = pageNum + 1
        } else {
            pageNum = 1
        }
        // Sends an empty area name when BaseApp has no city.
        paramMap["areaName"] = BaseApp.cityBean?.areaName ?: ""
        paramMap["isRecommend"] = "1"
        paramMap["pageNum"] = pageNum.toString()
        paramMap["pageSize"] = PageBean.defPageSize.toString()
        HttpRequest<BaseBean<List<OrganBean>>>().send(
            HttpManager.request().getOrganList(paramMap),
            object : MyObservableSubscriber<ResultBean<BaseBean<List<OrganBean>>>>(
                this@OrganizationRecomActivity
            ) {
                override fun onSuccess(t: ResultBean<BaseBean<List<OrganBean>>>) {
                    // The spinner is stopped before the result is checked, so it ends for both
                    // accepted and rejected responses.
                    finishRefresh(findViewById(R.id.refresh))
                    if (t.isSuccess) {
                        // A refresh replaces the list entirely, and a load-more keeps the existing
                        // rows and adds the new page after them.
                        if (!isLoad) {
                            organList.clear()
                        }
                        // If data or list is missing, organList is left as it was (empty after a
                        // refresh), but the adapter is still notified.
                        t.data?.list?.let {
                            organList.addAll(it)
                        }
                        baseRecyclerAdapter?.notifyDataSetChanged()

                        // Disable load-more once every item has been fetched
                        val total = t.data?.total
                        // For example, a total of 25 with 25 rows held turns load-more off. A null
                        // total leaves it on, and so does any row count that differs from total.
                        if (total != null && total == organList.size) {
                            findViewById<SmartRefreshLayout>(R.id.refresh).setEnableLoadMore(false)
                        } else {
                            findViewById<SmartRefreshLayout>(R.id.refresh).setEnableLoadMore(true)
                        }
                    } else {
                        ToastUtils.showShort(t.msg)
                        // A rejected load-more rolls the counter back, so the next attempt asks
                        // for the same page again, and the list keeps its rows.
                        if (isLoad) pageNum--
                    }
                }

                // A transport failure shows the message, stops the spinner and undoes a
                // load-more's page step, leaving organList unchanged.
                override fun onFailed(t: String) {
                    ToastUtils.showShort(t)
                    finishRefresh(findViewById(R.id.refresh))
                    if (isLoad) pageNum--
                }
            }
        )
    }

    /**
     * The layout must contain titleView, rvOrganList and refresh, because the other methods look
     * these views up by id.
     */
    override fun layoutId(): Int {
        return R.layout.activity_organization_recom
    }

    override fun onClick(v: View?) {
        when (v?.id) {

        }
    }
}
