/*
 * Shows one teach-sell course, loaded by the id in the launching intent, and runs a video-call
 * session for that course. initView reads the id, sets the collapsing-toolbar colours and builds
 * the popups and banner. initData registers callbacks on AVChatActivity, then requests the course
 * detail and the end-warning length. Pressing the open button checks camera permission, asks the
 * server for open info and then calls the course's IM account. Status callbacks report open and
 * end to the server; the time callback compares elapsed call seconds with timeStamp to warn once
 * and stop the call. updateData is where server replies refresh courseData, imAccount, timeStamp
 * and bannerList.
 */
package com.obnoria.zyeducation.activity.course

import android.content.Intent
import android.graphics.Color
import android.text.TextUtils
import android.view.View

import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager

import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.ToastUtils
import com.google.android.material.appbar.AppBarLayout
import com.netease.nim.avchatkit.AVChatKit
import com.netease.nim.avchatkit.activity.AVChatActivity
import com.netease.nim.avchatkit.controll.OnAVChatStatusCallback
import com.netease.nim.avchatkit.module.TimeStatusData
import com.netease.nim.uikit.business.uinfo.UserInfoHelper
import com.youth.banner.BannerConfig
import com.youth.banner.Transformer
import com.youth.banner.listener.OnBannerListener
import com.obnoria.zyeducation.BaseApp
import com.obnoria.zyeducation.R
import com.obnoria.zyeducation.activity.BaseActivity
import com.obnoria.zyeducation.activity.BaseActivityPermissionsDispatcher
import com.obnoria.zyeducation.activity.MapActivity
import com.obnoria.zyeducation.activity.PicPreviewActivity
import com.obnoria.zyeducation.bean.CourseBean
import com.obnoria.zyeducation.bean.ResultBean
import com.obnoria.zyeducation.bean.SystemBean
import com.obnoria.zyeducation.callback.AppBarStateChangeListener
import com.obnoria.zyeducation.callback.OnCallback
import com.obnoria.zyeducation.conf.BannerImageConf
import com.obnoria.zyeducation.custom.CusDialog
import com.obnoria.zyeducation.http.HttpManager
import com.obnoria.zyeducation.http.HttpRequest
import com.obnoria.zyeducation.http.MyObservableSubscriber
import com.obnoria.zyeducation.popup.PopupAppointment
import com.obnoria.zyeducation.popup.PopupShare
import com.obnoria.zyeducation.utils.CourseUtils
import com.obnoria.zyeducation.utils.DateUtils
import com.obnoria.zyeducation.utils.ImageUrlSplit
import com.obnoria.zyeducation.utils.MyBarUtils

import java.util.ArrayList
import java.util.HashMap

import kotlinx.android.synthetic.main.activity_teach_sell_course_detail.*

import permissions.dispatcher.PermissionUtils

/**
 * Handles its own clicks; its fields carry state between server replies and the call callbacks.
 */
class TeachSellCourseDetailActivity :BaseActivity(), View.OnClickListener{
    /**
     * Course id taken from the "id" extra, with an empty default so it is never null; every
     * request below sends it.
     */
    private var id = ""
    /**
     * Full image URLs rebuilt by updateData; the banner is given this same list.
     */
    private val bannerList = ArrayList<String>()
    private var courseData: CourseBean? = null
    private var popupShare: PopupShare?=null
    private var popupAppointment: PopupAppointment?=null
    private var paramMap = HashMap<String,String>()
    private var timeing: Int = 0

    /**
     * IM account of the course owner, set from userImAccid in updateData; getCourseOpenInfo places
     * the outgoing call to it.
     */
    private var imAccount = ""

    /**
     * Remaining course time, set only when the course state is 3; while it is zero or less the
     * time callback checks nothing.
     */
    private var timeStamp = 0L
    /**
     * Set after the end warning is shown and never reset, so the dialog appears at most once per
     * activity instance.
     */
    private var isAlert = false
    /**
     * Warning threshold compared with remaining time; it stays 0 unless getEndTime receives a
     * positive value, so by default the warning fires only when time runs out.
     */
    private var endAlertTime = 0L

    override fun layoutId(): Int {
        return R.layout.activity_teach_sell_course_detail
    }

