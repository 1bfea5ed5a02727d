/*
 * Shows one organization's detail screen. It reads the organization id from the launching intent.
 * initView sets up the banner, video player, seven-day week strip and four lists, and initData
 * wires the refresh and click handlers and sends the first detail request. A successful
 * organDataDetail response goes to updateData, which fills the share data, follow state, banner,
 * header, video and the review, teacher and offline-course lists, and starts the course request
 * for the first day when the organization has a userId. Rotating the video goes through
 * resolveRotation, which is reached from a back press in landscape and from MessageBean events of
 * type 1 received while the screen is started.
 */
package com.obnoria.zyeducation.activity.organ

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager

import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.ToastUtils
import com.google.android.material.appbar.AppBarLayout
import com.netease.nim.uikit.api.NimUIKit
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder
import com.shuyu.gsyvideoplayer.utils.OrientationUtils
import com.umeng.socialize.UMShareAPI
import com.youth.banner.BannerConfig
import com.youth.banner.Transformer
import com.youth.banner.listener.OnBannerListener
import com.obnoria.zyeducation.BaseApp
import com.obnoria.zyeducation.R
import com.obnoria.zyeducation.activity.BaseActivity
import com.obnoria.zyeducation.activity.EvaluateListActivity
import com.obnoria.zyeducation.activity.PicPreviewActivity
import com.obnoria.zyeducation.activity.home.GoldTeacherActivity
import com.obnoria.zyeducation.activity.home.RecommendCourseActivity
import com.obnoria.zyeducation.activity.teacher.TeacherDetailActivity
import com.obnoria.zyeducation.adapter.BaseRecyclerAdapter
import com.obnoria.zyeducation.adapter.home.HomeTeacherListAdapter
import com.obnoria.zyeducation.bean.BaseBean
import com.obnoria.zyeducation.bean.CourseBean
import com.obnoria.zyeducation.bean.EvaluateBean
import com.obnoria.zyeducation.bean.MessageBean
import com.obnoria.zyeducation.bean.OrganBean
import com.obnoria.zyeducation.bean.PageBean
import com.obnoria.zyeducation.bean.ResultBean
import com.obnoria.zyeducation.bean.ShareBean
import com.obnoria.zyeducation.bean.TeacherBean
import com.obnoria.zyeducation.callback.AppBarStateChangeListener
import com.obnoria.zyeducation.callback.OnItemClickListener
import com.obnoria.zyeducation.conf.BannerImageConf
import com.obnoria.zyeducation.http.HttpManager
import com.obnoria.zyeducation.http.HttpRequest
import com.obnoria.zyeducation.http.MyObservableSubscriber
import com.obnoria.zyeducation.popup.PopupShare
import com.obnoria.zyeducation.utils.ImageLoader
import com.obnoria.zyeducation.utils.ImageUrlSplit
import com.obnoria.zyeducation.utils.MyBarUtils
import com.obnoria.zyeducation.utils.TokenUtils
import com.obnoria.zyeducation.utils.WeekUtils

import java.util.ArrayList
import java.util.Calendar
import java.util.HashMap

import kotlinx.android.synthetic.main.activity_organzition_detail.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 机构详情
 */
class OrganizationDetailActivity : BaseActivity(), View.OnClickListener {
    /**
     * Index into weekList of the day whose courses are listed; load-more reuses it, and updateData
     * sets it back to 0 before the first course request.
     */
    var selectWeekIndex = 0
    /**
     * Set in initView to the app screen width minus 80 dp, in pixels; for example, a 1080 px wide
     * screen at density 3 gives 1080 - 240 = 840.
     */
    var imgWidth = 0
    /**
     * Full image URLs for the cover banner; the banner is given this list in initCoverList, and
     * updateData rebuilds it in place from mechanismImgs.
     */
    private val bannerList = ArrayList<String>()
    val evaluateList = ArrayList<EvaluateBean>()
    private val teacherList = ArrayList<TeacherBean>()
    var courseList = ArrayList<CourseBean>()
    var courseUnderList = ArrayList<CourseBean>()
    /**
     * Holds seven Calendar instances, from today to six days ahead, built once in initCalendar;
     * selectWeekIndex and the position passed to courseDataList index into it.
     */
    var weekList = ArrayList<Calendar>()

