/*
 * Shows a paged, pull-to-refresh list of courses fetched from the course-list endpoint, presented
 * in one of two row styles chosen by the "type" extra. initView reads the extras, sets the title
 * and builds a BaseRecyclerAdapter over courseList with a row binder for that type. initData wires
 * the refresh and load-more listeners and makes the first request. courseDataList builds the query
 * from type, organData, the current city and pageNum, then on success replaces or extends
 * courseList and notifies the adapter. Requests rely on type and organData having been set in
 * initView.
 */
package com.obnoria.zyeducation.activity.home

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ToastUtils
import com.makeramen.roundedimageview.RoundedImageView
import com.obnoria.zyeducation.BaseApp
import com.obnoria.zyeducation.R
import com.obnoria.zyeducation.activity.BaseActivity
import com.obnoria.zyeducation.activity.course.CourseDetailActivity
import com.obnoria.zyeducation.adapter.BaseRecyclerAdapter
import com.obnoria.zyeducation.bean.BaseBean
import com.obnoria.zyeducation.bean.CourseBean
import com.obnoria.zyeducation.bean.OrganBean
import com.obnoria.zyeducation.bean.PageBean
import com.obnoria.zyeducation.bean.ResultBean
import com.obnoria.zyeducation.custom.TitleView
import com.obnoria.zyeducation.http.HttpManager
import com.obnoria.zyeducation.http.HttpRequest
import com.obnoria.zyeducation.http.MyObservableSubscriber
import com.obnoria.zyeducation.utils.ImageLoader
import com.obnoria.zyeducation.utils.ImageUrlSplit
import com.obnoria.zyeducation.utils.MyBarUtils
import kotlinx.android.synthetic.main.activity_recommend_course.*

class RecommendCourseActivity : BaseActivity(), View.OnClickListener {
    // Screen mode from the "type" extra: 1 selects the organisation course rows, 2 adds the
    // recommended filter to requests, and any other value, including the default 0, uses the
    // recommended row style without that filter.
    private var type = 0
    // Set only when type is 1, so the organisation and "lower" mode filters in courseDataList
    // apply to type 1 alone.
    private var organData: OrganBean? = null

