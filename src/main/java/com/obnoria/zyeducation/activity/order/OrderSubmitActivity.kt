/*
 * Shows a purchase screen for one course passed in the launching intent, lets the buyer set a
 * quantity for offline courses, and creates a paid order through Alipay or WeChat. initView reads
 * the course and builds the time-slot list. initData fills the screen and wires the pay popup,
 * whose callback value 1 or 2 picks createOrderAli or createOrderWx. Each create call clears and
 * refills the shared paramMap, posts it to the server and hands the returned pay parameters to the
 * matching SDK. The Alipay call runs on a worker thread and reports back through aliPayHandler on
 * the main thread.
 */
package com.obnoria.zyeducation.activity.order

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alipay.sdk.app.PayTask
import com.blankj.utilcode.util.ToastUtils
import com.tencent.mm.opensdk.modelpay.PayReq
import com.obnoria.zyeducation.BaseApp
import com.obnoria.zyeducation.R
import com.obnoria.zyeducation.activity.BaseActivity
import com.obnoria.zyeducation.adapter.BaseRecyclerAdapter
import com.obnoria.zyeducation.bean.BaseBean
import com.obnoria.zyeducation.bean.CourseBean
import com.obnoria.zyeducation.bean.PayBean
import com.obnoria.zyeducation.bean.ResultBean
import com.obnoria.zyeducation.bean.SystemBean
import com.obnoria.zyeducation.bean.TimeBean
import com.obnoria.zyeducation.callback.OnCallback
import com.obnoria.zyeducation.custom.CusDialog
import com.obnoria.zyeducation.http.HttpManager
import com.obnoria.zyeducation.http.HttpRequest
import com.obnoria.zyeducation.http.MyObservableSubscriber
import com.obnoria.zyeducation.popup.PopupPay
import com.obnoria.zyeducation.utils.ImageLoader
import com.obnoria.zyeducation.utils.ImageUrlSplit
import com.obnoria.zyeducation.utils.MyBarUtils
import com.obnoria.zyeducation.utils.WebUtils
import kotlinx.android.synthetic.main.activity_order_submit.*
import java.util.ArrayList
import java.util.HashMap

class OrderSubmitActivity : BaseActivity(), View.OnClickListener {
    /**
     * Stays null when the intent has no extras; every later use goes through safe calls, so a
     * missing course leaves the screen empty.
     */
    private var courseBean: CourseBean?= null
    private var popupPay: PopupPay? = null
    /**
     * Time slots of an online course, one row each in rvCourseInfos, filled by updateData from
     * courseTimeMap.
     */
    private val list = ArrayList<TimeBean>()
    private var baseAdapter: BaseRecyclerAdapter<TimeBean>? = null
    /**
     * Quantity bought. For offline courses the +/- buttons keep it within 1..9999. For online
     * courses it is set to the number of slots, so the price covers each slot.
     */
    private var curNum = 1
    /**
     * Request body shared by both order calls; each call clears it first so keys from an earlier
     * attempt are not sent again.
     */
    private val paramMap = HashMap<String, String>()
    /**
     * Holds one "date start-end," entry per slot, each ending in a comma that the order calls
     * strip before sending.
     */
    private var orderTime = ""
    /**
     * Used as Message.what by toAliPay and matched in aliPayHandler.
     */
    private val aliPay = 1
    /**
     * courseTag of an offline course, kept so imgAdd can refuse a second experience course; it
     * stays empty for online courses.
     */
    private var courseType = ""
    override fun layoutId(): Int {
        return R.layout.activity_order_submit
    }

