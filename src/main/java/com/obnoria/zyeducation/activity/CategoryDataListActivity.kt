/*
 * Shows the courses of one category as a paged list, filtered by three header popups for provider
 * type, course mode and course length. initView reads the category from the intent extras and
 * builds the list adapter over courseList. It also creates the popups, whose selections write
 * paramType, paramMode and courseLength and then reload from page 1. initData fills the popups
 * with their labels, hooks pull-to-refresh and load-more, and starts the first load. It relies on
 * the popups from initView, because its safe calls skip updateData on a null popup. loadData sets
 * pageNum and isLoad, then courseDataList builds the query from that shared state and either
 * replaces or appends courseList when the response arrives.
 */
package com.obnoria.zyeducation.activity

import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.ToastUtils
import com.makeramen.roundedimageview.RoundedImageView
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.obnoria.zyeducation.BaseApp
import com.obnoria.zyeducation.R
import com.obnoria.zyeducation.activity.course.CourseDetailActivity
import com.obnoria.zyeducation.adapter.BaseRecyclerAdapter
import com.obnoria.zyeducation.bean.BaseBean
import com.obnoria.zyeducation.bean.CourseBean
import com.obnoria.zyeducation.bean.CourseCategoryBean
import com.obnoria.zyeducation.bean.PageBean
import com.obnoria.zyeducation.bean.ResultBean
import com.obnoria.zyeducation.callback.OnItemClickListener
import com.obnoria.zyeducation.http.HttpManager
import com.obnoria.zyeducation.http.HttpRequest
import com.obnoria.zyeducation.http.MyObservableSubscriber
import com.obnoria.zyeducation.popup.SingleNamePopup
import com.obnoria.zyeducation.utils.ImageLoader
import com.obnoria.zyeducation.utils.ImageUrlSplit
import com.obnoria.zyeducation.utils.MyBarUtils
import kotlinx.android.synthetic.main.activity_category_data_list.*

/**
 * 分类二级页面
 */
class CategoryDataListActivity : BaseActivity(), View.OnClickListener {
    //数据适配器
    private var baseRecyclerAdapter: BaseRecyclerAdapter<CourseBean>? = null
    // Shared by the adapter, which reads rows by position, and by the response handler, which
    // changes it in place and then calls notifyDataSetChanged.
    val courseList = ArrayList<CourseBean>()

    //顶部分类可点击里面
    private var singleNamePopup: SingleNamePopup? = null//选择
    private var cate2Popup: SingleNamePopup? = null//选择
    private var singleTimePopup: SingleNamePopup? = null//选择

    // Popup labels, matched by index to the values the click handlers store.
    private var cate1 = arrayListOf("讲师", "机构")
    private var cate2 = arrayListOf("线上", "线下")
    // An index i in this list becomes courseLength i + 1, so "30-60分钟" at index 1 is sent as 2.
    private var cate3 = arrayListOf("30分钟以下", "30-60分钟", "60-90分钟", "90分钟以上")

    //课程类型teacher 老师 organ 机构
    private var paramType = "teacher"
    //课程形式 upper线上 lower线下
    private var paramMode = "upper"
    //课程时长
    private var courseLength = -1

    //参数
    private val paramMap = HashMap<String, String?>()

    //课程分类bean
    private var cateBean: CourseCategoryBean? = null

    override fun layoutId(): Int {
        return R.layout.activity_category_data_list
    }

