/*
 * Shows an organization's teachers in a swipe-to-reveal list, loads them page by page from the
 * server, and lets the user open a teacher's detail, set a commission or delete a teacher.
 * initView binds the adapter to the shared teacherList, and initData wires pull-to-refresh and
 * load-more before starting the first load. teacherDataList is the only method that fills
 * teacherList, after which it notifies the adapter. The commission screen is started with request
 * code 1, and a RESULT_OK return reloads from page 1. A delete only sends the request and shows a
 * toast; this screen does not reload the list afterwards.
 */
package com.obnoria.zyeducation.activity.organ

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ToastUtils
import com.makeramen.roundedimageview.RoundedImageView
import com.mcxtzhang.swipemenulib.SwipeMenuLayout
import com.obnoria.zyeducation.BaseApp
import com.obnoria.zyeducation.R
import com.obnoria.zyeducation.activity.BaseActivity
import com.obnoria.zyeducation.activity.teacher.TeacherDetailActivity
import com.obnoria.zyeducation.adapter.BaseRecyclerAdapter
import com.obnoria.zyeducation.bean.BaseBean
import com.obnoria.zyeducation.bean.PageBean
import com.obnoria.zyeducation.bean.ResultBean
import com.obnoria.zyeducation.bean.TeacherBean
import com.obnoria.zyeducation.callback.OnCallback
import com.obnoria.zyeducation.custom.CusDialog
import com.obnoria.zyeducation.http.HttpManager
import com.obnoria.zyeducation.http.HttpRequest
import com.obnoria.zyeducation.http.MyObservableSubscriber
import com.obnoria.zyeducation.utils.ImageLoader
import com.obnoria.zyeducation.utils.MyBarUtils
import com.obnoria.zyeducation.utils.TagUtils
import kotlinx.android.synthetic.main.activity_teacher_manager.*

class TeacherManagerActivity : BaseActivity(), View.OnClickListener {