    override fun initView() {
        MyBarUtils.setTitle(this, true, titleView)
        // Published through the companion object so other classes can reach the live screen until
        // onDestroy clears it.
        instance = this
        if (intent.extras != null)
            // The course arrives as a Serializable under the "course" key.
            courseBean = intent.extras?.getSerializable("course") as CourseBean
        // With nested scrolling off, the list moves with its scrolling parent instead of scrolling
        // on its own.
        rvCourseInfos.isNestedScrollingEnabled = false
        rvCourseInfos.layoutManager = LinearLayoutManager(this)
        baseAdapter = BaseRecyclerAdapter(list, R.layout.view_order_course_info, object : BaseRecyclerAdapter.OnBindViewListener<TimeBean> {
            override fun onItemViewBinding(holder: RecyclerView.ViewHolder, position: Int) {
                val tvCourseTime = holder.itemView.findViewById<TextView>(R.id.tvCourseTime)
                val tvCoursePrice = holder.itemView.findViewById<TextView>(R.id.tvCoursePrice)
                // Each row shows the course date plus that slot's start and end. The price column
                // shows the unit price, not multiplied by curNum.
                tvCourseTime.text = String.format("%s %s", courseBean?.courseDate, list[position].startTime + " - " + list[position].endTime)
                tvCoursePrice.text = String.format("%.2f", courseBean?.price)
            }

        })
        rvCourseInfos.adapter = baseAdapter
    }

    override fun initData() {
        // updateData needs the views and adapter set up in initView, so initView must run first.
        if (courseBean != null)
            updateData()
        popupPay = PopupPay(this)
        // The popup reports 1 for Alipay and 2 for WeChat; any other value does nothing.
        popupPay?.setOnCallback(object : OnCallback<Int> {
            override fun callback(t: Int?) {
                when (t) {
                    1 -> {
                        createOrderAli()
                    }
                    2 -> {
                        createOrderWx()
                    }
                }
            }
        })
        titleView.btnBack.setOnClickListener(this)
        imgReduce.setOnClickListener(this)
        imgAdd.setOnClickListener(this)
        tvSubmit.setOnClickListener(this)
    }

    private fun updateData() {
        if (courseBean != null) {
            ImageLoader.showImageUrl(this, ImageUrlSplit.split(courseBean?.imgs), imgCover)
            tvCourseName.text = courseBean?.courseName
            // "lower" marks an offline course: the quantity stepper is shown, the slot list
            // hidden, and the mode label blanked and given an icon by courseTag. Any other mode is
            // handled as online.
            if (courseBean?.courseMode == "lower") {
                rlLower.visibility = View.VISIBLE
                linCourse.visibility = View.GONE
                tvMode.text = ""
                tvMode.setBackgroundColor(Color.parseColor("#ffffff"))
                courseType = courseBean?.courseTag ?: ""
                // A tag other than these three leaves the label without an icon.
                when(courseBean?.courseTag){
                    "experienceCourse" -> {
                        tvMode.setCompoundDrawablesRelativeWithIntrinsicBounds(ContextCompat.getDrawable(this, R.drawable.img_tyk), null, null, null)
                    }
                    "groupCourse" -> {
                        tvMode.setCompoundDrawablesRelativeWithIntrinsicBounds(ContextCompat.getDrawable(this, R.drawable.img_ttk), null, null, null)
                    }
                    "educationCourse" -> {
                        tvMode.setCompoundDrawablesRelativeWithIntrinsicBounds(ContextCompat.getDrawable(this, R.drawable.img_sjk), null, null, null)
                    }
                }
                getOfflineNotice()
            } else {
                rlLower.visibility = View.GONE
                linCourse.visibility = View.VISIBLE
                tvMode.text = "线上"
                getOnlineNotice()
                if (courseBean?.courseTimeMap != null) {
                    // Map iteration order sets the order of the rows and of orderTime. Two slots
                    // give a list of size 2, so curNum becomes 2 and the price doubles.
                    for (entry in courseBean?.courseTimeMap!!.entries) {
                        list.add(entry.value)
                        orderTime += String.format("%s %s,", courseBean?.courseDate, entry.value.startTime + "-" + entry.value.endTime )
                    }
                    baseAdapter?.notifyDataSetChanged()
                    curNum = list.size
                }
            }
            updatePrice()
        }
    }

    @SuppressLint("SetTextI18n")
    private fun updatePrice() {
        if (courseBean?.price != null) {
            // With price 99.5 and curNum 3 both labels read "298.50". tvTotalPrice is later read
            // back as text and handed to the pay popup.
            tvPrice.text = String.format("%.2f", courseBean?.price!! * curNum)
            tvTotalPrice.text = String.format("%.2f", courseBean?.price!! * curNum)
        }
    }

