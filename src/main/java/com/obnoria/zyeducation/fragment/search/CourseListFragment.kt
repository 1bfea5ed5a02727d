/*
 * Lists courses that match a search name taken from the hosting SearchDataActivity, paged with
 * pull-to-refresh and load-more. initView binds courseList to the RecyclerView, and initData reads
 * the search name and wires the refresh layout. loadData sets the page number and the isLoad flag
 * before courseDataList builds the query map and sends it. The response handlers read isLoad to
 * decide whether to clear or append and whether to roll the page back, so isLoad must be set
 * before each request. reload swaps in a new search term and starts again from page 1, and tapping
 * a row opens CourseDetailActivity for that course.
 */
package com.obnoria.zyeducation.fragment.search

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ToastUtils
import com.makeramen.roundedimageview.RoundedImageView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.obnoria.zyeducation.BaseApp
import com.obnoria.zyeducation.R
import com.obnoria.zyeducation.activity.SearchDataActivity
import com.obnoria.zyeducation.activity.course.CourseDetailActivity
import com.obnoria.zyeducation.adapter.BaseRecyclerAdapter
import com.obnoria.zyeducation.bean.BaseBean
import com.obnoria.zyeducation.bean.CourseBean
import com.obnoria.zyeducation.bean.PageBean
import com.obnoria.zyeducation.bean.ResultBean
import com.obnoria.zyeducation.fragment.BaseFragment
import com.obnoria.zyeducation.http.HttpManager
import com.obnoria.zyeducation.http.HttpRequest
import com.obnoria.zyeducation.http.MyObservableSubscriber
import com.obnoria.zyeducation.utils.ImageLoader
import com.obnoria.zyeducation.utils.ImageUrlSplit

/**
 * 课程列表
 */
class CourseListFragment : BaseFragment() {
    /**
     * Set from the integer argument in onCreate; 0 when no arguments are present.
     */
    private var index: Int = 0
    private var searchContent: String? = ""//搜索内容
    private var isLoad: Boolean = false//是否加载更多
    /**
     * The adapter reads this same list object, so it is cleared and refilled in place.
     */
    internal var courseList = arrayListOf<CourseBean>()//课程列表

    private var baseRecyclerAdapter: BaseRecyclerAdapter<CourseBean>? = null

    /**
     * Reused for every request; each call overwrites the same four keys.
     */
    private val paramMap = hashMapOf<String, String?>()
    override fun initView() {
        requireView().findViewById<RecyclerView>(R.id.rvCourseList).layoutManager =
            LinearLayoutManager(activity)
        baseRecyclerAdapter = BaseRecyclerAdapter(
            courseList,
            R.layout.view_home_recom_course_list_2,
            object : BaseRecyclerAdapter.OnBindViewListener<CourseBean> {
                override fun onItemViewBinding(viewHolder: RecyclerView.ViewHolder, position: Int) {
                    val imgCouser = viewHolder.itemView.findViewById<RoundedImageView>(R.id.imgCouser)
                    val imgTag = viewHolder.itemView.findViewById<ImageView>(R.id.imgTag)
                    val rlCourse=viewHolder.itemView.findViewById<RelativeLayout>(R.id.rlCourse)
                    val tvCourseName = viewHolder.itemView.findViewById<TextView>(R.id.tvCourseName)
                    val tvPrice = viewHolder.itemView.findViewById<TextView>(R.id.tvPrice)
                    val tvSoldNum = viewHolder.itemView.findViewById<TextView>(R.id.tvSoldNum)
                    // The URL shown is whatever ImageUrlSplit.split returns for the course's imgs
                    // field.
                    ImageLoader.showImageUrl(activity!!,
                        ImageUrlSplit.split(courseList[position].imgs), imgCouser)
                    // The price has two decimals and no currency sign, e.g. 99.0 becomes "99.00".
                    tvPrice.text = String.format("%.2f", courseList[position].price)
                    tvCourseName.text = courseList[position].courseName
                    // The sold count is sales plus correctSales, e.g. 30 and 5 show "已售 35". The
                    // !! operators throw if either value is null.
                    tvSoldNum.text = String.format("已售 %s",
                        (courseList[position].sales!! +courseList[position].correctSales!!))
                    // Only courses whose courseMode is "lower" get a visible tag; for any
                    // courseTag other than the three below, no image resource is set here.
                    if (courseList[position].courseMode == "lower") {
                        imgTag.visibility = View.VISIBLE
                        when (courseList[position].courseTag) {
                            "educationCourse" -> { //升级课
                                imgTag.setImageResource(R.mipmap.table_sjk)
                            }
                            "groupCourse" -> { //团体课
                                imgTag.setImageResource(R.mipmap.table_ttk)
                            }
                            "experienceCourse" -> { //体验课
                                imgTag.setImageResource(R.mipmap.table_tyk)
                            }
                        }

                    } else imgTag.visibility = View.GONE
                    // Opens the detail screen with this row's course id under the "id" extra.
                    rlCourse.setOnClickListener {
                        startActivity(Intent(activity,CourseDetailActivity::class.java).putExtra("id",courseList[position].id))
                    }
                }
            })
        requireView().findViewById<RecyclerView>(R.id.rvCourseList).adapter = baseRecyclerAdapter
    }