    override fun initView() {
        MyBarUtils.setTitle(this, true, titleView)

        // The category is read only when extras exist. Without them cateBean stays null, the title
        // is not set, and the request sends an empty type.
        if (intent.extras != null) {
            cateBean = intent.extras?.getSerializable("cate") as CourseCategoryBean
        }

        if (cateBean != null) {
            titleView.tvTitle.text = cateBean!!.name
        }

        //列表信息
        rvCateDataList.layoutManager = LinearLayoutManager(this)
        // Each row is bound from courseList[position], and tapping it opens the course detail with
        // that course's id.
        baseRecyclerAdapter =
            BaseRecyclerAdapter(
                courseList,
                R.layout.view_home_recom_course_list_2,
                object : BaseRecyclerAdapter.OnBindViewListener<CourseBean> {
                    override fun onItemViewBinding(viewHolder: RecyclerView.ViewHolder, position: Int) {
                        val linContent = viewHolder.itemView.findViewById<LinearLayout>(R.id.linContent)
                        val imgTag = viewHolder.itemView.findViewById<ImageView>(R.id.imgTag)
                        val tvName = viewHolder.itemView.findViewById<TextView>(R.id.tvName)
                        val tvMoney = viewHolder.itemView.findViewById<TextView>(R.id.tvMoney)
                        val tvSale = viewHolder.itemView.findViewById<TextView>(R.id.tvSoldNum)
                        val tvDel = viewHolder.itemView.findViewById<TextView>(R.id.tvDel)
                        val imgImg = viewHolder.itemView.findViewById<RoundedImageView>(R.id.imgImg)
                        // Rows are recycled, so the tag is hidden first. Otherwise a tag from an
                        // earlier offline row would stay visible on an online row.
                        imgTag.visibility = View.GONE

                        // Only offline rows show a tag, and only the three courseTag values below
                        // set its image.
                        if (courseList[position].courseMode == "lower") {//只有线下有标签
                            imgTag.visibility = View.VISIBLE
                            when (courseList[position].courseTag) {
                                "educationCourse" -> imgTag.setImageResource(R.mipmap.table_sjk)//升级课-->升级课标签
                                "groupCourse" -> imgTag.setImageResource(R.mipmap.table_ttk)//3轮课（拼团课）--->拼团课图标
                                "experienceCourse" -> imgTag.setImageResource(R.mipmap.table_tyk)//体验课:--->体验课标签
                            }
                        }
                        tvName.text = courseList[position].courseName
                        // Two decimals, so a price of 9.5 shows as "9.50".
                        tvMoney.text = String.format("%.2f", courseList[position].price)
                        tvSale.text = String.format("已售 %s", courseList[position].sales + courseList[position].correctSales)
                        ImageLoader.showImageUrl(this@CategoryDataListActivity, ImageUrlSplit.split(courseList[position].imgs), imgImg)
                        // The listener is replaced on every bind and captures the position at bind
                        // time.
                        linContent.setOnClickListener(object : View.OnClickListener {
                            override fun onClick(view: View?) {
                                startActivity(
                                    Intent(this@CategoryDataListActivity, CourseDetailActivity::class.java)
                                        .putExtra("id", courseList[position].id)
                                )
                            }
                        })
                    }
                })
        rvCateDataList.adapter = baseRecyclerAdapter

        //顶部分类选择
        singleNamePopup = SingleNamePopup(this, ScreenUtils.getAppScreenWidth(), ScreenUtils.getAppScreenWidth())
        // Index 0 means teacher and any other index means organ. Choosing teacher resets mode to
        // online and clears the length filter, because the mode popup only opens for organ.
        // Choosing organ keeps the current mode and length.
        singleNamePopup?.setOnItemClickListener(object : OnItemClickListener<Int> {
            override fun onClick(data: Int) {
                paramType = if (data == 0) {
                    "teacher"
                } else {
                    "organ"
                }
                tvCate1.text = cate1[data]
                if (paramType == "teacher") {//恢复到初始值
                    paramMode = "upper"
                    tvCate2.text = "线上"
                    courseLength=-1
                    tvCate3.text = "时间"//选择老师，有时间
                }
                // Every selection reloads page 1, which replaces the list.
                loadData(false)
            }
        })
        cate2Popup = SingleNamePopup(this, ScreenUtils.getAppScreenWidth(), ScreenUtils.getAppScreenWidth())
        // Index 0 means online and any other index means offline. Choosing offline also clears the
        // length filter and its label.
        cate2Popup?.setOnItemClickListener(object : OnItemClickListener<Int> {
            override fun onClick(data: Int) {
                paramMode = if (data == 0) {
                    "upper"
                } else {
                    "lower"
                }
                tvCate2.text = cate2[data]

                if(paramMode=="lower"){//选择线下
                    courseLength=-1
                    tvCate3.text = "时间"
                }
                loadData(false)
            }
        })
        singleTimePopup = SingleNamePopup(this, ScreenUtils.getAppScreenWidth(), ScreenUtils.getAppScreenWidth())
        singleTimePopup?.setOnItemClickListener(object : OnItemClickListener<Int> {
            override fun onClick(data: Int) {
                // The stored value is always at least 1, so it passes the courseLength > 0 check
                // in courseDataList. The value -1 means no length filter.
                courseLength = data+1
                tvCate3.text = cate3[data]
                loadData(false)
            }
        })

    }

