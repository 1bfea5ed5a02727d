/*
 * Binds the rows of OrganizationDetailActivity's lists: comments, online courses, offline courses
 * and the day picker. It also handles the responses for pages of the online course list. Each bind
 * listener reads the item at the bound position straight from the activity's public list, so each
 * list has to stay in step with its adapter. Tapping a day writes selectWeekIndex and calls
 * courseDataList. CourseListSubscriber then fills courseList, steps pageNum back after a failed
 * load-more, switches load-more on or off, and stops the refresh.
 */
package com.obnoria.zyeducation.activity.organ

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.blankj.utilcode.util.ToastUtils
import com.makeramen.roundedimageview.RoundedImageView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.shuyu.gsyvideoplayer.listener.GSYVideoProgressListener
import com.obnoria.zyeducation.R
import com.obnoria.zyeducation.activity.PicPreviewActivity
import com.obnoria.zyeducation.activity.course.CourseDetailActivity
import com.obnoria.zyeducation.adapter.BaseRecyclerAdapter
import com.obnoria.zyeducation.adapter.ImageListAdapter
import com.obnoria.zyeducation.bean.BaseBean
import com.obnoria.zyeducation.bean.CourseBean
import com.obnoria.zyeducation.bean.EvaluateBean
import com.obnoria.zyeducation.bean.ResultBean
import com.obnoria.zyeducation.callback.OnItemClickListener
import com.obnoria.zyeducation.http.MyObservableSubscriber
import com.obnoria.zyeducation.utils.DateUtils
import com.obnoria.zyeducation.utils.ImageLoader
import com.obnoria.zyeducation.utils.ImageUrlSplit
import com.obnoria.zyeducation.utils.WeekUtils
import java.io.Serializable
import java.util.Calendar

/*
 * Listeners and the course-list subscriber of OrganizationDetailActivity. They work on the
 * activity's public lists and adapters, the same way TeacherDetailActivity does inline.
 */

/**
 * One comment: head, nickname, score halved into the rating bar, date, text and an image grid
 * whose pictures open the preview.
 */
class EvaluateBindListener(val act: OrganizationDetailActivity) : BaseRecyclerAdapter.OnBindViewListener<EvaluateBean> {
    override fun onItemViewBinding(viewHolder: RecyclerView.ViewHolder, position: Int) {
        val evaluate = act.evaluateList[position]
        val imgHead = viewHolder.itemView.findViewById<RoundedImageView>(R.id.imgHead)
        val tvNickname = viewHolder.itemView.findViewById<TextView>(R.id.tvNickname)
        val tvTime = viewHolder.itemView.findViewById<TextView>(R.id.tvTime)
        val tvContent = viewHolder.itemView.findViewById<TextView>(R.id.tvEvaluateContent)
        val ratingBar = viewHolder.itemView.findViewById<RatingBar>(R.id.ratingBar2)
        val rvImgs = viewHolder.itemView.findViewById<RecyclerView>(R.id.rvEvluateImgs)
        // A new layout manager and a new image adapter are set on every bind, so a recycled row
        // never shows the previous comment's pictures.
        rvImgs.layoutManager = GridLayoutManager(act, 3)

        val imgList = ArrayList<String>()
        imgList.addAll(ImageUrlSplit.splitToList(evaluate.imgs))
        val imgAdapter = ImageListAdapter(act, imgList, act.imgWidth)
        rvImgs.adapter = imgAdapter
        rvImgs.isFocusable = false
        imgAdapter.setOnItemClickListener(object : OnItemClickListener<Int> {
            override fun onClick(data: Int?) {
                // The preview gets the whole imgs string and the tapped index from the grid.
                act.startActivity(Intent(act, PicPreviewActivity::class.java).putExtra("path", evaluate.imgs).putExtra("index", data as Serializable?))
            }
        })

        ImageLoader.showImageUrl(act, evaluate.headImg, imgHead)
        tvNickname.text = evaluate.nickname
        val score = evaluate.score
        // The score is halved, so a score of 8 gives 4 stars. A null, zero or negative score gives
        // 0.
        ratingBar.rating = if (score != null && score > 0) score / 2 else 0f
        // createTime is first parsed by DateUtils.toTime and then formatted as year-month-day.
        tvTime.text = DateUtils.toYMD(DateUtils.toTime(evaluate.createTime))
        tvContent.text = evaluate.content
    }
}