    override fun initView() {
        MyBarUtils.setTitle(this,false)
        if(intent.extras!=null){
            id = intent.extras!!.getString("id","")
        }
        // Expanded and intermediate states share the transparent scrim, white title and white
        // arrow; only the collapsed state switches to a white scrim, dark title and return icon.
        appbar.addOnOffsetChangedListener(object : AppBarStateChangeListener() {
            override fun onStateChanged(appBarLayout: AppBarLayout, state: State) {
                if (state === State.EXPANDED) {
                    //展开状态
                    collapsing_toolbar.setContentScrimResource(R.color.transparent)
                    tvTitle.setTextColor(Color.parseColor("#FFFFFF"))
                    imgBack.setImageResource(R.mipmap.icon_arrow_white)
                } else if (state === State.COLLAPSED) {
                    //折叠状态
                    collapsing_toolbar.setContentScrimResource(R.color.white)
                    tvTitle.setTextColor(Color.parseColor("#333333"))
                    imgBack.setImageResource(R.mipmap.icon_return)
                } else {
                    //中间状态
                    collapsing_toolbar.setContentScrimResource(R.color.transparent)
                    tvTitle.setTextColor(Color.parseColor("#FFFFFF"))
                    imgBack.setImageResource(R.mipmap.icon_arrow_white)
                }
            }

        })
        // Share popup spans the screen width and is half that width tall; the appointment popup
        // spans the width and half the screen height.
        popupShare = PopupShare(this, ScreenUtils.getAppScreenWidth(),ScreenUtils.getAppScreenWidth()/2)
        popupAppointment = PopupAppointment(this, ScreenUtils.getAppScreenWidth(),ScreenUtils.getAppScreenHeight()/2)

        // The banner is configured while bannerList is still empty; updateData fills it later.
        initCoverList();
    }

