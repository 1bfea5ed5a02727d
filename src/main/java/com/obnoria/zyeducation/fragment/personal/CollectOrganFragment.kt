/*
 * Lists the organizations the user has collected, loaded page by page from the server, and lets
 * each row be opened or sent to collect. organDataList drives paging: a refresh resets pageNum to
 * 1 and replaces organList, a load-more advances it and appends, and each answer decides whether
 * load-more stays enabled. It runs when data is first set up and again on every onResume, so
 * coming back to the screen reloads from page 1. Rows are bound straight from organList, so every
 * change to that list is followed by notifyDataSetChanged. collect sends a request for one id and,
 * once the server reports success, drops the rows with that id.
 */
package com.obnoria.zyeducation.fragment.personal

import android.content.Intent
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ToastUtils
import com.makeramen.roundedimageview.RoundedImageView
import com.obnoria.zyeducation.R
import com.obnoria.zyeducation.activity.organ.OrganizationDetailActivity
import com.obnoria.zyeducation.adapter.BaseRecyclerAdapter
import com.obnoria.zyeducation.bean.BaseBean
import com.obnoria.zyeducation.bean.PageBean
import com.obnoria.zyeducation.bean.ResultBean
import com.obnoria.zyeducation.bean.TeacherBean
import com.obnoria.zyeducation.fragment.BaseFragment
import com.obnoria.zyeducation.http.HttpManager
import com.obnoria.zyeducation.http.HttpRequest
import com.obnoria.zyeducation.http.MyObservableSubscriber
import com.obnoria.zyeducation.utils.ImageLoader
import kotlinx.android.synthetic.main.fragment_collect_organ.*

class CollectOrganFragment : BaseFragment() {

    private var param1: String? = null

    private val ARG_PARAM1 = "param1"

    // The adapter receives this exact object, so paging and collect change it in place and never
    // reassign it.
    internal var organList= ArrayList<TeacherBean>()

    internal var organAdapter: BaseRecyclerAdapter<TeacherBean>? = null

    override fun layoutId(): Int = R.layout.fragment_collect_organ

    override fun initView() {
        rvOrgan.layoutManager = LinearLayoutManager(activity)
        // Each row inflates view_collect_organ_list and reads its data by index from organList
        // when it is bound.
        organAdapter = BaseRecyclerAdapter(organList,R.layout.view_collect_organ_list,object :BaseRecyclerAdapter.OnBindViewListener<TeacherBean>{
            override fun onItemViewBinding(viewHolder: RecyclerView.ViewHolder, position: Int) {
                val ivCourseBanner = viewHolder.itemView.findViewById<RoundedImageView>(R.id.ivCourseBanner)
                val llOrganLayout = viewHolder.itemView.findViewById<LinearLayout>(R.id.llOrganLayout)
                val tvTeacherName = viewHolder.itemView.findViewById<TextView>(R.id.tvTeacherName)
                val tvCollect = viewHolder.itemView.findViewById<TextView>(R.id.tvCollect)
                val tvOrganAddress = viewHolder.itemView.findViewById<TextView>(R.id.tvOrganAddress)
                val rbSeekBar = viewHolder.itemView.findViewById<RatingBar>(R.id.rbSeekBar)
                ImageLoader.showImageUrl(activity!!,organList[position].mechanismLogo,ivCourseBanner)
                tvTeacherName.text = organList[position].mechanismName
                // The area name and the address are joined with no separator between them.
                tvOrganAddress.text = organList[position].areaName+organList[position].mechanismAddress
                // Scores are on a 10-point scale; the rating bar shows half of it
                if (organList[position].mechanismAvgScore>0.0){
                    // For example, an average of 7.0 gives 3.5 stars, while zero or negative
                    // averages show an empty bar.
                    rbSeekBar.rating = organList[position].mechanismAvgScore/2
                }else{
                    rbSeekBar.rating =0f
                }
                tvCollect.setOnClickListener {
                    // position is captured when the row is bound; collect removes the row with the
                    // tapped id, wherever it is (or however reloaded) by the time the answer comes.
                    collect(organList[position].coverFollowId?:"",position)
                }
                llOrganLayout.setOnClickListener {
                    // The same coverFollowId that collect uses is passed to the detail screen as
                    // its "id" extra.
                    startActivity(Intent(activity,OrganizationDetailActivity::class.java).putExtra("id",organList[position].coverFollowId))
                }
            }

        })
        rvOrgan.adapter = organAdapter
    }

    override fun initData() {
        // Pull-to-refresh reloads from page 1, and load-more asks for the page after the current
        // one.
        refresh.setOnRefreshListener {
            organDataList(false)
        }
        refresh.setOnLoadMoreListener {
            organDataList(true)
        }
        organDataList(false)
    }

    override fun onResume() {
        super.onResume()
        organDataList(false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
        }
    }

    private var pageNum = PageBean.defPageNum
    fun organDataList(isLoad:Boolean){
        // This list's own page counter; a failed load-more takes it back.
        if (isLoad)pageNum++
        else pageNum=1
        HttpRequest<Any>().send(HttpManager.request().getCollectList("mechanism",pageNum.toString(),PageBean.defPageSize.toString()),object :
            MyObservableSubscriber<ResultBean<BaseBean<List<TeacherBean>>>>(){
            override fun onSuccess(t: ResultBean<BaseBean<List<TeacherBean>>>) {
                // Both refresh and load-more indicators are closed first, whether or not the
                // server reports success.
                finishRefresh(refresh)
                if (t.isSuccess()){
                    // Only a refresh clears the list, so a load-more appends to the rows already
                    // shown.
                    if (!isLoad)organList.clear()
                    t.data?.list?.let { organList.addAll(it) }
                    organAdapter?.notifyDataSetChanged()
                    // Disable load-more once every item has been fetched
                    if (t.data?.total== organList.size){
                        refresh.setEnableLoadMore(false)
                    }else{
                        refresh.setEnableLoadMore(true)
                    }
                }else{
                    ToastUtils.showShort(t.getMsg())
                    if (isLoad) pageNum--
                }
            }

            override fun onFailed(t: String?) {
                // The failure message is shown as is, and the page counter is stepped back so the
                // next load-more asks for the same page again.
                ToastUtils.showShort(t)
                if (isLoad) pageNum--
                finishRefresh(refresh)
            }

        })
    }

    internal fun collect(s: String, position: Int) {
        HttpRequest<Any>().send(
            HttpManager.request().collect(s),
            object : MyObservableSubscriber<ResultBean<String>>(activity) {
                override fun onSuccess(t: ResultBean<String>) {
                    if (t.isSuccess) {
                        // Every row whose id matches is removed, duplicates included, so the
                        // position argument plays no part in what is removed.
                        organList.removeAll { it.coverFollowId == s }
                        organAdapter?.notifyDataSetChanged()
                    } else {
                        // On a refused request the list is left unchanged and only the server's
                        // message is shown.
                        ToastUtils.showShort(t.msg)
                    }
                }

                override fun onFailed(t: String?) {
                    ToastUtils.showShort(t)
                }

            })
    }

    companion object {

        @JvmStatic
        fun newInstance(param1: String)=CollectOrganFragment().apply {
            // Inside apply, ARG_PARAM1 resolves to the new instance's own key, which is the same
            // one onCreate reads.
            arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                }
            }
    }
}