/** Online courses of the selected day (act.courseList). */
class CourseBindListener(val act: OrganizationDetailActivity) : BaseRecyclerAdapter.OnBindViewListener<CourseBean> {
    override fun onItemViewBinding(viewHolder: RecyclerView.ViewHolder, position: Int) {
        // The online list reads courseList, which CourseListSubscriber replaces or extends.
        bindCourse(act, viewHolder, act.courseList[position])
    }
}

/** Offline courses (act.courseUnderList). */
class CourseUnderBindListener(val act: OrganizationDetailActivity) : BaseRecyclerAdapter.OnBindViewListener<CourseBean> {
    override fun onItemViewBinding(viewHolder: RecyclerView.ViewHolder, position: Int) {
        // The offline list reads courseUnderList, which is filled elsewhere in the activity.
        bindCourse(act, viewHolder, act.courseUnderList[position])
    }
}

// A view_teacher_course_list row: cover, tag for offline courses, name, types, price; a tap opens
// the course.
private fun bindCourse(act: Activity, viewHolder: RecyclerView.ViewHolder, course: CourseBean) {
    val linContent = viewHolder.itemView.findViewById<LinearLayout>(R.id.linContent)
    val imgCover = viewHolder.itemView.findViewById<RoundedImageView>(R.id.imgCover)
    val imgTag = viewHolder.itemView.findViewById<ImageView>(R.id.imgTag)
    val tvCourseName = viewHolder.itemView.findViewById<TextView>(R.id.tvTitle)
    val tvCourseType = viewHolder.itemView.findViewById<TextView>(R.id.tvType)
    val tvPrice = viewHolder.itemView.findViewById<TextView>(R.id.tvPrice)

    // The cover shows whatever single path ImageUrlSplit.split returns from imgs.
    ImageLoader.showImageUrl(act, ImageUrlSplit.split(course.imgs), imgCover)
    // Only offline courses show the tag image, and the courseTag value chooses which picture it
    // shows.
    if (course.courseMode == "lower") {
        imgTag.visibility = View.VISIBLE
        when (course.courseTag) {
            "educationCourse" -> imgTag.setImageResource(R.mipmap.table_sjk)
            "groupCourse" -> imgTag.setImageResource(R.mipmap.table_ttk)
            "experienceCourse" -> imgTag.setImageResource(R.mipmap.table_tyk)
        }
    } else {
        imgTag.visibility = View.GONE
    }
    tvCourseName.text = course.courseName
    // Type names are shown with " | " between them, so "a,b" becomes "a | b".
    tvCourseType.text = course.typeName?.replace(",", " | ")
    // For example, a price of 12.5 shows as "12.50", without a currency sign.
    tvPrice.text = String.format("%.2f", course.price)
    linContent.setOnClickListener {
        act.startActivity(Intent(act, CourseDetailActivity::class.java).putExtra("id", course.id))
    }
}