    // Backs the adapter, so every row reads its teacher from here by position; teacherDataList
    // clears it on refresh and appends to it on load-more.
    var teacherList = arrayListOf<TeacherBean>()
    var teacherAdapter: BaseRecyclerAdapter<TeacherBean>? = null
    // Reused across requests; each call to teacherDataList overwrites all four keys before
    // sending.
    private val paramMap = HashMap<String, String>()

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btnBack -> finish()
            R.id.btnRightImg -> startActivity(Intent(this, InviteTeacherActivity::class.java))
        }
    }

    override fun initView() {
        MyBarUtils.setTitle(this, true, titleView)
        rvTeacherList.layoutManager = LinearLayoutManager(this)
        // Each bound row looks up its views, fills them from teacherList[position] and attaches
        // click listeners that capture that position.
        teacherAdapter = BaseRecyclerAdapter(teacherList, R.layout.view_teacher_manager_list, object : BaseRecyclerAdapter.OnBindViewListener<TeacherBean> {
            override fun onItemViewBinding(holder: RecyclerView.ViewHolder, position: Int) {
                val swipeMenuLayout = holder.itemView.findViewById<SwipeMenuLayout>(R.id.swipeMenu)
                val tvPersonal = holder.itemView.findViewById<LinearLayout>(R.id.tvPersonal)
                val tvSetCommission = holder.itemView.findViewById<TextView>(R.id.tvSetCommission)
                val tvDel = holder.itemView.findViewById<TextView>(R.id.tvDel)
                val tvTeachName = holder.itemView.findViewById<TextView>(R.id.tvName)
                val tvAlert = holder.itemView.findViewById<TextView>(R.id.tvAlert)
                val tvSubject = holder.itemView.findViewById<TextView>(R.id.tvType)
                val imgSex = holder.itemView.findViewById<ImageView>(R.id.imgSex)
                val rdingTeacher = holder.itemView.findViewById<RatingBar>(R.id.ratingBar)
                val llGroupTag = holder.itemView.findViewById<LinearLayout>(R.id.linTag)
                val imgRoudTeacher = holder.itemView.findViewById<RoundedImageView>(R.id.imgRoudTeacher)

                tvAlert.text ="<<左滑设置"
                ImageLoader.showImageUrl(this@TeacherManagerActivity, teacherList[position].headImg, imgRoudTeacher)
                val qualificationsName = teacherList[position].qualificationsName
                TagUtils.showTag(this@TeacherManagerActivity, qualificationsName, llGroupTag)
                val teachingType = teacherList[position].teachingType
                tvSubject.text = teachingType?.replace(",", " | ")
                // A positive score wins, then a positive avgScore, otherwise zero, and the value
                // is halved: a score of 9 shows as 4.5, and a score of 0 with an avgScore of 7
                // shows as 3.5.
                if (teacherList[position].score > 0) {
                    rdingTeacher.rating = (teacherList[position].score / 2)
                } else {
                    if (teacherList[position].avgScore > 0) {
                        rdingTeacher.rating = (teacherList[position].avgScore / 2)
                    } else {
                        rdingTeacher.rating = 0F
                    }
                }
                tvTeachName.text = teacherList[position].nickname

                // A null sex hides the icon entirely.
                if (teacherList[position].sex != null) {
                    imgSex.visibility = View.VISIBLE
                    //1：男 0：女
                    if (teacherList[position].sex == 1) {
                        imgSex.setImageResource(R.mipmap.icon_boy)
                    } else if (teacherList[position].sex == 0) {
                        imgSex.setImageResource(R.mipmap.icon_girl)
                    }
                } else {
                    imgSex.visibility = View.GONE
                }

                // The listener reads teacherList at click time using the position captured at bind
                // time.
                tvSetCommission.setOnClickListener {
                    val bundle = Bundle()
                    bundle.putSerializable("data", teacherList[position])
                    // Request code 1 is the one onActivityResult checks to trigger a reload.
                    startActivityForResult(Intent(this@TeacherManagerActivity, CommissionSettingActivity::class.java)
                            .putExtras(bundle), 1)
                }

                tvDel.setOnClickListener {
                    CusDialog.showAlert(this@TeacherManagerActivity, "确认要删除吗？", false, false, object : OnCallback<Int> {
                        override fun callback(t: Int?) {
                            // Only a callback value of 1 starts the deletion. A null userId is
                            // sent as an empty string.
                            if (t != null && t == 1) {
                                organManageTeacher(teacherList[position].userId ?: "")
                            }
                        }

                    })
                }

                tvPersonal.setOnClickListener {
                    startActivity(Intent(this@TeacherManagerActivity, TeacherDetailActivity::class.java).putExtra("id", teacherList[position].userId))
                }
            }
        })
        rvTeacherList.adapter = teacherAdapter
    }

    override fun initData() {
        // Pull-to-refresh restarts from page 1 and replaces the list.
        refresh.setOnRefreshListener {
            teacherDataList(false)
        }
        // Load-more requests the next page and appends it.
        refresh.setOnLoadMoreListener {
            teacherDataList(true)
        }
        // The first load runs as a refresh.
        teacherDataList(false)
        titleView.btnBack.setOnClickListener(this)
        titleView.btnRightImg.setOnClickListener(this)
    }

    // Holds the page counter across requests. A refresh sets it to 1 rather than back to this
    // default.
    private var pageNum = PageBean.defPageNum
    private fun teacherDataList(isLoad: Boolean) {
        if (isLoad) {
            // Refresh restarts at page 1. Load-more advances this screen's page counter before the
            // request is sent, and a failed request moves it back.
            pageNum++
        } else {
            pageNum = 1
        }
        // The area comes from the app-wide city selection and falls back to an empty string when
        // none is set. The type value is always the same constant.
        paramMap["areaName"] = BaseApp.cityBean?.areaName ?: ""
        paramMap["type"] = "already"
        paramMap["pageNum"] = pageNum.toString()
        paramMap["pageSize"] = PageBean.defPageSize.toString()

        HttpRequest().send(HttpManager.request().getOrganManTeacherList(paramMap), object : MyObservableSubscriber<ResultBean<BaseBean<List<TeacherBean>>>>(this) {
            override fun onSuccess(t: ResultBean<BaseBean<List<TeacherBean>>>) {
                // The refresh indicator is stopped before the result is checked, so it stops
                // whether or not the server reports success.
                finishRefresh(refresh)
                if (t.isSuccess) {
                    // On refresh the old rows are dropped before the new page is added. On
                    // load-more they are kept.
                    if (!isLoad) teacherList.clear()
                    if (t.data?.list != null) {
                        teacherList.addAll(t.data?.list!!)
                    }
                    teacherAdapter?.notifyDataSetChanged()
                    val total = t.data?.total
                    // Load-more stays enabled unless the server's total equals the rows held. For
                    // example, a total of 25 with 25 rows disables it, and a missing total keeps
                    // it enabled.
                    if (total == null || total != teacherList.size) {
                        refresh.setEnableLoadMore(true)
                    } else {
                        refresh.setEnableLoadMore(false)
                    }
                } else {
                    ToastUtils.showShort(t.msg)
                    // Undoes the increment made for this load-more, so the next attempt requests
                    // the same page again.
                    if (isLoad) pageNum--
                }

            }

            override fun onFailed(msg: String?) {
                ToastUtils.showShort(msg)
                finishRefresh(refresh)
                // A failed load-more rolls the counter back, just as a server error does.
                if (isLoad) pageNum--
            }
        })
    }

    /**
     * 删除指定老师
     */
    private fun organManageTeacher(userId: String) {
        // Sends the "delete" action for this userId. Success only shows a toast, and teacherList
        // and the adapter are left unchanged.
        HttpRequest().send(HttpManager.request().organManageTeacher("delete", userId), object : MyObservableSubscriber<ResultBean<String>>(this) {
            override fun onSuccess(t: ResultBean<String>) {
                if (t.isSuccess) {
                    ToastUtils.showShort("提交成功")
                } else {
                    ToastUtils.showShort(t.msg)
                }
            }

            override fun onFailed(msg: String?) {
                ToastUtils.showShort(msg)
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any other result code is ignored, so closing the commission screen without RESULT_OK
        // keeps the current list.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                1 -> teacherDataList(false)
            }
        }
    }

    // Supplies the layout that BaseActivity inflates; the synthetic views used above come from
    // this layout.
    override fun layoutId(): Int = R.layout.activity_teacher_manager
}
