/*
 * Shows the signed-in user's collected teachers as a paged, pull-to-refresh list and lets each row
 * be removed from the collection. `teacherList` is the one list the adapter binds from.
 * `teacherDataList` fills it page by page from `getCollectList("teacher", …)`, and `collect` takes
 * rows out of it. Every change is followed by `notifyDataSetChanged`. `pageNum` is shared between
 * refresh and load-more, and `initData` must run after `initView` so the adapter exists when the
 * first page arrives.
 */
package com.obnoria.zyeducation.fragment.personal

import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ToastUtils
import com.obnoria.zyeducation.R
import com.obnoria.zyeducation.activity.teacher.TeacherDetailActivity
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
import com.obnoria.zyeducation.utils.TagUtils
import kotlinx.android.synthetic.main.fragment_collect_teacher.*
import kotlinx.android.synthetic.main.view_collect_teacher_list.view.*

class CollectTeacherFragment : BaseFragment() {
    // Key that `newInstance` writes and `onCreate` reads back, so both sides must use this same
    // string.
    private val ARG_PARAM1 = "param1"

    private var param1: String? = null

    var teacherAdapter: BaseRecyclerAdapter<TeacherBean>? = null
    // Changed in place (cleared, appended, filtered) and never reassigned here, with the adapter
    // notified after each change.
    var teacherList = ArrayList<TeacherBean>()

    override fun layoutId(): Int = R.layout.fragment_collect_teacher

    override fun initView() {
        rvTeacher.run {
            layoutManager = LinearLayoutManager(activity)
            teacherAdapter = BaseRecyclerAdapter(
                teacherList, R.layout.view_collect_teacher_list,
                object : BaseRecyclerAdapter.OnBindViewListener<TeacherBean> {
                    // Every value is read from `teacherList[position]`, and the click listeners
                    // keep the `position` they were bound with.
                    override fun onItemViewBinding(viewHolder: RecyclerView.ViewHolder, position: Int) {
                        val ivTeacher = viewHolder.itemView.iv_teacher
                        val llTeacher = viewHolder.itemView.ll_teacher

                        val tvTeacherName = viewHolder.itemView.tv_teacher_name
                        val tvTeacherType = viewHolder.itemView.tv_teacher_type
                        val tvCollect = viewHolder.itemView.tv_collect

                        val ivSex = viewHolder.itemView.iv_sex
                        val rbLevel = viewHolder.itemView.rb_level

                        val llTeacherTag = viewHolder.itemView.ll_teacher_tag

                        // `activity!!` needs the fragment attached to an activity whenever a row
                        // is bound.
                        activity!!.let {
                            ImageLoader.showImageUrl(
                                it,
                                teacherList[position].headImg,
                                ivTeacher
                            )
                            TagUtils.showTag(it, teacherList[position].qualificationsName, llTeacherTag)

                            // Turns a comma list into a separated label, e.g. "Math,Physics"
                            // becomes "Math | Physics"; a null `teachingType` leaves the text
                            // null.
                            val teacherType = teacherList[position].teachingType?.replace(",", " | ")
                            tvTeacherType.text = teacherType

                            tvTeacherName.text = teacherList[position].nickname
                            // A null `sex` hides the icon, 1 shows the boy icon and 0 the girl
                            // icon.
                            when {
                                teacherList[position].sex != null -> {
                                    ivSex.visibility = View.VISIBLE
                                    if (teacherList[position].sex == 1) {
                                        ivSex.setImageResource(R.mipmap.icon_boy)
                                    } else if (teacherList[position].sex == 0) {
                                        ivSex.setImageResource(R.mipmap.icon_girl)
                                    }
                                }
                                else -> {
                                    ivSex.visibility = View.GONE
                                }
                            }

                            when {
                                // `avgScore` wins over `score`, and either is halved for the bar,
                                // e.g. an `avgScore` of 7 gives 3.5 stars; if both are zero or
                                // below, the bar is empty.
                                teacherList[position].avgScore > 0 -> {
                                    rbLevel.rating = teacherList[position].avgScore / 2
                                }
                                teacherList[position].score > 0 -> {
                                    rbLevel.rating = teacherList[position].score / 2
                                }
                                else -> {
                                    rbLevel.rating = 0f
                                }
                            }
                        }

                        //收藏
                        tvCollect.setOnClickListener {
                            // A null `coverFollowId` is sent as an empty string.
                            collect(teacherList[position].coverFollowId ?: "", position)
                        }

                        //点击跳转
                        llTeacher.setOnClickListener {
                            // The detail screen gets the same `coverFollowId` under the "id"
                            // extra.
                            startActivity(Intent(activity, TeacherDetailActivity::class.java)
                                .putExtra("id", teacherList[position].coverFollowId))
                        }
                    }
                }
            )
            adapter = teacherAdapter
        }
    }

