/*
 * Shows paged organization search results in a pull-to-refresh list and opens a detail screen when
 * a row is tapped. initData takes the query from the hosting SearchDataActivity, wires refresh and
 * load-more to loadData, and starts the first request, while reload lets the host run the search
 * again with new text. loadData sets pageNum and isLoad, and organDataList and its callbacks read
 * both of them. A refresh replaces organList and a load-more appends to it, and the adapter draws
 * its rows from that same list. Load-more stays enabled until the total the server reports matches
 * the number of items held.
 */
package com.obnoria.zyeducation.fragment.search

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.widget.RatingBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ToastUtils
import com.makeramen.roundedimageview.RoundedImageView
import com.obnoria.zyeducation.BaseApp
import com.obnoria.zyeducation.R
import com.obnoria.zyeducation.activity.SearchDataActivity
import com.obnoria.zyeducation.activity.organ.OrganizationDetailActivity
import com.obnoria.zyeducation.adapter.BaseRecyclerAdapter
import com.obnoria.zyeducation.bean.BaseBean
import com.obnoria.zyeducation.bean.OrganBean
import com.obnoria.zyeducation.bean.PageBean
import com.obnoria.zyeducation.bean.ResultBean
import com.obnoria.zyeducation.fragment.BaseFragment
import com.obnoria.zyeducation.http.HttpManager
import com.obnoria.zyeducation.http.HttpRequest
import com.obnoria.zyeducation.http.MyObservableSubscriber
import com.obnoria.zyeducation.utils.ImageLoader

import java.util.ArrayList

import kotlinx.android.synthetic.main.fragment_organization_list.*

/**
 * 机构列表
 */
class OrganizationListFragment : BaseFragment() {
    private val ARG_PARAM1 = "param1"
    private var param1: Int = 0
    private val paramMap = hashMapOf<String, String>()
    private var baseRecyclerAdapter: BaseRecyclerAdapter<OrganBean>? = null
    // Set to true in initData. It is public and nothing in this class reads it.
    var isInit: Boolean = false
    // Records whether the request in flight is a load-more. The callbacks use it to choose between
    // appending and replacing, and to decide whether to step pageNum back.
    private var isLoad: Boolean = false
    private var searchContent: String = ""

    override fun layoutId(): Int {
        return R.layout.fragment_organization_list
    }

    override fun initView() {
        rvOrganList.layoutManager = LinearLayoutManager(activity)
        baseRecyclerAdapter = BaseRecyclerAdapter(
            organList,
            R.layout.view_home_organization_list_2,
            object : BaseRecyclerAdapter.OnBindViewListener<OrganBean> {
                // Rows read organList by position, and it is the same list the adapter was built
                // with, so a row shows new data only after notifyDataSetChanged.
                override fun onItemViewBinding(viewHolder: RecyclerView.ViewHolder, position: Int) {
                    val imgPic =
                        viewHolder.itemView.findViewById<RoundedImageView>(R.id.imgPic)
                    val rlOrgan = viewHolder.itemView.findViewById<RelativeLayout>(R.id.rlOrgan)
                    val tvName = viewHolder.itemView.findViewById<TextView>(R.id.tvOrganName)
                    val tvAdr = viewHolder.itemView.findViewById<TextView>(R.id.tvOrganAddress)
                    val ratingBar = viewHolder.itemView.findViewById<RatingBar>(R.id.ratingOrgan)
                    ImageLoader.showImageUrl(
                        activity!!,
                        organList[position].getMechanismLogo(),
                        imgPic
                    )
                    tvName.text = organList[position].getMechanismName()
                    tvAdr.text =
                        organList[position].getAreaName() + organList[position].getMechanismAddress()
                    // A positive average score wins over the plain score, and the chosen value is
                    // halved. For example, avgScore 7 gives 3.5 stars, and avgScore 0 with score 8
                    // gives 4 stars.
                    if (organList[position].getAvgScore() > 0) {
                        ratingBar.rating = organList[position].getAvgScore() / 2
                    } else if (organList[position].getScore() > 0) {
                        ratingBar.rating = organList[position].getScore() / 2
                    } else {
                        ratingBar.rating = 0f
                    }
                    // The click captures the bound position and reads the id from organList when
                    // the row is tapped.
                    rlOrgan.setOnClickListener {
                        startActivity(
                            Intent(
                                activity,
                                OrganizationDetailActivity::class.java
                            ).putExtra("id", organList[position].getId())
                        )
                    }
                }
            })
        rvOrganList.adapter = baseRecyclerAdapter
    }



