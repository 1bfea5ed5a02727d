/*
 * Shows a list of course categories loaded from the server and lets each row open
 * CourseManagerListActivity for that category. typeList is shared by the adapter and the network
 * callback: categoryList appends the server's entries to it and then tells the adapter to redraw.
 * The category reaches the next screen as a serializable extra under the key "cateData". The title
 * bar's back button closes the screen, and its right image opens a PopupPublishCourse that is half
 * the screen's height.
 */
package com.obnoria.zyeducation.activity.organ

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.ToastUtils
import com.obnoria.zyeducation.R
import com.obnoria.zyeducation.activity.BaseActivity
import com.obnoria.zyeducation.adapter.BaseRecyclerAdapter
import com.obnoria.zyeducation.bean.CourseCategoryBean
import com.obnoria.zyeducation.bean.ResultBean
import com.obnoria.zyeducation.http.HttpManager
import com.obnoria.zyeducation.http.HttpRequest
import com.obnoria.zyeducation.http.MyObservableSubscriber
import com.obnoria.zyeducation.popup.PopupPublishCourse
import com.obnoria.zyeducation.utils.MyBarUtils
import kotlinx.android.synthetic.main.activity_course_manager.*

class CourseManagerActivity : BaseActivity(), View.OnClickListener {

    private var typeAdapter: BaseRecyclerAdapter<CourseCategoryBean>? = null
    // This is the list handed to the adapter, so rows show whatever it holds once
    // notifyDataSetChanged is called. Entries are only ever appended, never cleared.
    val typeList = ArrayList<CourseCategoryBean>()

    // This is null until initView creates it. Until then, taps on the right image do nothing.
    private var popupPublishCourse: PopupPublishCourse? = null

    override fun layoutId(): Int {
        return R.layout.activity_course_manager
    }

    override fun onClick(v: View?) {

        when (v?.id) {
            R.id.btnBack -> {
                finish()
            }
            R.id.btnRightImg -> {
                popupPublishCourse?.apply {
                    // The isShowing check stops a second tap from showing the popup again while it
                    // is already open.
                    if (!isShowing) {
                        showPopupWindow()
                    }
                }
            }
        }
    }

    override fun initView() {
        MyBarUtils.setTitle(this, true, titleView)

        rvCourseType.layoutManager = LinearLayoutManager(this)
        typeAdapter = BaseRecyclerAdapter(
            typeList,
            R.layout.view_organ_man_function_list,
            object : BaseRecyclerAdapter.OnBindViewListener<CourseCategoryBean> {
                override fun onItemViewBinding(
                    viewHolder: RecyclerView.ViewHolder,
                    position: Int
                ) {
                    // Both views are looked up on every bind, because the base adapter hands over
                    // only the holder and the position.
                    val item = viewHolder.itemView.findViewById<RelativeLayout>(R.id.rlItem)
                    val tvTitle = viewHolder.itemView.findViewById<TextView>(R.id.tvTitle)
                    tvTitle.apply {
                        setTextColor(Color.parseColor("#999999"))
                        text = typeList[position].name
                    }
                    // The click reads typeList[position] when the row is tapped, using the
                    // position captured at bind time.
                    item.setOnClickListener {
                        val bundle = Bundle()
                        // CourseManagerListActivity reads this key back and casts it to
                        // CourseCategoryBean.
                        bundle.putSerializable("cateData", typeList[position])
                        startActivity(
                            Intent(this@CourseManagerActivity, CourseManagerListActivity::class.java)
                                .putExtras(bundle)
                        )
                    }
                }
            }
        )
        rvCourseType.adapter = typeAdapter

        // The popup is full width and half the screen's height; on a 1080×1920 screen it is
        // 1080×960.
        popupPublishCourse = PopupPublishCourse(this, ScreenUtils.getAppScreenWidth(), (ScreenUtils.getAppScreenHeight() * 0.5).toInt())
    }

    override fun initData() {
        categoryList()
        titleView.btnBack.setOnClickListener(this)
        titleView.btnRightImg.setOnClickListener(this)
    }

    private fun categoryList() {
        HttpRequest<ResultBean<List<CourseCategoryBean>>>().send(HttpManager.request().getCourseCategoryList(),
            object : MyObservableSubscriber<ResultBean<List<CourseCategoryBean>>>(this) {
                override fun onSuccess(t: ResultBean<List<CourseCategoryBean>>) {
                    if (t.isSuccess) {
                        // If the request succeeds but data is null, nothing is added and the list
                        // stays as it was.
                        t.data?.apply {
                            typeList.addAll(this)
                            typeAdapter?.notifyDataSetChanged()
                        }
                    } else {
                        // A server-side failure and a transport failure (onFailed) are both shown
                        // only as a short toast, with no retry.
                        ToastUtils.showShort(t.msg)
                    }
                }

                override fun onFailed(t: String?) {
                    ToastUtils.showShort(t)
                }
            })
    }
}
