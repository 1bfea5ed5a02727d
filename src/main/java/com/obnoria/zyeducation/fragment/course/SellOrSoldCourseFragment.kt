/*
 * Shows one tab of a teacher's course list, either courses on sale or sold-out ones, in a paged
 * RecyclerView inside a SmartRefreshLayout. The tab index comes in through the fragment arguments,
 * is read in onCreate, and decides which list endpoint is called, which detail screen opens on
 * click, and whether rows can be swiped open to delete. A refresh, a load-more and the first load
 * all go through teachSellCourseList or teachSoldCourseList, which share the fields pageNum,
 * isLoad, paramMap and courseList. Deleting a course first asks for confirmation, then sends a
 * status change and drops the row locally once the server reports success.
 */
package com.obnoria.zyeducation.fragment.course

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ToastUtils
import com.makeramen.roundedimageview.RoundedImageView
import com.mcxtzhang.swipemenulib.SwipeMenuLayout
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.obnoria.zyeducation.R
import com.obnoria.zyeducation.activity.course.TeachCourseDetailActivity
import com.obnoria.zyeducation.activity.course.TeachSellCourseDetailActivity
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

class SellOrSoldCourseFragment : BaseFragment() {

    private val ARG_PARAM1 = "param1"
    /**
     * Set only from the arguments in onCreate; any value other than 1 is handled as the on-sale
     * tab.
     */
    private var index: Int = 0//0是出售中，1是已售完

    override fun layoutId(): Int {
        return R.layout.fragment_sell_or_sold_course
    }

    override fun initView() {
        requireView().findViewById<RecyclerView>(R.id.rvCourse).layoutManager = LinearLayoutManager(activity)
        courseAdapter = BaseRecyclerAdapter(courseList, R.layout.view_teach_course_list,
                object : BaseRecyclerAdapter.OnBindViewListener<CourseBean> {
                    override fun onItemViewBinding(viewHolder: RecyclerView.ViewHolder, position: Int) {
                        val linContent = viewHolder.itemView.findViewById<LinearLayout>(R.id.linContent)

                        val swipeMenu = viewHolder.itemView.findViewById<SwipeMenuLayout>(R.id.swipeMenu)
                        val tvDel = viewHolder.itemView.findViewById<TextView>(R.id.tvDel)

                        val imgTag = viewHolder.itemView.findViewById<ImageView>(R.id.imgTag)
                        // Rows are recycled, so the tag is hidden first; otherwise a row could
                        // keep the tag shown for an earlier course.
                        imgTag.visibility = View.GONE
                        // The tag image is shown only for courses whose courseMode is "lower", and
                        // the image is picked by courseTag.
                        if (courseList[position].courseMode.equals("lower")) {
                            imgTag.visibility = View.VISIBLE
                            when (courseList[position].courseTag) {
                                "experienceCourse" -> {//体验课
                                    imgTag.setImageResource(R.mipmap.table_tyk)
                                }
                                "educationCourse" -> {//升级课
                                    imgTag.setImageResource(R.mipmap.table_sjk)
                                }
                                "groupCourse" -> {//团队课
                                    imgTag.setImageResource(R.mipmap.table_ttk)
                                }
                            }
                        }

                        viewHolder.itemView.findViewById<TextView>(R.id.tvTitle).text = courseList[position].courseName
                        // The price is shown with two decimals, so 12.5 is displayed as "¥ 12.50".
                        viewHolder.itemView.findViewById<TextView>(R.id.tvPrice).text = String.format("¥ %.2f", courseList[position].price)
                        // activity!! throws if the fragment is no longer attached when a row is
                        // bound.
                        ImageLoader.showImageUrl(activity!!, ImageUrlSplit.split(courseList[position].imgs), viewHolder.itemView.findViewById<RoundedImageView>(R.id.imgCourse))
                        val tvTime = viewHolder.itemView.findViewById<TextView>(R.id.tvSoldNum)
                        // On the sold-out tab, swiping is turned off, so the delete button behind
                        // each row can only be reached on the on-sale tab; that row shows the
                        // course time instead of the sales count.
                        if (index == 1) {//已售完
                            swipeMenu.isSwipeEnable = false
                            tvTime.text = String.format("上课时间 %s", courseList[position].upperCourseTime)
                        } else {//出售中
                            swipeMenu.isSwipeEnable = true
                            // The count shown is the result of sales + correctSales for the
                            // course.
                            tvTime.text = String.format("已售 %s", courseList[position].sales + courseList[position].correctSales)
                        }

                        // Both detail screens receive the course id under the extra key "id"; the
                        // tab picks which screen opens.
                        linContent.setOnClickListener {
                            if (index == 1)
                                startActivity(Intent(activity, TeachSellCourseDetailActivity::class.java)
                                        .putExtra("id", courseList[position].id)
                                )
                            else
                                startActivity(Intent(activity, TeachCourseDetailActivity::class.java)
                                        .putExtra("id", courseList[position].id)
                                )
                        }

                        tvDel.setOnClickListener {
                            // The dialog reports its result through OnCallback, and only a value
                            // of 1 starts the delete request.
                            CusDialog.showAlert(activity!!, "确认要删除《${courseList[position].courseName}》吗？", false,
                                    false, object : OnCallback<Int> {
                                override fun callback(t: Int?) {
                                    if (t != null && t == 1) {
                                        // The position captured when the row was bound is passed
                                        // along so that the same index can be removed from
                                        // courseList after success.
                                        changeTeachCourseStatus(courseList[position].id, position)
                                    }
                                }
                            })
                        }
                    }
                })
        requireView().findViewById<RecyclerView>(R.id.rvCourse).adapter = courseAdapter
        // isFocusable is turned off on the list after the adapter is set.
        requireView().findViewById<RecyclerView>(R.id.rvCourse).isFocusable = false
    }