    override fun initData() {
        // Requires the host to be SearchDataActivity. Any other host makes this cast throw.
        searchContent = (activity as SearchDataActivity).searchName
        isInit = true
        refresh.setOnRefreshListener { loadData(false) }
        refresh.setOnLoadMoreListener { loadData(true) }
        loadData(false)
    }

    private var pageNum = PageBean.defPageNum
    private fun loadData(isloader: Boolean) {
        // Load-more advances the page by one (a failed request takes it back) and refresh resets
        // it to 1. The counter is this fragment's own and must be set before organDataList reads it.
        if (isloader) pageNum += 1 else pageNum = 1
        this.isLoad = isloader
        organDataList()
    }

    /**
     * 重新搜索
     */
    fun reload(content: String) {
        this.searchContent = content
        loadData(false)
    }

    private fun organDataList() {
        // With no city chosen, areaName is sent as an empty string.
        val areaName = BaseApp.cityBean?.getAreaName() ?: ""
        // The map is reused across requests. Each call overwrites all four keys, so no value from
        // an earlier search survives.
        paramMap["areaName"] = areaName
        paramMap["name"] = searchContent
        paramMap["pageNum"] = pageNum.toString()
        paramMap["pageSize"] = PageBean.defPageSize.toString()
        HttpRequest().send(HttpManager.request().getOrganList(paramMap),
            object : MyObservableSubscriber<ResultBean<BaseBean<List<OrganBean>>>>(activity) {
                override fun onSuccess(t: ResultBean<BaseBean<List<OrganBean>>>) {
                    // The refresh or load-more indicator is stopped before the result is checked,
                    // so it stops on success and on a server-reported error alike.
                    finishRefresh(refresh)
                    if (t.isSuccess()) {
                        if (!isLoad) organList.clear()
                        // A null data or list adds nothing, but a cleared list is still shown.
                        t.getData()?.getList()?.run {
                            organList.addAll(this)
                        }
                        baseRecyclerAdapter?.notifyDataSetChanged()
                        // Example: the server reports a total of 25 and 20 items are held, so
                        // load-more stays on. After the next page brings the count to 25,
                        // load-more turns off. A missing total keeps load-more on.
                        if (t.getData()?.getTotal() == null || t.getData()?.getTotal() != organList.size) {
                            refresh.setEnableLoadMore(true)
                        } else {
                            refresh.setEnableLoadMore(false)
                        }
                    } else {
                        ToastUtils.showShort(t.getMsg())
                        // Undoes the page step taken by loadData, so the next load-more asks for
                        // the same page again.
                        if (isLoad) pageNum--
                    }
                }

                override fun onFailed(t: String?) {
                    // A network failure also steps the page back. A null or empty message shows no
                    // toast.
                    if (isLoad) pageNum--
                    t?.run {
                        if (!TextUtils.isEmpty(this))
                            ToastUtils.showShort(this)
                    }
                    finishRefresh(refresh)
                }
            })
    }
    // Public list shared with the adapter. It is filled only by organDataList.
    val organList = ArrayList<OrganBean>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // param1 is read from the arguments here, and nothing else in this class uses it.
        arguments?.let {
            param1 = it.getInt(ARG_PARAM1)
        }
    }

    companion object {
        /**
         * Puts param1 into the arguments, and onCreate reads it back under the same key.
         */
        @JvmStatic
        fun newInstance(param1: Int) =
            OrganizationListFragment().apply {
                arguments = Bundle().apply {
                    putInt(ARG_PARAM1, param1)
                }
            }
    }
}