    override fun initView() {
        titleView.run {
            MyBarUtils.setTitle(this@RecommendCourseActivity, true, this)
        }
        intent.extras?.run {
            type = getInt("type", 0)
            if (type == 1) {
                // Reads the extras again through intent rather than the run receiver; the "data"
                // extra is cast straight to OrganBean.
                organData = intent.extras!!.getSerializable("data") as OrganBean
            }
        }

        rvRecommendList.run {
            layoutManager = LinearLayoutManager(this@RecommendCourseActivity)
        }
        when (type) {
            1 -> {
                findViewById<TitleView>(R.id.titleView).run {
                    tvTitle.text = "线下课程"
                }

                // Both binders index courseList by the adapter position, so they depend on the
                // adapter being built on this same list, which courseDataList fills in place.
                baseRecyclerAdapter = BaseRecyclerAdapter(courseList, R.layout.view_teacher_course_list, object : BaseRecyclerAdapter.OnBindViewListener<CourseBean> {
                    override fun onItemViewBinding(viewHolder: RecyclerView.ViewHolder, position: Int) {
                        val linContent = viewHolder.itemView.findViewById<LinearLayout>(R.id.linContent)
                        val imgCover = viewHolder.itemView.findViewById<RoundedImageView>(R.id.imgCover)
                        val imgTag = viewHolder.itemView.findViewById<ImageView>(R.id.imgTag)
                        val tvTitle = viewHolder.itemView.findViewById<TextView>(R.id.tvTitle)
                        val tvType = viewHolder.itemView.findViewById<TextView>(R.id.tvType)
                        val tvPrice = viewHolder.itemView.findViewById<TextView>(R.id.tvPrice)

                        // ImageUrlSplit.split turns the imgs field into the single URL the cover
                        // loader takes.
                        ImageLoader.showImageUrl(this@RecommendCourseActivity, ImageUrlSplit.split(courseList[position].imgs), imgCover)

                        // The tag badge is shown only for "lower" mode courses; a lower course
                        // whose tag matches none of the three values gets no image set here.
                        if (courseList[position].courseMode == "lower") {
                            imgTag.visibility = View.VISIBLE
                            when (courseList[position].courseTag) {
                                "experienceCourse" -> {//体验课
                                    imgTag.setImageResource(R.mipmap.table_tyk)
                                }
                                "groupCourse" -> {//团体课
                                    imgTag.setImageResource(R.mipmap.table_ttk)
                                }
                                "educationCourse" -> {//赛教课
                                    imgTag.setImageResource(R.mipmap.table_sjk)
                                }
                            }
                        } else {
                            imgTag.visibility = View.GONE
                        }
                        tvTitle.text = courseList[position].courseName
                        // Turns a comma-joined list into a bar-separated one, e.g. "Art,Music"
                        // becomes "Art | Music"; a null typeName leaves the text null.
                        tvType.text = courseList[position].typeName?.replace(",", " | ")
                        // Two decimal places in the default locale, e.g. 99.5 shows as "99.50".
                        tvPrice.text = String.format("%.2f", courseList[position].price)

                        // The click handler captures the position at bind time and sends the
                        // course id to CourseDetailActivity under "id".
                        linContent.setOnClickListener {
                            startActivity(Intent(this@RecommendCourseActivity, CourseDetailActivity::class.java)
                                    .putExtra("id", courseList[position].id))
                        }
                    }
                })

            }
            else -> {
                findViewById<TitleView>(R.id.titleView).run {
                    tvTitle.text = "推荐课程"
                }
                // Same binding as the type 1 branch except for the layout and a sold count in
                // place of the type names.
                baseRecyclerAdapter = BaseRecyclerAdapter(courseList, R.layout.view_home_recom_course_list_2, object : BaseRecyclerAdapter.OnBindViewListener<CourseBean> {
                    override fun onItemViewBinding(viewHolder: RecyclerView.ViewHolder, position: Int) {
                        val linContent = viewHolder.itemView.findViewById<LinearLayout>(R.id.linContent)
                        val imgCover = viewHolder.itemView.findViewById<RoundedImageView>(R.id.imgCover)
                        val imgTag = viewHolder.itemView.findViewById<ImageView>(R.id.imgTag)
                        val tvTitle = viewHolder.itemView.findViewById<TextView>(R.id.tvTitle)
                        val tvPrice = viewHolder.itemView.findViewById<TextView>(R.id.tvPrice)
                        val tvSoldNum = viewHolder.itemView.findViewById<TextView>(R.id.tvSoldNum)

                        ImageLoader.showImageUrl(this@RecommendCourseActivity, ImageUrlSplit.split(courseList[position].imgs), imgCover)

                        if (courseList[position].courseMode == "lower") {
                            imgTag.visibility = View.VISIBLE
                            when (courseList[position].courseTag) {
                                "experienceCourse" -> {//体验课
                                    imgTag.setImageResource(R.mipmap.table_tyk)
                                }
                                "groupCourse" -> {//团体课
                                    imgTag.setImageResource(R.mipmap.table_ttk)
                                }
                                "educationCourse" -> {//赛教课
                                    imgTag.setImageResource(R.mipmap.table_sjk)
                                }
                            }
                        } else {
                            imgTag.visibility = View.GONE
                        }
                        tvTitle.text = courseList[position].courseName
                        // Displays the value of sales + correctSales, not sales alone.
                        tvSoldNum.text = String.format("已售 %s", courseList[position].sales + courseList[position].correctSales)
                        tvPrice.text = String.format("%.2f", courseList[position].price)

                        linContent.setOnClickListener {
                            startActivity(Intent(this@RecommendCourseActivity, CourseDetailActivity::class.java)
                                    .putExtra("id", courseList[position].id))
                        }
                    }
                })
            }
        }

        // One adapter is assigned per screen; later requests only change courseList and call
        // notifyDataSetChanged.
        rvRecommendList.adapter = baseRecyclerAdapter
    }