/** The seven days from today; picking one reloads that day's courses from page 1. */
class WeekBindListener(val act: OrganizationDetailActivity) : BaseRecyclerAdapter.OnBindViewListener<Calendar> {
    override fun onItemViewBinding(viewHolder: RecyclerView.ViewHolder, position: Int) {
        val tvWeek = viewHolder.itemView.findViewById<TextView>(R.id.tvWeek)
        val tvMonthDay = viewHolder.itemView.findViewById<TextView>(R.id.tvMonthDay)
        val linWeek = viewHolder.itemView.findViewById<LinearLayout>(R.id.linWeek)
        tvMonthDay.text = DateUtils.toYearMonth(act.weekList[position].time.time)
        // Positions 0 and 1 are labelled today and tomorrow. Later days pass Calendar's
        // DAY_OF_WEEK minus one, so Sunday (1) gives 0 and Wednesday (4) gives 3.
        tvWeek.text = when (position) {
            0 -> "今天"
            1 -> "明天"
            else -> WeekUtils.toWeek(act.weekList[position].get(Calendar.DAY_OF_WEEK) - 1)
        }
        // The selected day gets white text on the red rounded background. The other days get grey
        // text on a transparent background.
        if (act.selectWeekIndex == position) {
            tvWeek.setTextColor(Color.parseColor("#ffffff"))
            tvMonthDay.setTextColor(Color.parseColor("#ffffff"))
            linWeek.setBackgroundResource(R.drawable.bg_arc_3_red)
        } else {
            tvWeek.setTextColor(Color.parseColor("#333333"))
            tvMonthDay.setTextColor(Color.parseColor("#999999"))
            linWeek.setBackgroundColor(Color.parseColor("#00000000"))
        }
        linWeek.setOnClickListener {
            act.selectWeekIndex = position
            // All rows are redrawn so that the previous day loses its highlight.
            act.weekAdapter?.notifyDataSetChanged()
            // Passing false makes this a fresh load, so the subscriber replaces courseList instead
            // of adding to it.
            act.courseDataList(act.selectWeekIndex, false)
        }
    }
}

/** The cover banner needs no page callbacks. */
class CoverPageChangeListener : ViewPager.OnPageChangeListener {
    override fun onPageScrollStateChanged(state: Int) {
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    override fun onPageSelected(position: Int) {
    }
}

/** Playback progress is not used. */
object VideoProgressListener : GSYVideoProgressListener {
    override fun onProgress(progress: Int, secProgress: Int, currentPosition: Int, duration: Int) {
    }
}

/**
 * Fills act.courseList with a page of courses: a fresh load replaces the list, load-more appends;
 * load-more stays on until the list holds the server's total. The refresh spinner always stops.
 */
class CourseListSubscriber(val act: OrganizationDetailActivity, val isLoad: Boolean, activity: Activity) :
    MyObservableSubscriber<ResultBean<BaseBean<List<CourseBean>>>>(activity) {
    override fun onSuccess(t: ResultBean<BaseBean<List<CourseBean>>>) {
        // The refresh layout is looked up from the activity on each callback.
        val refresh = act.findViewById<SmartRefreshLayout>(R.id.refresh)
        if (t.isSuccess) {
            // A fresh load clears the list first, so results from the previously selected day do
            // not stay on screen.
            if (!isLoad) {
                act.courseList.clear()
            }
            t.data?.list?.let { act.courseList.addAll(it) }
            act.courseAdapter?.notifyDataSetChanged()
            // Load-more stays on while the total is unknown or differs from the list size. With a
            // total of 25, it stays on at 20 rows and turns off at 25.
            refresh.setEnableLoadMore(t.data?.total == null || t.data?.total != act.courseList.size)
        } else {
            ToastUtils.showShort(t.msg)
            // After a failed load-more, pageNum is stepped back by one. A failed fresh load leaves
            // pageNum as it is.
            if (isLoad) act.pageNum--
        }
        // This runs whether or not the response succeeded, so the spinner never keeps turning.
        act.finishRefresh(refresh)
    }

    override fun onFailed(msg: String?) {
        // A network failure steps pageNum back the same way a rejected load-more does.
        if (isLoad) act.pageNum--
        if (!TextUtils.isEmpty(msg)) {
            ToastUtils.showShort(msg)
        }
        act.finishRefresh(act.findViewById<SmartRefreshLayout>(R.id.refresh))
    }
}