    override fun initData() {
        //下拉刷新
        refresh.setOnRefreshListener {
            teacherDataList(false)
        }

        //加载更多
        refresh.setOnLoadMoreListener {
            teacherDataList(true)
        }
        // Loads the first page once the refresh listeners are set.
        teacherDataList(false)
    }

    override fun onResume() {
        super.onResume()
        // Reloads from page 1 on every resume, so returning from the detail screen shows the
        // current collection.
        teacherDataList(false)
    }

    /**
     * 收藏的老师列表
     */
    private var pageNum = PageBean.defPageNum
    fun teacherDataList(isLoad: Boolean) {
        if (isLoad) {
            // Load-more advances the page number before the request is sent, and a failed request
            // takes it back. The counter is this list's own.
            pageNum++
        } else {
            // A refresh always restarts at page 1 and discards any pages loaded before.
            pageNum = 1
        }

        HttpRequest().send(
            HttpManager.request().getCollectList("teacher", pageNum.toString(), PageBean.defPageSize.toString())
            , object : MyObservableSubscriber<ResultBean<BaseBean<List<TeacherBean>>>>() {
                override fun onSuccess(t: ResultBean<BaseBean<List<TeacherBean>>>) {
                    // Stops the refresh or load-more spinner before the result is checked, so it
                    // ends on both success and server error.
                    finishRefresh(refresh)
                    if (t.isSuccess) {
                        // A refresh replaces the list, while load-more appends the new page after
                        // the rows already shown.
                        if (!isLoad) {
                            teacherList.clear()
                        }
                        t.data?.list?.let { teacherList.addAll(it) }
                        teacherAdapter?.notifyDataSetChanged()
                        // Load-more turns off once the list holds `total` rows. For example, with
                        // a total of 23 and pages of 10, the third page brings the list to 23 and
                        // disables it. A null `data` leaves it enabled.
                        if (t.data?.total == teacherList.size) {
                            refresh.setEnableLoadMore(false)
                        } else {
                            refresh.setEnableLoadMore(true)
                        }
                    } else {
                        ToastUtils.showShort(t.msg)
                        // Undoes the page step taken for load-more, so the next attempt asks for
                        // the same page.
                        if (isLoad) pageNum--
                    }
                }

                // Network or parse failures land here instead of `onSuccess`, and they undo the
                // page step in the same way.
                override fun onFailed(t: String) {
                    ToastUtils.showShort(t)
                    if (isLoad) pageNum--
                    finishRefresh(refresh)
                }
            })
    }

    /**
     * 收藏
     */
    fun collect(teacherSource: String, position: Int) {
        // `teacherSource` is the row's `coverFollowId`, and the same value is used below to find
        // which rows to drop.
        HttpRequest().send(HttpManager.request().collect(teacherSource),
            object : MyObservableSubscriber<ResultBean<String>>(activity) {
                override fun onSuccess(t: ResultBean<String>) {
                    if (t.isSuccess) {
                        // A successful call means the teacher is no longer collected, so the row
                        // tapped is removed wherever earlier removals or a reload have moved it.
                        teacherList.removeAll { it.coverFollowId == teacherSource }
                        teacherAdapter?.notifyDataSetChanged()
                    } else {
                        ToastUtils.showShort(t.msg)
                    }
                }

                override fun onFailed(t: String) {
                    ToastUtils.showShort(t)
                }
            })
    }

    // With no arguments, `param1` stays null.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
        }
    }

    companion object {
        /**
         * Lets Java callers use `CollectTeacherFragment.newInstance(…)` without going through
         * `Companion`.
         */
        @JvmStatic
        fun newInstance(param1: String) =
            CollectTeacherFragment().apply {
                // The arguments bundle is set on the new fragment before it is attached, and
                // `onCreate` reads it back.
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                }
            }
    }
}