    /**
     * Filled by updateData and handed to popupShare each time the share popup is opened.
     */
    private var shareData = ShareBean()
    /**
     * Stays null until the first successful detail response, so the click handlers and the banner
     * click read it with safe calls and pass null or empty values before then.
     */
    private var organData: OrganBean? = null
    /**
     * Key for the detail request, taken from the "id" intent extra; it stays empty when the intent
     * carries no extras.
     */
    private var organId = ""
    /**
     * Set to BASE_IMG_URL plus organData.video, and only when that video is non-empty, just before
     * initVideo reads it.
     */
    private var videoUrl = ""

    private var evluateAdapter: BaseRecyclerAdapter<EvaluateBean>? = null
    private var homeTeacherListAdapter: HomeTeacherListAdapter? = null
    var weekAdapter: BaseRecyclerAdapter<Calendar>? = null
    var courseAdapter: BaseRecyclerAdapter<CourseBean>? = null
    private var courseUnderAdapter: BaseRecyclerAdapter<CourseBean>? = null
    /**
     * Query parameters shared by all course requests; courseDataList overwrites every key on each
     * call, so no value from an earlier day or page is carried over.
     */
    private val courseMap = HashMap<String, String>()
    /**
     * Follow state; updateData seeds it from isFollow(), and each successful collect call flips
     * it.
     */
    private var isCollect = false
    private var popupShare: PopupShare? = null

    override fun initView() {
        MyBarUtils.setTitle(this, false)
        if (intent.extras != null) {
            // An extras bundle without "id" makes getString return null, so the elvis operator
            // throws here.
            organId = intent.extras?.getString("id") ?: throw NullPointerException()
        }

        // Created before any rotation can happen, because onConfigurationChanged, resolveRotation
        // and onBackPressed all decide by its screenType.
        orientationUtils = OrientationUtils(this, gsyPlayer)
        // The player's own back button is hidden in portrait; resolveRotation shows it again when
        // switching to landscape.
        gsyPlayer.findViewById<ImageView>(R.id.backView).visibility = View.GONE

        // Nested scrolling is turned off on each list so that it moves with the surrounding
        // scrolling layout instead of scrolling on its own.
        rvEvaluate.isNestedScrollingEnabled = false
        rvEvaluate.layoutManager = LinearLayoutManager(this)
        rvTeachers.isNestedScrollingEnabled = false
        rvTeachers.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        rvWeeks.isNestedScrollingEnabled = false
        // Seven columns, one for each entry of weekList, so the whole week fits in a single row.
        rvWeeks.layoutManager = GridLayoutManager(this, 7)
        rvCourses.layoutManager = LinearLayoutManager(this)
        rvCourses.isNestedScrollingEnabled = false
        rvUnderCourses.layoutManager = LinearLayoutManager(this)
        rvUnderCourses.isNestedScrollingEnabled = false

        imgWidth = ScreenUtils.getAppScreenWidth() - SizeUtils.dp2px(80f)
        // Uses the light title bar (transparent scrim, white text and icons) when expanded, the
        // dark one when collapsed, and the light one for any in-between state.
        appbar.addOnOffsetChangedListener(object : AppBarStateChangeListener() {
            override fun onStateChanged(appBarLayout: AppBarLayout, state: State) {
                when (state) {
                    State.EXPANDED -> {
                        collapsing_toolbar.setContentScrimResource(R.color.transparent)
                        tvTitle.setTextColor(Color.parseColor("#FFFFFF"))
                        imgBack.setImageResource(R.mipmap.icon_arrow_white)
                        imgTitleRight.setImageResource(R.mipmap.icon_share)
                    }
                    State.COLLAPSED -> {
                        collapsing_toolbar.setContentScrimResource(R.color.white)
                        tvTitle.setTextColor(Color.parseColor("#333333"))
                        imgBack.setImageResource(R.mipmap.icon_return)
                        imgTitleRight.setImageResource(R.mipmap.icon_share_black)
                    }
                    else -> {
                        collapsing_toolbar.setContentScrimResource(R.color.transparent)
                        tvTitle.setTextColor(Color.parseColor("#FFFFFF"))
                        imgBack.setImageResource(R.mipmap.icon_arrow_white)
                        imgTitleRight.setImageResource(R.mipmap.icon_share)
                    }
                }
            }
        })

        evluateAdapter = BaseRecyclerAdapter(evaluateList, R.layout.view_teacher_evluate_list,
                EvaluateBindListener(this))
        rvEvaluate.adapter = evluateAdapter
        rvEvaluate.isFocusable = false

        homeTeacherListAdapter = HomeTeacherListAdapter(this, teacherList)
        rvTeachers.adapter = homeTeacherListAdapter
        homeTeacherListAdapter?.setOnItemClickListener(object : OnItemClickListener<Int> {
            // data is the adapter position and indexes teacherList, which updateData clears and
            // refills before it notifies this adapter.
            override fun onClick(data: Int) {
                startActivity(Intent(this@OrganizationDetailActivity,
                        TeacherDetailActivity::class.java).putExtra("id", teacherList[data].id))
            }
        })
        rvTeachers.isFocusable = false

        courseAdapter = BaseRecyclerAdapter(courseList, R.layout.view_teacher_course_list,
                CourseBindListener(this))
        rvCourses.adapter = courseAdapter
        rvCourses.isFocusable = false

        courseUnderAdapter = BaseRecyclerAdapter(courseUnderList, R.layout.view_teacher_course_list,
                CourseUnderBindListener(this))
        rvUnderCourses.adapter = courseUnderAdapter
        rvUnderCourses.isFocusable = false

        // The popup is the screen width wide and half that tall; for example, 1080 x 540 px.
        popupShare = PopupShare(this, ScreenUtils.getAppScreenWidth(), (ScreenUtils.getAppScreenWidth() / 2))

        // courseDataList reads weekList[position], so the seven days are added here, while the
        // view is being set up.
        initCalendar()
        initCoverList()
    }