    override fun initData() {
        // Both listeners pick the endpoint from index, so a refresh and a load-more on one tab
        // always use the same list request.
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh).apply {
            setOnRefreshListener {
                // Each tab keeps its own page counter: a refresh resets it to 1 before requesting
                // and a load-more increments it before requesting (a failed one takes it back).
                pageNum = 1
                isLoad = false

                if (index == 1)
                    teachSoldCourseList()
                else
                    teachSellCourseList()
            }
            setOnLoadMoreListener {
                isLoad = true
                pageNum++

                if (index == 1)
                    teachSoldCourseList()
                else
                    teachSellCourseList()
            }
        }
        // The first load runs with the starting pageNum and isLoad false, so it replaces the list
        // contents.
        if (index == 1)
            teachSoldCourseList()
        else
            teachSellCourseList()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
    }


    /**
     * isLoad tells the response handlers whether to append to courseList or replace it, and
     * whether to roll pageNum back on failure.
     */
    private var isLoad = false
    /**
     * Starts at PageBean.defPageNum and is moved only by the refresh and load-more listeners and
     * by the rollbacks in the handlers.
     */
    private var pageNum = PageBean.defPageNum

    private var courseAdapter: BaseRecyclerAdapter<CourseBean>? = null
    /**
     * One map is reused for every request, which is why each request method clears it before
     * filling it.
     */
    private val paramMap = HashMap<String, String>()
    /**
     * The adapter holds this same list object, so it is changed in place and never reassigned.
     */
    private var courseList = arrayListOf<CourseBean>()


    //授课课程列表
    fun teachSellCourseList() {
        // Clearing removes keys left by an earlier request, such as id and delFlag from a delete.
        paramMap.clear()
        paramMap["pageNum"] = pageNum.toString()
        paramMap["pageSize"] = PageBean.defPageSize.toString()

        HttpRequest().send(HttpManager.request().getTeachCourseList(paramMap), object : MyObservableSubscriber<ResultBean<BaseBean<List<CourseBean>>>>() {
            override fun onSuccess(t: ResultBean<BaseBean<List<CourseBean>>>) {
                // The refresh or load-more animation is finished whether or not the server reports
                // success.
                finishRefresh(requireView().findViewById<SmartRefreshLayout>(R.id.refresh))

                if (t.isSuccess()) {
                    // A refresh replaces the rows; a load-more appends the new page after the rows
                    // already loaded.
                    if (!isLoad) {
                        courseList.clear()
                    }
                    t.data?.let {
                        if (it.list != null) {
                            courseList.addAll(it.list!!)
                        }
                    }
                    courseAdapter?.notifyDataSetChanged()
                    val total = t.data?.total
                    val size = courseList.size
                    // Load-more stays on until the number of loaded rows equals the server total;
                    // for example, with a total of 25 and 20 rows loaded it stays on, and after a
                    // page that brings the count to 25 it is turned off. A missing total also
                    // leaves it on.
                    if (total == null || total != size) {
                        requireView().findViewById<SmartRefreshLayout>(R.id.refresh).setEnableLoadMore(true)
                    } else {
                        requireView().findViewById<SmartRefreshLayout>(R.id.refresh).setEnableLoadMore(false)
                    }
                } else if (isLoad) {
                    // A load-more the server rejects takes the counter back, so the next load-more
                    // asks for the same page again.
                    pageNum--
                }
            }

            override fun onFailed(t: String) {
                finishRefresh(requireView().findViewById<SmartRefreshLayout>(R.id.refresh))
                // A failed load-more also takes the counter back; a failed refresh keeps pageNum
                // at 1.
                if (isLoad) pageNum--
            }
        })
    }

    //授课课程列表2
    fun teachSoldCourseList() {
        // Works the same way as teachSellCourseList, with the same page counter and list, but
        // calls the sold-course endpoint.
        paramMap.clear()
        paramMap["pageNum"] = pageNum.toString()
        paramMap["pageSize"] = PageBean.defPageSize.toString()

        HttpRequest().send(HttpManager.request().getTeachSoldCourseList(paramMap), object : MyObservableSubscriber<ResultBean<BaseBean<List<CourseBean>>>>() {
            override fun onSuccess(t: ResultBean<BaseBean<List<CourseBean>>>) {
                finishRefresh(requireView().findViewById<SmartRefreshLayout>(R.id.refresh))

                if (t.isSuccess()) {
                    if (!isLoad) {
                        courseList.clear()
                    }
                    t.data?.let {
                        if (it.list != null) {
                            courseList.addAll(it.list!!)
                        }
                    }
                    courseAdapter?.notifyDataSetChanged()
                    val total = t.data?.total
                    val size = courseList.size
                    if (total == null || total != size) {
                        requireView().findViewById<SmartRefreshLayout>(R.id.refresh).setEnableLoadMore(true)
                    } else {
                        requireView().findViewById<SmartRefreshLayout>(R.id.refresh).setEnableLoadMore(false)
                    }
                } else if (isLoad) {
                    pageNum--
                }
            }

            override fun onFailed(t: String) {
                finishRefresh(requireView().findViewById<SmartRefreshLayout>(R.id.refresh))
                if (isLoad) pageNum--
            }
        })
    }


    //授课课程状态改变
    private fun changeTeachCourseStatus(cid: String?, position: Int) {
        // The map is cleared before the null check, so it is left empty when cid is null.
        paramMap.clear()
        if (cid == null) {
            ToastUtils.showShort("数据错误")
            return
        }

        paramMap["id"] = cid
        // The request carries the course id and delFlag set to 1; this is the only request that
        // sends these two keys.
        paramMap["delFlag"] = "1"

        // Unlike the list requests, this subscriber is created with the activity.
        HttpRequest().send(HttpManager.request().changeTeachCourseStatus(paramMap), object : MyObservableSubscriber<ResultBean<String>>(activity) {
            override fun onSuccess(t: ResultBean<String>) {
                if (t.isSuccess()) {
                    // The row is removed only after the server reports success; the list is not
                    // reloaded, and the load-more state is not recomputed.
                    courseList.removeAt(position)
                    courseAdapter?.notifyDataSetChanged()
                } else {
                    ToastUtils.showShort(t.msg)
                }
            }

            override fun onFailed(t: String) {
                // On failure the message passed to onFailed is shown, and the list stays
                // unchanged.
                ToastUtils.showShort(t)
            }
        })
    }


    companion object {
        /**
         * Stores the tab index in the arguments bundle; onCreate reads it back, and Android keeps
         * fragment arguments when the fragment is recreated.
         */
        @JvmStatic
        fun newInstance(param1: Int) =
                SellOrSoldCourseFragment().apply {
                    arguments = Bundle().apply {
                        putInt(ARG_PARAM1, param1)
                    }
                }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If no arguments are set, index stays 0 and the fragment behaves as the on-sale tab.
        arguments?.let {
            index = it.getInt(ARG_PARAM1)
        }

    }
}