    // Refresh resets to the first page and load-more appends the next one, both through
    // courseDataList; the initial call behaves like a refresh.
    override fun initData() {

        refresh.setOnRefreshListener {
            courseDataList(false)
        }

        refresh.setOnLoadMoreListener {
            courseDataList(true)
        }

        courseDataList(false)

        titleView.btnBack.setOnClickListener { finish() }
    }

    // Shared by the adapter and the request callbacks, so it must only be cleared or extended
    // where notifyDataSetChanged follows.
    val courseList = ArrayList<CourseBean>()
    // Reused for each request and cleared first, so filters such as organUserId never carry over
    // from an earlier call.
    private var courseMap: HashMap<String, String> = HashMap()
    var baseRecyclerAdapter: BaseRecyclerAdapter<CourseBean>? = null
    private var pageNum = PageBean.defPageNum
    // isLoad is true for load-more and false for the first load and pull-to-refresh.
    private fun courseDataList(isLoad: Boolean) {
        courseMap.clear()
        // The page number is this screen's own. Pull-to-refresh resets it to 1 and load-more
        // advances it by one before the request is built, taking it back if the request fails.
        if (isLoad) pageNum += 1 else pageNum = 1

        val cityBean = BaseApp.cityBean
        // The area filter comes from the app-wide city, sent as an empty string when no city is
        // set.
        courseMap["areaName"] = cityBean?.areaName ?: ""
        organData?.run {//线下
            courseMap["organUserId"] = userId ?: ""
            courseMap["courseMode"] = "lower"
        }

        if (type == 2) {//推荐课程
            courseMap["isRecommend"] = "1"
        }
        courseMap["pageNum"] = pageNum.toString()
        courseMap["pageSize"] = PageBean.defPageSize.toString()

        // The response wraps a page object whose list holds this page's courses and whose total
        // holds the count across all pages.
        val request = HttpRequest<ResultBean<BaseBean<List<CourseBean>>>>()
        request.send(HttpManager.request().getCourseList(courseMap), object : MyObservableSubscriber<ResultBean<BaseBean<List<CourseBean>>>>(this@RecommendCourseActivity) {
            override fun onSuccess(t: ResultBean<BaseBean<List<CourseBean>>>) {
                if (t.isSuccess) {
                    // On refresh the old rows are cleared only once a successful response arrives,
                    // so they stay visible while the request runs.
                    if (!isLoad) {
                        courseList.clear()
                    }
                    t.data?.list?.run {
                        courseList.addAll(this)
                    }
                    baseRecyclerAdapter?.notifyDataSetChanged()
                    val total = t.data?.total
                    // Load-more stays on until the list size equals the server total, e.g. total
                    // 25 with 20 loaded keeps it on and 25 of 25 turns it off; a missing total
                    // keeps it on.
                    if (total == null || total != courseList.size) refresh.setEnableLoadMore(true) else refresh.setEnableLoadMore(false)
                } else {
                    ToastUtils.showShort(t.msg)
                    // A rejected load-more gives back the page number it advanced, so the next
                    // attempt asks for the same page again.
                    if (isLoad) pageNum--
                }
                // Ends the refresh or load-more animation on both success and rejection.
                finishRefresh(refresh)
            }

            // Transport-level failure: the message is shown, the animation is stopped and a
            // load-more page advance is undone as in the rejected case.
            override fun onFailed(t: String) {
                ToastUtils.showShort(t)
                finishRefresh(refresh)
                if (isLoad) pageNum--
            }
        })
    }

    // BaseActivity inflates this layout, which supplies titleView, rvRecommendList and refresh.
    override fun layoutId() = R.layout.activity_recommend_course

    override fun onClick(v: View) {

    }

}