    override fun initData() {
        if(BaseApp.userBean!=null){
            // Users whose type is "mechanism" get the bottom bar hidden, so they have no open
            // button.
            if(BaseApp.userBean?.type=="mechanism"){
                linBottom.visibility = View.GONE
            }
        }

        // Status type 1 reports the course as opened, type 4 reports the end with elapsed seconds,
        // type 2 reloads the detail; other types and null data are ignored.
        AVChatActivity.setStatusCallback(object : OnAVChatStatusCallback<TimeStatusData> {
            override fun callback(data: TimeStatusData?) {
                //音视频状态回调
                LogUtils.e("====回调了==${data}")
                if(data!=null&&data.type==1){
                    openCourse()
                }else if(data!=null&&data.type==4){
                    val time = data.second
                    // A non-positive duration is not reported to the server.
                    if(time<=0){
                        return
                    }
                  endCourse(time.toString())
                }else if(data!=null&&data.type==2){
                    courseDetail()
                }

            }
        })
        AVChatActivity.setTimeCallback(object : OnAVChatStatusCallback<TimeStatusData> {
            override fun callback(data: TimeStatusData?) {
                //通话时长回调
                if(data!=null&&!TextUtils.isEmpty(data.second.toString())){
                    val time = data.second
                    LogUtils.e("===课程时间监听=${data.second}，${timeStamp}")
                    // No course time is known until the detail arrives with state 3, so the checks
                    // wait.
                    if(timeStamp<=0){
                        return
                    }

                    // Example: timeStamp 1800 and endAlertTime 300; at second 1500 the difference
                    // is 300, the dialog shows and isAlert blocks repeats.
                    if(timeStamp-time<=endAlertTime&&!isAlert){
                        CusDialog.showAlert(this@TeachSellCourseDetailActivity,"距离课程结束时间还有${endAlertTime}秒",true,false,object : OnCallback<Int> {
                            override fun callback(t: Int?) {
                            }
                        })
                        isAlert = true
                    }

                    // Once elapsed seconds reach timeStamp, the call is stopped and the end is
                    // reported, but only while an AVChatActivity instance exists.
                    if(time>=timeStamp){
                        ToastUtils.showShort("课程时间已到")
                        if(AVChatActivity.instance!=null){
                            AVChatActivity.instance.stopCall()
                            endCourse(time.toString())
                        }
                    }
                }
            }
        })

        // Two independent requests; their replies may arrive in either order.
        courseDetail()
        getEndTime()

        rlBack.setOnClickListener(this)
        rlTitleRight.setOnClickListener(this)
        linAddress.setOnClickListener(this)
        tvOpen.setOnClickListener(this)
    }
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.rlBack -> {
                finish()
            }
            R.id.rlTitleRight -> {
                if (popupShare != null) {
                    if(!popupShare!!.isShowing){
                        popupShare?.showPopupWindow()
                    }
                }
            }
            R.id.linAddress -> {
                startActivity(Intent(this, MapActivity::class.java)
                        .putExtra("lat",courseData?.latitude)
                        .putExtra("lon",courseData?.longitude))
            }
            R.id.tvOpen -> {
                //开课
                if (PermissionUtils.hasSelfPermissions(this, *cameraPermiss)) {
                    getCourseOpenInfo()
                } else {
                    BaseActivityPermissionsDispatcher.showPermissionCAMERAWithPermissionCheck(this)
                }
            }
        }
    }
    private fun initCoverList() {
        banCover.setBannerStyle(BannerConfig.CIRCLE_INDICATOR)
        banCover.setImageLoader(BannerImageConf()) //设置图片加载器
        banCover.setImages(bannerList) //设置图片集合
        banCover.setBannerAnimation(Transformer.Default) //设置banner动画效果
        banCover.isAutoPlay(false) //设置是否自动轮播
        banCover.setDelayTime(5000) //设置轮播时间
        banCover.setOnBannerListener(object :OnBannerListener{
            override fun OnBannerClick(position: Int) {
                // The preview gets the raw imgs string of the course, not the prefixed URLs, plus
                // the tapped index.
                startActivity(Intent(this@TeachSellCourseDetailActivity,PicPreviewActivity::class.java)
                        .putExtra("path",courseData?.imgs)
                        .putExtra("index",position))
            }
        })
        banCover.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }
            override fun onPageSelected(position: Int) {
            }
        })
    }

    /**
     * Playback stops while the screen is paused and resumes in onResume.
     */
    override fun onPause() {
        super.onPause()
        banCover?.stopAutoPlay()
    }

    override fun onResume() {
        super.onResume()
        banCover?.startAutoPlay()
    }

    /**
     * 获取课程详情
     */
    private fun courseDetail() {
        // A successful reply with data goes to updateData; a successful reply without data is
        // dropped silently, and any failure shows a toast.
        HttpRequest().send(HttpManager.request().getTeachSellCourseDetail(id),object:MyObservableSubscriber<ResultBean<CourseBean>>(){
            override fun onSuccess(t: ResultBean<CourseBean>) {
                if(t.isSuccess()){
                    val data = t.getData()
                    if(data!=null){
                        updateData(data)
                    }
                }else{
                    ToastUtils.showShort(t.msg)
                }
            }
            override fun onFailed(msg: String?) {
                ToastUtils.showShort(msg)
            }
        })
    }

    /**
     * 获取开课信息
     */
    private fun getCourseOpenInfo() {
        // The call is placed only after the server approves opening; it passes the course id and
        // the IM account's display name.
        HttpRequest().send(HttpManager.request().getCourseOpenInfo(id),object:MyObservableSubscriber<ResultBean<CourseBean>>(this){
            override fun onSuccess(t: ResultBean<CourseBean>) {
                if(t.isSuccess()){
                    AVChatKit.outgoingCall(this@TeachSellCourseDetailActivity,imAccount,id,UserInfoHelper.getUserDisplayName(imAccount), 2,1)
                }else{
                    ToastUtils.showShort(t.msg)
                }
            }
            override fun onFailed(msg: String?) {
                ToastUtils.showShort(msg)
            }
        })
    }

    /**
     * 开课
     */
    private fun openCourse() {
        // Sent when the call status reports type 1; the reply is ignored in both branches.
        HttpRequest().send(HttpManager.request().openCourse(id),object:MyObservableSubscriber<ResultBean<CourseBean>>(){
            override fun onSuccess(t: ResultBean<CourseBean>) {
            }
            override fun onFailed(msg: String?) {
            }
        })
    }
    /**
     * 结束课程
     */
    private fun endCourse(time:String) {
        // Sends elapsed call seconds as text; on success the detail is reloaded so the open button
        // shows the new state.
        HttpRequest().send(HttpManager.request().endCourse(id,time),object:MyObservableSubscriber<ResultBean<String>>(){
            override fun onSuccess(t: ResultBean<String>) {
                if(t.isSuccess()){
                    courseDetail()
                }else{
                    ToastUtils.showShort(t.msg)
                }
            }
            override fun onFailed(msg: String?) {
                ToastUtils.showShort(msg)
            }
        })
    }

    /**
     * 获取系统提醒时长
     */
    private fun getEndTime() {
        // Requests the system parameter "courseEndTime", which sets how long before the end the
        // warning appears.
        HttpRequest().send(HttpManager.request().getSystemParam("courseEndTime","课程结束前提醒时长"),object:MyObservableSubscriber<ResultBean<SystemBean>>(){
            override fun onSuccess(t: ResultBean<SystemBean>) {
                if(t.isSuccess()){
                    // A missing value becomes 0, which leaves endAlertTime unchanged.
                    val time = t.data?.codeValue?.toLong()?:0
                    if(time>0){
                        // Multiplies the value by 60 so it matches the seconds shown in the alert;
                        // for example 5 becomes 300.
                        endAlertTime = 60*time
                    }
                }
            }
            override fun onFailed(msg: String?) {
            }
        })
    }

    /**
     * Refreshes all shared state and views from one course; a null course changes nothing.
     */
    private fun updateData(data: CourseBean?) {
        if(data==null)return
        courseData = data
        bannerList.clear()
        // Each split image path is prefixed with the base image URL.
        ImageUrlSplit.splitToList(data.imgs).forEach {
            bannerList.add(com.obnoria.zyeducation.http.HttpUrl.BASE_IMG_URL+it)
        }
        imAccount = data.userImAccid ?:""
        LogUtils.e("===账号---$imAccount")
        // Only "lower" mode shows the address, built from province, city, area and street, and
        // sets the tag icon after the title; other tags keep the current drawable.
        if(data.courseMode=="lower"){
            linAddress.visibility = View.VISIBLE
            tvAddress.text = "${data.province}${data.city}${data.area}${data.detailedAddress}"

            when(data.courseTag){
                "educationCourse"->{
                    tvCourseTitle.setCompoundDrawablesRelativeWithIntrinsicBounds(null,null,
                            ContextCompat.getDrawable(this@TeachSellCourseDetailActivity,R.drawable.img_sjk),null)
                }
                "groupCourse"->{
                    tvCourseTitle.setCompoundDrawablesRelativeWithIntrinsicBounds(null,null,
                            ContextCompat.getDrawable(this@TeachSellCourseDetailActivity,R.drawable.img_ttk),null)
                }
                "experienceCourse"->{
                    tvCourseTitle.setCompoundDrawablesRelativeWithIntrinsicBounds(null,null,
                            ContextCompat.getDrawable(this@TeachSellCourseDetailActivity,R.drawable.img_tyk),null)
                }
            }
        }else{
            linAddress.visibility = View.GONE
        }

        // A state other than 3 shows the plain open label; state 3 with time left shows the
        // remaining time, and with none it greys out and disables the button.
        if(data.state!=3){
            tvOpen.text = "开课"
        }else{
            timeStamp = data.timeStamp
            if(timeStamp<=0){
                tvOpen.text = "已完成"
                tvOpen.setBackgroundColor(Color.parseColor("#999999"))
                tvOpen.setTextColor(Color.parseColor("#FFFFFF"))
                tvOpen.isEnabled = false
            }else{
                tvOpen.text = "开课(剩余时间 ${DateUtils.generateTime(data.timeStamp)})"
            }
        }

        // The banner is restarted so it shows the rebuilt list.
        banCover.setImages(bannerList) //设置图片集合
        banCover.start()
        tvCourseTitle.text = data.courseName
        // Price is shown with two decimals, so 99.5 becomes "99.50".
        tvPrice.text = String.format("%.2f",(data.price))
        // The sold count is built from sales + correctSales.
        tvSales.text = String.format("已售 %s",data.sales+data.correctSales)
        tvIntroContent.text = data.synopsis
        tvType.text = CourseUtils.courseType(data.courseMode)
        // Course duration is followed by a minutes unit.
        tvCourseTime.text = String.format("%s分钟",data.courseDuration)

    }

}
