/*
 * Shows one purchased course order and lets the user evaluate it, chat with the teacher, cancel it
 * or delete it. initView reads the order id and the online/offline type from the intent extras.
 * initData uses these to show or hide the organisation block and to fetch the detail, and
 * updateData maps the returned state onto labels and visibility. orderId is read by the click
 * handlers and network calls, while accid is filled only when a detail response arrives. Cancel,
 * delete and a successful evaluation all report RESULT_OK to the caller.
 */
package com.obnoria.zyeducation.activity.order

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.view.View
import com.blankj.utilcode.util.ToastUtils
import com.netease.nim.uikit.api.NimUIKit
import com.obnoria.zyeducation.R
import com.obnoria.zyeducation.activity.BaseActivity
import com.obnoria.zyeducation.bean.CourseBean
import com.obnoria.zyeducation.bean.ResultBean
import com.obnoria.zyeducation.callback.OnCallback
import com.obnoria.zyeducation.custom.CusDialog
import com.obnoria.zyeducation.http.HttpManager
import com.obnoria.zyeducation.http.HttpRequest
import com.obnoria.zyeducation.http.MyObservableSubscriber
import com.obnoria.zyeducation.utils.ImageLoader
import com.obnoria.zyeducation.utils.ImageUrlSplit
import com.obnoria.zyeducation.utils.MyBarUtils
import kotlinx.android.synthetic.main.activity_purchased_detail.*

/**
 *  购买成功的课程详情  teacherImAccid  网易云中老师的[accid]
 */
class PurchasedDetailActivity : BaseActivity(), View.OnClickListener {
    // Order id from the "id" extra. It is empty when the extra is missing, and cancel and delete
    // then stop with a toast before sending any request.
    private var orderId = ""
    // Teacher's accid for the chat session. It stays empty until updateData runs, so tapping
    // consult before the detail loads passes an empty id.
    private var accid = ""
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tvEvaluate -> {//去评价
                // Request code 1 is matched in onActivityResult, which reloads the detail when the
                // evaluation screen returns RESULT_OK.
                startActivityForResult(Intent(this, EvaluateActivity::class.java).putExtra("id", orderId), 1)
            }