    override fun initData() {
        refresh.setOnRefreshListener {
            // Pull-to-refresh reloads the whole detail, and through updateData this restarts the
            // course list at page 1 for the first day.
            organDataDetail()
        }
        refresh.setOnLoadMoreListener {
            // Load-more keeps the selected day and asks for the next page.
            courseDataList(selectWeekIndex, true)
        }
        organDataDetail()

        rlTitleRight.setOnClickListener(this)
        rlBack.setOnClickListener(this)

        linUnderCourse.setOnClickListener(this)
        linTeacherMore.setOnClickListener(this)
        tvAllEvaluate.setOnClickListener(this)

        linZiXun.setOnClickListener(this)
        linCollect.setOnClickListener(this)
    }

    private fun initCalendar() {
        // Index 0 is today. If today is a Monday, the entries run from Monday to Sunday. Each day
        // gets its own Calendar instance, so adding days to one never shifts another.
        for (index in 0..6) {
            val calendar = Calendar.getInstance()
            calendar.add(Calendar.DATE, index)
            weekList.add(calendar)
        }

        weekAdapter = BaseRecyclerAdapter(weekList, R.layout.popup_appointment_week_item,
                WeekBindListener(this))
        rvWeeks.adapter = weekAdapter
    }

    private var orientationUtils: OrientationUtils? = null
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // With no video the player was never configured, so only the default handling above runs.
        if (TextUtils.isEmpty(organData?.video)) {
            return
        }
        // The two trailing flags are true only when orientationUtils reports landscape, and false
        // otherwise.
        if (orientationUtils?.screenType == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            gsyPlayer.onConfigurationChanged(this, newConfig, orientationUtils, true, true)
        } else {
            gsyPlayer.onConfigurationChanged(this, newConfig, orientationUtils, false, false)
        }
    }

    /**
     * Loads the thumbnail into a new ImageView and applies the builder to gsyPlayer. updateData
     * calls it each time a response has a video, so a refresh configures the player again.
     */
    private fun initVideo() {
        val imageView = ImageView(this)
        ImageLoader.loadVideoImg(this, videoUrl, imageView)
        GSYVideoOptionBuilder()
                .setThumbImageView(imageView)
                .setUrl(videoUrl)
                .setCacheWithPlay(true)
                .setIsTouchWiget(true)
                .setRotateViewAuto(false)
                .setLockLand(true)
                .setShowFullAnimation(false)
                .setNeedLockFull(true)
                .setSeekRatio(1F)
                .setStartAfterPrepared(true)
                .setGSYVideoProgressListener(VideoProgressListener)
                .build(gsyPlayer)
    }

    //横竖屏切换
    private fun resolveRotation() {
        // Screens without a video have no player to rotate.
        if (TextUtils.isEmpty(organData?.video)) {
            return
        }
        // A portrait screenType means the switch goes to landscape: the app bar and bottom bar are
        // hidden, the player's back button is shown, and the player is made as tall as the screen.
        if (orientationUtils?.screenType == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            LogUtils.e("====横屏")
            appbar.visibility = View.GONE
            linBottom.visibility = View.GONE
            gsyPlayer.findViewById<ImageView>(R.id.backView).visibility = View.VISIBLE
            val layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtils.getScreenHeight())
            gsyPlayer.layoutParams.height = ScreenUtils.getScreenHeight()
        } else {
            // Going back to portrait shows the bars again and restores the 194 dp player height,
            // which is 582 px at density 3.
            LogUtils.e("====竖屏")
            appbar.visibility = View.VISIBLE
            linBottom.visibility = View.VISIBLE
            gsyPlayer.findViewById<ImageView>(R.id.backView).visibility = View.GONE
            gsyPlayer.showFull()
            val layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, SizeUtils.dp2px(194f))
            gsyPlayer.layoutParams.height = SizeUtils.dp2px(194f)
        }
        // The rotation is requested after the layout change, so the branch above is chosen by the
        // orientation from before the switch.
        orientationUtils?.resolveByClick()
    }

    private fun initCoverList() {
        // Autoplay is turned off here with a 5000 ms delay; onResume calls startAutoPlay and
        // onPause calls stopAutoPlay.
        banCover.setBannerStyle(BannerConfig.CIRCLE_INDICATOR)
        banCover.setImageLoader(BannerImageConf())
        banCover.setImages(bannerList)
        banCover.setBannerAnimation(Transformer.Default)
        banCover.isAutoPlay(false)
        banCover.setDelayTime(5000)
        banCover.setOnBannerListener(object : OnBannerListener {
            override fun OnBannerClick(position: Int) {
                // The preview gets the raw mechanismImgs value rather than the prefixed URLs in
                // bannerList, together with the tapped position.
                startActivity(Intent(this@OrganizationDetailActivity, PicPreviewActivity::class.java)
                        .putExtra("path", organData?.mechanismImgs)
                        .putExtra("index", position))
            }
        })
        banCover.setOnPageChangeListener(CoverPageChangeListener())
    }

    override fun onBackPressed() {
        // In landscape the back press turns the video back to portrait instead of leaving the
        // screen.
        if (orientationUtils?.screenType == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            resolveRotation()
        } else {
            super.onBackPressed()
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Sending the back key through onBackPressed and consuming it makes the hardware key
        // follow the same landscape rule.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onPause() {
        super.onPause()
        banCover?.stopAutoPlay()
        // The video is paused only when a current player exists and the shared manager reports
        // that it is playing.
        if (gsyPlayer.currentPlayer != null) {
            if (GSYVideoManager.instance().curPlayerManager != null) {
                if (GSYVideoManager.instance().curPlayerManager.isPlaying) {
                    gsyPlayer.onVideoPause()
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        banCover?.startAutoPlay()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The player and the orientation listener are released when the screen is destroyed.
        gsyPlayer.release()
        orientationUtils?.releaseListener()
    }

    override fun onStart() {
        super.onStart()
        // Registered in onStart and unregistered in onStop, so rotation events arrive only while
        // the screen is started.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MessageBean) {
        // Only type 1 is handled; any other MessageBean type is ignored.
        when (event.type) {
            1 -> resolveRotation()
        }
    }

    private fun organDataDetail() {
        HttpRequest().send(HttpManager.request().getOrganDetail(organId),
                object : MyObservableSubscriber<ResultBean<BaseBean<OrganBean>>>(this) {
                    override fun onSuccess(t: ResultBean<BaseBean<OrganBean>>) {
                        if (t.isSuccess()){
                            // A successful response with null data leaves the screen as it was.
                            t.data?.let { updateData(it) }
                        } else {
                            ToastUtils.showShort(t.msg)
                        }
                    }

                    override fun onFailed(errorMsg: String?) {
                        ToastUtils.showShort(errorMsg)
                    }

                })
    }

    private fun updateData(data: BaseBean<OrganBean>) {
        // One response carries the organization plus its review, teacher and offline-course lists,
        // which are read here and applied below.
        organData = data.mechanismAttestationVO
        val evaluate = data.commentList
        val teacher = data.lecturerAttestationList
        val underCourse = data.courseLowerList

        shareData.type = "organ"
        shareData.title = organData?.mechanismName
        shareData.id = organData?.id
        shareData.cover = com.obnoria.zyeducation.http.HttpUrl.BASE_IMG_URL + ImageUrlSplit.split(organData?.headImg)
        shareData.content = organData?.synopsis
        // Courses are loaded only when userId is non-null, since it becomes the organUserId query
        // value; the selected day goes back to today.
        organData?.userId?.let {
            shareData.userId = it
            selectWeekIndex = 0
            courseDataList(selectWeekIndex, false)
        }

        rvWeeks.isFocusable = false

        // Only an isFollow() value of 1 counts as followed; any other value, or a null organData,
        // counts as not followed.
        isCollect = organData?.isFollow() == 1
        updateCollect()

        //轮播图片
        bannerList.clear()
        ImageUrlSplit.splitToList(organData?.mechanismImgs).forEach {
            bannerList.add(com.obnoria.zyeducation.http.HttpUrl.BASE_IMG_URL + it)
        }
        // setImages followed by start makes the banner pick up the rebuilt list.
        banCover.setImages(bannerList)
        banCover.start()

        ImageLoader.showImageUrl(this, organData?.headImg, imgOrganHead)
        tvOrganName.text = organData?.mechanismName
        // The area name and address are joined with no separator, and a null part appears as the
        // text "null" in the string template.
        tvOrganAddress.text = "${organData?.areaName}${organData?.mechanismAddress}"

        if (!TextUtils.isEmpty(organData?.synopsis)) {
            rlIntro.visibility = View.VISIBLE
            tvOrganIntro.text = organData?.synopsis
        } else {
            rlIntro.visibility = View.GONE
        }

        if (TextUtils.isEmpty(organData?.video)) {
            rlVideo.visibility = View.GONE
        } else {
            rlVideo.visibility = View.VISIBLE
            // The video field is used as a path under BASE_IMG_URL, in the same way as the banner
            // images.
            videoUrl = com.obnoria.zyeducation.http.HttpUrl.BASE_IMG_URL + organData?.video
            initVideo()
        }

        // Each list is cleared on every load, so repeated refreshes replace the items instead of
        // adding to them, and an empty list hides its section.
        evaluateList.clear()
        if (!evaluate.isNullOrEmpty()) {
            linKouBei.visibility = View.VISIBLE
            evaluateList.addAll(evaluate)
        } else linKouBei.visibility = View.GONE
        evluateAdapter?.notifyDataSetChanged()
        rvEvaluate.isFocusable = false

        teacherList.clear()
        if (!teacher.isNullOrEmpty()) {
            linTea.visibility = View.VISIBLE
            teacherList.addAll(teacher)
        } else linTea.visibility = View.GONE
        homeTeacherListAdapter?.notifyDataSetChanged()
        rvTeachers.isFocusable = false

        courseUnderList.clear()
        if (!underCourse.isNullOrEmpty()) {
            linOffline.visibility = View.VISIBLE
            courseUnderList.addAll(underCourse)
        } else linOffline.visibility = View.GONE
        courseUnderAdapter?.notifyDataSetChanged()
        rvUnderCourses.isFocusable = false
    }

    /**
     * Current course page. Only courseDataList writes it in this file, and CourseListSubscriber
     * gets the activity itself.
     */
    var pageNum = PageBean.defPageNum
    fun courseDataList(position: Int, isLoad: Boolean) {
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so weekType runs from 0 to 6. For
        // example, a Wednesday gives 4 - 1 = 3, which WeekUtils.toWeekEng2 turns into the request
        // value.
        val weekType = weekList[position].get(Calendar.DAY_OF_WEEK) - 1
        // The page number is this screen's own. Load-more requests the next page (CourseListSubscriber
        // takes it back if that fails) and any other request starts again at page 1.
        if (isLoad) {
            pageNum = pageNum + 1
        } else {
            pageNum = 1
        }
        // When no city is set, areaName is sent as an empty string.
        courseMap["areaName"] = BaseApp.cityBean?.areaName ?: ""
        courseMap["organUserId"] = organData?.userId ?: ""
        courseMap["weekType"] = WeekUtils.toWeekEng2(weekType)
        // This list asks only for "upper" courses; the offline list comes from courseLowerList in
        // the detail response.
        courseMap["courseMode"] = "upper"
        courseMap["pageNum"] = pageNum.toString()
        courseMap["pageSize"] = PageBean.defPageSize.toString()

        // isLoad is passed to the subscriber along with the activity.
        HttpRequest().send(HttpManager.request().getCourseList(courseMap),
                CourseListSubscriber(this, isLoad, this))
    }

    /**
     * isCollect flips only on a successful response; a rejected or failed call just shows a toast
     * and leaves the state and button unchanged.
     */
    private fun collect(userId: String) {
        HttpRequest().send(HttpManager.request().collect(userId),
                object : MyObservableSubscriber<ResultBean<String>>(this) {
                    override fun onSuccess(t: ResultBean<String>) {
                        if (t.isSuccess()) {
                            isCollect = !isCollect
                            updateCollect()
                        } else {
                            ToastUtils.showShort(t.msg)
                        }
                    }

                    override fun onFailed(errorMsg: String?) {
                        ToastUtils.showShort(errorMsg)
                    }

                })
    }

    private fun updateCollect() {
        // The followed state disables the button and greys its text. The other branch sets only
        // the text and icon.
        if (isCollect) {
            tvCollect.isEnabled = false
            tvCollect.text = "已关注"
            tvCollect.setTextColor(Color.parseColor("#999999"))
            tvCollect.setCompoundDrawablesRelativeWithIntrinsicBounds(ContextCompat.getDrawable(this,
                    R.mipmap.btn_ygz), null, null, null)
        } else {
            tvCollect.text = "关注"
            tvCollect.setCompoundDrawablesRelativeWithIntrinsicBounds(ContextCompat.getDrawable(this,
                    R.mipmap.btn_gz), null, null, null)
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.rlBack -> {
                finish()
            }
            R.id.rlTitleRight -> {
                popupShare?.let {
                    // The popup gets fresh share data and is shown only when it isn't already
                    // open, so repeated taps don't reopen it.
                    if (!it.isShowing) {
                        it.updateData(shareData)
                        it.showPopupWindow()
                    }
                }
            }
            //关注
            R.id.linCollect -> {
                // Follow and consult both go ahead only when TokenUtils.isEmptyToken returns
                // false.
                if (!TokenUtils.isEmptyToken(this))
                {
                    // Before the detail has loaded, collect is sent an empty userId.
                    collect(organData?.userId ?: "")
                }
            }
            R.id.tvAllEvaluate -> {
                startActivity(Intent(this,
                        EvaluateListActivity::class.java)
                        .putExtra("userId", organData?.userId))
            }
            //咨询
            R.id.linZiXun -> {
                if (!TokenUtils.isEmptyToken(this))
                {
                    // imAccid comes from the loaded detail and is null until then.
                    NimUIKit.startP2PSession(this, organData?.imAccid)
                }
            }
            R.id.linTeacherMore -> {
                // Both "more" entries pass type 1 and the whole OrganBean as the Serializable
                // "data" extra.
                startActivity(Intent(this,
                        GoldTeacherActivity::class.java)
                        .putExtras(Bundle().apply {
                            putInt("type", 1)
                            putSerializable("data", organData)
                        }))
            }
            R.id.linUnderCourse -> {
                startActivity(Intent(this,
                        RecommendCourseActivity::class.java)
                        .putExtras(Bundle().apply {
                            putInt("type", 1)
                            putSerializable("data", organData)
                        }))
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The result is also forwarded to UMShareAPI so that share flows started from the popup
        // can complete.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Layout whose views are reached through the synthetic imports used throughout this class.
     */
    override fun layoutId(): Int = R.layout.activity_organzition_detail

}