    override fun initData() {
        // The cast throws ClassCastException if the host is not SearchDataActivity.
        searchContent = (activity as SearchDataActivity).searchName//搜索名称

        requireView().findViewById<SmartRefreshLayout>(R.id.refresh).setOnRefreshListener { loadData(false) }
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh).setOnLoadMoreListener { loadData(true) }
        // With a null or empty search name no request is made until reload supplies one.
        if (!TextUtils.isEmpty(searchContent)) {
            loadData(false)
        }

    }

    /**
     * @param isLoader 是否加载更多
     */
    private var pageNum = PageBean.defPageNum
    private fun loadData(isLoader: Boolean) {
        // The page number is this fragment's own. Refresh resets it to 1 and load-more advances it
        // before the request (a failed request takes it back).
        if (isLoader) {
            pageNum++
        } else pageNum = 1
        // Stored in a field because the response callbacks in courseDataList need it and cannot
        // see the parameter.
        this.isLoad = isLoader
        courseDataList()

    }

    fun reload(content: String) {
        searchContent = content
        loadData(false)
    }


    /**
     * 课程列表
     */
    private fun courseDataList() {
        // Falls back to an empty area name when BaseApp.cityBean or its areaName is null.
        paramMap["areaName"] = BaseApp.cityBean?.areaName ?: ""
        // searchContent may be null, and it is put into the map as it is.
        paramMap["courseName"]=searchContent
        paramMap["pageNum"] = pageNum.toString()
        paramMap["pageSize"] = PageBean.defPageSize.toString()
        HttpRequest().send(HttpManager.request().getCourseList(paramMap),
            object : MyObservableSubscriber<ResultBean<BaseBean<List<CourseBean>>>>(activity) {
                override fun onSuccess(t: ResultBean<BaseBean<List<CourseBean>>>) {
                    finishRefresh(requireView().findViewById<SmartRefreshLayout>(R.id.refresh))
                    if (t.isSuccess) {
                        // A refresh clears the list only after a successful response, so a failure
                        // keeps the old results visible.
                        if (!isLoad) {
                            courseList.clear()
                        }
                        t.data?.list?.let {
                            courseList.addAll(it)
                        }
                        baseRecyclerAdapter?.notifyDataSetChanged()

                        // Same rule as in the withdrawal list: with a total of 25 and 20 courses
                        // held, load-more stays on; at 25 it turns off.
                        if (t.data?.total != courseList.size) {
                            requireView().findViewById<SmartRefreshLayout>(R.id.refresh)
                                .setEnableLoadMore(true)
                        } else requireView().findViewById<SmartRefreshLayout>(R.id.refresh)
                            .setEnableLoadMore(false)

                    } else {
                        ToastUtils.showShort(t.msg)
                        // Rolls the page back so the next load-more requests the same page.
                        if (isLoad) pageNum--
                    }
                }

                override fun onFailed(t: String?) {
                    // The page is rolled back before any message is shown, and a null or empty
                    // failure text gives no toast.
                    if (isLoad) pageNum--
                    if (!TextUtils.isEmpty(t)) {
                        ToastUtils.showShort(t)
                    }
                    finishRefresh(requireView().findViewById<SmartRefreshLayout>(R.id.refresh))
                }

            })

    }


    /**
     * Bundle key shared by newInstance and onCreate.
     */
    private val ARG_PARAM1 = "param1"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // getInt returns 0 when the key is absent.
            index = it.getInt(ARG_PARAM1)

        }
    }

    override fun layoutId(): Int = R.layout.fragment_course_list

    companion object {
        @JvmStatic
        fun newInstance(param1: Int) =
            CourseListFragment().apply {
                arguments = Bundle().apply {
                    putInt(ARG_PARAM1, param1)
                }
            }
    }
}