            R.id.tvZX -> {//咨询
                NimUIKit.startP2PSession(this, accid)
            }
            R.id.tvOrderCancel -> {
                when {
                    // The button's own label selects the action. updateData sets "取消订单" only for
                    // pending payment or a cancellable order that has not started, and any other
                    // label means delete.
                    tvOrderCancel.text.toString() == "取消订单" -> {
                        CusDialog.showAlert(this, "确认要取消订单吗？", false, false, object : OnCallback<Int> {
                            override fun callback(t: Int?) {
                                // Only a callback value of 1 proceeds; any other value or null
                                // leaves the order untouched.
                                if (t == 1){
                                    orderCancel(orderId)
                                }
                            }
                        })
                    }
                    else -> {
                        CusDialog.showAlert(this, "确认要删除订单吗？", false, false, object : OnCallback<Int> {
                            override fun callback(t: Int?) {
                                if (t == 1){
                                    soldOrderDel(orderId)
                                }
                            }
                        })
                    }
                }
            }
        }
    }

    override fun initView() {
        MyBarUtils.setTitle(this, true, titleView)
        // initData and getSoldCourseDetail read orderId and type, so both must be set before
        // initData runs. Missing extras fall back to "" and 0.
        orderId = intent.extras?.getString("id") ?: ""
        type = intent.extras?.getInt("type") ?: 0
    }

    // 0 线上课程，其他 线下课程
    private var type = 0
    override fun initData() {
        // Type 0 (online) hides the organisation block and any other value shows it, before the
        // detail has arrived.
        if (type == 0) {
            linOrgan.visibility = View.GONE
        } else {
            linOrgan.visibility = View.VISIBLE
        }
        //获取课程详情
        getSoldCourseDetail()
        titleView.btnBack.setOnClickListener {
            finish()
        }
        tvEvaluate.setOnClickListener(this)
        tvZX.setOnClickListener(this)
        tvOrderCancel.setOnClickListener(this)
    }

    private fun getSoldCourseDetail() {
        // The query value comes from type: 0 gives "upper" and anything else gives "lower".
        val courseMode = if (type == 0) "upper" else "lower"
        HttpRequest().send(HttpManager.request().getSoldCourseDetail(orderId, courseMode), object : MyObservableSubscriber<ResultBean<CourseBean>>() {
            override fun onSuccess(t: ResultBean<CourseBean>) {
                if (t.isSuccess) {
                    val course = t.data
                    // A successful response with null data leaves the screen unchanged.
                    if (course != null) {
                        updateData(course)
                    }
                } else {
                    ToastUtils.showShort(t.msg)
                }
            }

            override fun onFailed(t: String) {
                ToastUtils.showShort(t)
            }


        })
    }

    /**
     * 更新页面数据
     */
    private fun updateData(courseBean: CourseBean?) {
        // Stays empty for states outside 0 to 5, so the status text is cleared.
        var status = ""
        // Visible by default; only state 3, and state 2 without cancel permission, hide it again.
        tvOrderCancel.visibility = View.VISIBLE
        accid = courseBean?.teacherImAccid ?: ""
        when (courseBean?.state) {
            0 -> {//已取消
                tvOrderCancel.text = "删除订单"
                status = "已取消"
            }
            1 -> {
                tvOrderCancel.text = "取消订单"
                status = "待付款"
            }
            2 -> {
                status = "未开始"
                // isCancelOrder equal to 1 allows cancelling an order that has not started; any
                // other value hides the button.
                if (courseBean.isCancelOrder == 1) {
                    tvOrderCancel.text = "取消订单"
                } else {
                    tvOrderCancel.visibility = View.GONE
                }
            }
            3 -> {
                tvOrderCancel.visibility = View.GONE
                status = "进行中"

            }

            4 -> {
                // State 4 reads as awaiting evaluation for online courses and as completed
                // otherwise. For example, courseMode "upper" gives "待评价".
                status = if (courseBean.courseMode == "upper") "待评价" else "已完成"
                tvOrderCancel.text = "删除订单"
            }

            5 -> {
                tvOrderCancel.text = "删除订单"
                status = "已完成"
            }

            else -> {
                // Unknown states still get the delete label, together with an empty status.
                tvOrderCancel.text = "删除订单"
            }
        }
        // Only "lower" counts as offline here. Any other mode, including null, takes the online
        // branch, and the type label below uses the same test.
        if (courseBean?.courseMode == "lower") {//线下
            tvNumber.visibility = View.VISIBLE
            tvEvaluate.visibility = View.GONE
            linTeacher1.visibility = View.GONE
            linTeacher2.visibility = View.GONE
            // Shows the course count after an X, e.g. courseNumber 3 gives "X3".
            tvNumber.text = String.format("X%s", courseBean?.courseNumber)
        } else {//线上
            // The evaluate button appears only for state 4 on the online branch, matching the
            // "待评价" status set above.
            if (courseBean?.state == 4) {//待评价
                tvEvaluate.visibility = View.VISIBLE
            } else {
                tvEvaluate.visibility = View.GONE
            }
            linTeacher1.visibility = View.VISIBLE
            linTeacher2.visibility = View.VISIBLE
            tvTeacherName.text = courseBean?.teacherName
            tvCourseTime.text = courseBean?.upperCourseTime
        }
        tvOrderStatus.text = status
        ImageLoader.showImageUrl(this, ImageUrlSplit.split(courseBean?.imgs), imgCover)
        tvCourseDuration.text = String.format("%s分钟", courseBean?.courseDuration)
        tvName.text = courseBean?.courseName
        // Two decimals, e.g. 12.5 is shown as "12.50"; the paid amount below uses the same format.
        tvPrice.text = String.format("%.2f", courseBean?.price)
        tvOrganName.text = courseBean?.organName
        tvOrganAddress.text = courseBean?.organAddress
        tvType.text = if (courseBean?.courseMode == "lower") "线下" else "线上"
        tvOrderNo.text = courseBean?.orderNo
        tvOrderTime.text = courseBean?.createTime
        tvPayPrice.text = String.format("%.2f", courseBean?.payMoney)
    }

    /**
     * 删除订单
     */
    private fun soldOrderDel(id: String) {
        // Rejects a missing order id locally so no delete request is sent.
        if (TextUtils.isEmpty(id)) {
            ToastUtils.showShort("订单不存在")
            return
        }
        HttpRequest().send(HttpManager.request().soldOrderDel(id), object : MyObservableSubscriber<ResultBean<String>>(this) {
            override fun onSuccess(t: ResultBean<String>) {
                if (t.isSuccess) {
                    // The order no longer exists, so the caller is told it changed and this screen
                    // closes instead of reloading.
                    setResult(Activity.RESULT_OK)
                    finish()
                } else {
                    ToastUtils.showShort(t.msg)
                }
            }

            override fun onFailed(t: String) {
                ToastUtils.showShort(t)
            }
        })
    }

    /**
     * 取消订单
     */
    private fun orderCancel(id: String) {
        if (TextUtils.isEmpty(id)) {
            ToastUtils.showShort("订单不存在")
            return
        }
        HttpRequest().send(HttpManager.request().orderCancel(id, "app"), object : MyObservableSubscriber<ResultBean<String>>(this) {
            override fun onSuccess(t: ResultBean<String>) {
                if (t.isSuccess) {
                    //获取课程详情
                    getSoldCourseDetail()
                    setResult(Activity.RESULT_OK)
                } else {
                    ToastUtils.showShort(t.msg)
                }
            }

            override fun onFailed(t: String) {
                ToastUtils.showShort(t)
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the evaluation request (code 1) returning RESULT_OK triggers a reload, so the
        // status and evaluate button follow the updated state.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            //获取课程详情
            getSoldCourseDetail()
        }
    }

    override fun layoutId(): Int = R.layout.activity_purchased_detail
}