    /** 获取线下购买须知 */
    private fun getOfflineNotice() {
        // The server returns HTML in codeValue, which is loaded into webView; missing data loads
        // an empty string.
        HttpRequest<Any>().send(HttpManager.request().getSystemParam("purchaseInstructions2", "线下购买须知"), object : MyObservableSubscriber<ResultBean<SystemBean>>() {
            override fun onSuccess(result: ResultBean<SystemBean>) {
                if (result.isSuccess)
                    WebUtils.webViewLoad(webView, result.data?.codeValue ?: "")
                else
                    ToastUtils.showShort(result.msg)
            }

            override fun onFailed(e: String?) {
                ToastUtils.showShort(e)
            }
        })
    }

    /** 获取线上购买须知 */
    private fun getOnlineNotice() {
        // Same as the offline notice, but with the key for online purchases.
        HttpRequest<Any>().send(HttpManager.request().getSystemParam("purchaseInstructions1", "线上购买须知"), object : MyObservableSubscriber<ResultBean<SystemBean>>() {
            override fun onSuccess(result: ResultBean<SystemBean>) {
                if (result.isSuccess)
                    WebUtils.webViewLoad(webView, result.data?.codeValue ?:"")
                else
                    ToastUtils.showShort(result.msg)
            }

            override fun onFailed(e: String?) {
                ToastUtils.showShort(e)
            }
        })
    }

    /** 创建订单 - Ali */
    private fun createOrderAli() {
        paramMap.clear()
        paramMap["payWay"] = "alipay"
        // Offline orders send the quantity. Online orders send the slot list instead and stop with
        // a prompt when there are no slots.
        if (courseBean?.courseMode == "lower")
            paramMap["courseNum"] = curNum.toString()
        else {
            if (!TextUtils.isEmpty(orderTime))
                // Drops the trailing comma, so "d 9:00-10:00,d 10:00-11:00," becomes "d
                // 9:00-10:00,d 10:00-11:00".
                paramMap["courseTime"] = orderTime.substring(0, orderTime.length - 1)
            else {
                ToastUtils.showShort("请选择上课时间")
                return
            }
        }
        // Sent as an empty id when the course has none.
        paramMap["courseId"] = courseBean?.id ?: ""
        HttpRequest<Any>().send(HttpManager.request().createOrderAli(paramMap), object : MyObservableSubscriber<ResultBean<BaseBean<String>>>(this) {
            override fun onSuccess(result: ResultBean<BaseBean<String>>) {
                if (result.isSuccess) {
                    if (result.data != null)
                        // The pay parameters arrive as one string for the Alipay SDK. A null
                        // payParams with non-null data does nothing and shows no message.
                        result.data?.payParams?.let { toAliPay(it) }
                    else
                        ToastUtils.showShort("未获取到数据")
                } else
                    ToastUtils.showShort(result.msg)
            }

            override fun onFailed(e: String?) {
                ToastUtils.showShort(e)
            }
        })
    }

    /** 创建订单 - 微信 */
    private fun createOrderWx() {
        // Follows the same steps as createOrderAli, but adds wechatType APP and expects a PayBean
        // instead of a string.
        paramMap.clear()
        paramMap["payWay"] = "wechat"
        paramMap["wechatType"] = "APP"
        if (courseBean?.courseMode == "lower")
            paramMap["courseNum"] = curNum.toString()
        else {
            if (!TextUtils.isEmpty(orderTime))
                paramMap["courseTime"] = orderTime.substring(0, orderTime.length - 1)
            else {
                ToastUtils.showShort("请选择上课时间")
                return
            }
        }
        paramMap["courseId"] = courseBean?.id ?: ""
        HttpRequest<Any>().send(HttpManager.request().createOrderWechat(paramMap), object : MyObservableSubscriber<ResultBean<BaseBean<PayBean>>>(this) {
            override fun onSuccess(result: ResultBean<BaseBean<PayBean>>) {
                if (result.isSuccess) {
                    if (result.data != null)
                        // A null payParams with non-null data does nothing here either.
                        result.data?.payParams?.let { wechatPay(it) }
                    else
                        ToastUtils.showShort("未获取到数据")
                } else
                    ToastUtils.showShort(result.msg)
            }

            override fun onFailed(e: String?) {
                ToastUtils.showShort(e)
            }
        })
    }