    override fun initData() {
        singleNamePopup?.updateData(cate1)
        cate2Popup?.updateData(cate2)
        singleTimePopup?.updateData(cate3)


        //刷新
        refresh.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                loadData(false)
            }
        })
        refresh.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                loadData(true)
            }
        })
        loadData(false)
        titleView.btnBack.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                finish()
            }
        })

        //顶部分类
        rlPersonal.setOnClickListener(this)
        rlCate2.setOnClickListener(this)
        rlCate3.setOnClickListener(this)
    }

    // Records whether the request in flight appends or replaces. The response callback reads it.
    private var isLoad = false
    // The page number is this activity's own. A refresh resets it to 1, and load more advances it
    // before the request goes out (and takes it back if the request fails).
    private var pageNum = PageBean.defPageNum
    // For example, at page 3 load more moves to page 4, while a refresh or filter change goes back
    // to 1.
    private fun loadData(isload: Boolean) {
        if (isload) {
            pageNum++
        } else {
            pageNum = 1
        }
        isLoad = isload
        courseDataList()
    }

    /**
     * 获取课程列表
     */
    fun courseDataList() {
        // Cleared each time so that a length filter from the previous request is not carried over.
        paramMap.clear()
        //课程时长
        if(courseLength>0){
            // Sent only when a length option is chosen.
            paramMap["courseLength"] = courseLength.toString()
        }

        //地区
        paramMap["areaName"] = if(BaseApp.cityBean?.areaName != null){
            BaseApp.cityBean?.areaName
        } else {
            ""
        }
        paramMap["courseMode"] = paramMode
        paramMap["upType"] = paramType
        // Like areaName, type falls back to an empty string when no category is known, so both
        // keys are always present.
        paramMap["type"] =  if(cateBean?.id != null){
            cateBean?.id
        } else {
            ""
        }

        // pageNum was already advanced or reset by loadData before this call.
        paramMap["pageNum"] = pageNum.toString()
        paramMap["pageSize"] = PageBean.defPageSize.toString()
        HttpRequest<ResultBean<BaseBean<List<CourseBean>>>>().send(
            HttpManager.request().getCourseList(paramMap),
            object : MyObservableSubscriber<ResultBean<BaseBean<List<CourseBean>>>>(this@CategoryDataListActivity) {
                override fun onSuccess(t: ResultBean<BaseBean<List<CourseBean>>>) {
                    // Called before the success check, so the refresh or load-more spinner stops
                    // in both outcomes.
                    finishRefresh(refresh)
                    if (t.isSuccess) {
                        // A refresh or filter change clears the list, and load more appends to it.
                        if (!isLoad) {//是不加载，
                            courseList.clear()
                        }
                        // The adapter is notified even with a null body, so a cleared list is
                        // redrawn empty.
                        if (t.data != null && t.data!!.list != null) {
                            courseList.addAll(t.data!!.list!!)
                        }
                        baseRecyclerAdapter?.notifyDataSetChanged()

                        // Load more stays on unless the server total equals the rows held. With a
                        // total of 25, it turns off once the list reaches 25. A missing total
                        // leaves it on.
                        if (t.data?.total == null || t.data!!.total != courseList.size) {
                            refresh.setEnableLoadMore(true)
                        } else {
                            refresh.setEnableLoadMore(false)
                        }
                    } else {
                        // A failed load-more undoes its page step, so the next attempt asks for
                        // the same page again.
                        ToastUtils.showShort(t.msg)
                        if (isLoad) pageNum--
                    }
                }

                override fun onFailed(t: String) {
                    // The toast is skipped for an empty message. The page step is undone as on a
                    // server-side error.
                    if (!TextUtils.isEmpty(t)) ToastUtils.showShort(t)
                    if (isLoad) pageNum--
                    finishRefresh(refresh)
                }
            })
    }


    // Each header row opens its popup anchored under rlCate, with the current label passed to
    // update first. Nothing happens while the popup is already showing.
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.rlPersonal -> {
                if (null != singleNamePopup) {
                    if (!singleNamePopup?.isShowing!!) {
                        singleNamePopup?.update(tvCate1.text.toString())
                        singleNamePopup?.showPopupWindow(rlCate)
                    }
                }
            }

            R.id.rlCate2 -> {
                // Only organ courses can change mode, because teacher courses stay online.
                if(paramType=="organ"){//只有机构可选择课程形式
                    if (null != cate2Popup) {
                        if (!cate2Popup?.isShowing!!) {
                            cate2Popup?.update(tvCate2.text.toString())
                            cate2Popup?.showPopupWindow(rlCate)
                        }
                    }
                }

            }
            // The length popup opens in every state, even after an offline mode has cleared the
            // length.
            R.id.rlCate3 -> {
                if (null != singleTimePopup) {
                    if (!singleTimePopup?.isShowing!!) {
                        singleTimePopup?.update(tvCate3.text.toString())
                        singleTimePopup?.showPopupWindow(rlCate)
                    }
                }
            }
        }
    }

}