    @SuppressLint("InflateParams")
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btnBack -> {
                finish()
            }
            R.id.tvSubmit -> {
                // The popup opens only when not already showing. Its price is refreshed from
                // tvTotalPrice each time, so it matches the latest quantity.
                if (popupPay != null && !popupPay!!.isShowing) {
                    if (popupPay != null)
                        popupPay!!.updatePrice(tvTotalPrice.text.toString())
                    popupPay?.showPopupWindow()
                }
            }
            R.id.imgReduce -> {
                // At the floor of 1 the field is reset to the current value instead of going
                // lower, which also overwrites anything typed into it.
                if (curNum <= 1) {
                    editNum.setText(curNum.toString())
                    updatePrice()
                    return
                }
                // Pre-decrement, so the field and updatePrice both see the new value.
                editNum.setText((--curNum).toString())

                updatePrice()
            }
            R.id.imgAdd -> {
                // An experience course is limited to one. The alert's callback is empty, and the
                // quantity stays as it was.
                if (courseType == "experienceCourse")
                {
                    CusDialog.showAlert(this, "体验课只可以购买一节", true, false, object : OnCallback<Int> {
                        override fun callback(t: Int?) {
                        }
                    })
                    return
                }

                // 9999 is the ceiling; pressing add there only rewrites the field.
                if (curNum >= 9999) {
                    editNum.setText(curNum.toString())
                    updatePrice()
                    return
                }
                editNum.setText((++curNum).toString())
                updatePrice()
            }
        }
    }

    /** 调起微信支付 */
    fun wechatPay(orderBean: PayBean) {
        // Every field except packageValue comes from the server's PayBean. packageValue is a fixed
        // string.
        val req = PayReq()
        req.appId = orderBean.appid
        req.partnerId = orderBean.partnerid
        req.prepayId = orderBean.prepayid
        req.nonceStr = orderBean.noncestr
        req.timeStamp = orderBean.timestamp
        req.packageValue = "Sign=WXPay"
        req.sign = orderBean.sign
        // When BaseApp.api is null nothing is sent and no message is shown.
        BaseApp.api?.sendReq(req)
    }

    /**
     * Created without a Looper argument, the Handler binds to the thread building the activity,
     * the main thread, so toasts and finish() run there.
     */
    private val aliPayHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            when (msg?.what) {
                // what 0 is accepted and ignored.
                0 -> run {
                }
                aliPay -> {
                    // 支付宝返回结果中含 9000 表示支付成功
                    if (msg!!.obj.toString().contains("9000"))
                    {
                        ToastUtils.showShort("支付成功")
                        // Payment success closes the screen. Failure keeps it open so the buyer
                        // can retry.
                        finish()
                    }
                    else ToastUtils.showShort("支付失败")
                }
            }
        }
    }

    fun toAliPay(orderInfo: String) {
        // PayTask.pay blocks until the payment flow ends, so it runs on a new thread rather than
        // the main one.
        val payRunnable = Runnable {
            val alipay = PayTask(this@OrderSubmitActivity)
            val result = alipay.pay(orderInfo, true)
            val msg = Message()
            msg.what = aliPay
            msg.obj = result
            // The SDK's result string travels as msg.obj and is checked in aliPayHandler.
            aliPayHandler.sendMessage(msg)
        }
        val payThread = Thread(payRunnable)
        payThread.start()
    }

    companion object {
        /**
         * Set in initView and reset to null in onDestroy.
         */
        var instance: OrderSubmitActivity? = null
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cleared so the companion does not keep pointing at a closed screen.
        instance = null
    }
}
