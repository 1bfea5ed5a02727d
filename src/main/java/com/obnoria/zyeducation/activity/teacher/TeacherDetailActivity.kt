/*
 * Shows one teacher's profile: it loads the teacher detail by id and fills the header, intro,
 * optional intro video, linked organization and reviews, then lists the teacher's courses for a
 * day chosen from a seven-day strip. initView reads the "type" and "id" extras and builds the
 * three adapters and the calendar, and initData wires the listeners and starts teacherDetail. A
 * successful detail response goes to updateData, which sets teacherBean and organBean and, when
 * the teacher has a userId, calls courseDataList for today. courseDataList reads weekData,
 * selectWeekIndex, teacherBean and its own pageNum, so its teacher filter is empty until a detail
 * response has arrived. Back presses, config changes and a MessageBean event move the video player
 * between full-screen and inline through orientationUtils.
 */
package com.obnoria.zyeducation.activity.teacher

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Color
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.ToastUtils
import com.makeramen.roundedimageview.RoundedImageView
import com.netease.nim.uikit.api.NimUIKit
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder
import com.shuyu.gsyvideoplayer.utils.OrientationUtils
import com.umeng.socialize.UMShareAPI
import com.obnoria.zyeducation.BaseApp
import com.obnoria.zyeducation.R
import com.obnoria.zyeducation.activity.BaseActivity
import com.obnoria.zyeducation.activity.EvaluateListActivity
import com.obnoria.zyeducation.activity.PicPreviewActivity
import com.obnoria.zyeducation.activity.course.CourseDetailActivity
import com.obnoria.zyeducation.activity.organ.OrganizationDetailActivity
import com.obnoria.zyeducation.adapter.BaseRecyclerAdapter
import com.obnoria.zyeducation.adapter.ImageListAdapter
import com.obnoria.zyeducation.bean.BaseBean
import com.obnoria.zyeducation.bean.CourseBean
import com.obnoria.zyeducation.bean.EvaluateBean
import com.obnoria.zyeducation.bean.MessageBean
import com.obnoria.zyeducation.bean.OrganBean
import com.obnoria.zyeducation.bean.PageBean
import com.obnoria.zyeducation.bean.ResultBean
import com.obnoria.zyeducation.bean.ShareBean
import com.obnoria.zyeducation.bean.TeacherBean
import com.obnoria.zyeducation.callback.OnCallback
import com.obnoria.zyeducation.callback.OnItemClickListener
import com.obnoria.zyeducation.custom.CusDialog
import com.obnoria.zyeducation.http.HttpManager
import com.obnoria.zyeducation.http.HttpRequest
import com.obnoria.zyeducation.http.MyObservableSubscriber
import com.obnoria.zyeducation.popup.PopupShare
import com.obnoria.zyeducation.utils.DateUtils
import com.obnoria.zyeducation.utils.ImageLoader
import com.obnoria.zyeducation.utils.ImageUrlSplit
import com.obnoria.zyeducation.utils.MyBarUtils
import com.obnoria.zyeducation.utils.TokenUtils
import com.obnoria.zyeducation.utils.WeekUtils
import java.io.Serializable
import java.util.ArrayList
import java.util.Calendar
import java.util.HashMap
import kotlinx.android.synthetic.main.activity_teacher_detail.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class TeacherDetailActivity : BaseActivity(), View.OnClickListener {

    override fun layoutId(): Int {
        return R.layout.activity_teacher_detail
    }

    /**
     * Handles clicks for the views registered at the end of initData. Follow, consult and invite
     * return early whenever TokenUtils.isEmptyToken returns true; the other actions run without
     * that check.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btnBack -> {
                finish()
            }
            R.id.linCollect -> {
                if (TokenUtils.isEmptyToken(this)) return
                // Before any detail has loaded, teacherBean is null and an empty userId is sent.
                collect(teacherBean?.userId ?: "")
            }
            R.id.linZiXun -> {
                if (TokenUtils.isEmptyToken(this)) return
                NimUIKit.startP2PSession(this, teacherBean?.imAccid)
            }
            R.id.tvAllEvaluate -> {
                startActivity(Intent(this, EvaluateListActivity::class.java).putExtra("userId", teacherBean?.userId))
            }
            R.id.tvInviteTeacher -> {
                if (TokenUtils.isEmptyToken(this)) return
                // The alert reports the user's choice through the callback, and only a value of 1
                // sends the invitation.
                CusDialog.showAlert(this, "确认要邀请吗？", false, false, object : OnCallback<Int> {
                    override fun callback(t: Int?) {
                        if (t == 1) {
                            organManageTeacher(teacherBean?.userId ?: "")
                        }
                    }
                })
            }
            R.id.linOrgan -> {
                startActivity(Intent(this, OrganizationDetailActivity::class.java).putExtra("id", organBean?.id))
            }
            R.id.tvChat -> {
                NimUIKit.startP2PSession(this, teacherBean?.imAccid)
            }
        }
    }

    /**
     * A "type" extra of 1 shows the invite row; any other value leaves that row as the layout
     * defines it.
     */
    private var type = 0
    private var teacherBean: TeacherBean? = null
    private var organBean: OrganBean? = null

    private var popupShare: PopupShare? = null
    /**
     * updateData fills this and the share button passes it to the popup each time the popup opens,
     * so the popup shows the last loaded teacher.
     */
    private var shareData = ShareBean()

    override fun initView() {
        titleView.let {
            MyBarUtils.setTitleRelay(this, true, titleView)
        }

        // orientationUtils has to exist before resolveRotation, onConfigurationChanged and
        // onBackPressed read its screenType. The player's own back arrow stays hidden until full
        // screen shows it.
        orientationUtils = OrientationUtils(this, gsyPlayer)
        gsyPlayer.findViewById<ImageView>(R.id.backView).visibility = View.GONE

        rvEvaluate.layoutManager = LinearLayoutManager(this)
        rvEvaluate.isNestedScrollingEnabled = false

        rvCourses.layoutManager = LinearLayoutManager(this)
        rvCourses.isNestedScrollingEnabled = false

        rvWeeks.isNestedScrollingEnabled = false
        // Seven columns put the whole week strip on a single row.
        rvWeeks.layoutManager = GridLayoutManager(this, 7)

        if (intent.extras != null) {
            type = intent.extras!!.getInt("type", 0)
            teacherId = intent.extras!!.getString("id", "")
        }

        if (type == 1) {
            linInviteTeacher.visibility = View.VISIBLE
        }

        // Width handed to every review's image grid. For example, a 1080px-wide screen at density
        // 3 gives 1080 - 240 = 840.
        imgWidth = ScreenUtils.getAppScreenWidth() - SizeUtils.dp2px(80f)

        // The share popup is as wide as the screen and half as tall as it is wide.
        popupShare = PopupShare(this, ScreenUtils.getAppScreenWidth(), ScreenUtils.getAppScreenWidth() / 2)
        // Each review row builds a new three-column image grid from the list
        // ImageUrlSplit.splitToList makes of its imgs. Tapping an image opens the preview with the
        // whole imgs value and the tapped index.
        evaluateAdapter = BaseRecyclerAdapter(evaluateList, R.layout.view_teacher_evluate_list, object : BaseRecyclerAdapter.OnBindViewListener<EvaluateBean> {
            override fun onItemViewBinding(viewHolder: RecyclerView.ViewHolder, position: Int) {
                val imgHead = viewHolder.itemView.findViewById<RoundedImageView>(R.id.imgHead)
                val tvNickname = viewHolder.itemView.findViewById<TextView>(R.id.tvNickname)
                val tvTime = viewHolder.itemView.findViewById<TextView>(R.id.tvTime)

                val tvContent = viewHolder.itemView.findViewById<TextView>(R.id.tvEvaluateContent)

                val ratingBar = viewHolder.itemView.findViewById<RatingBar>(R.id.ratingBar2)
                val rvImgs = viewHolder.itemView.findViewById<RecyclerView>(R.id.rvEvluateImgs)
                rvImgs.layoutManager = GridLayoutManager(this@TeacherDetailActivity, 3)

                val imgList = ArrayList<String>()
                imgList.addAll(ImageUrlSplit.splitToList(evaluateList[position].imgs))
                val imgAdapter = ImageListAdapter(this@TeacherDetailActivity, imgList, imgWidth)
                rvImgs.adapter = imgAdapter
                rvImgs.isFocusable = false

                imgAdapter.setOnItemClickListener(object : OnItemClickListener<Int> {
                    override fun onClick(data: Int?) {
                        startActivity(Intent(this@TeacherDetailActivity, PicPreviewActivity::class.java).putExtra("path", evaluateList[position].imgs).putExtra("index", data as Serializable?))
                    }
                })

                ImageLoader.showImageUrl(this@TeacherDetailActivity, evaluateList[position].headImg, imgHead)
                tvNickname.text = evaluateList[position].nickname
                // The score is halved for the rating bar, so a score of 9 shows 4.5. A null, zero
                // or negative score shows 0.
                val score = evaluateList[position].score
                if (score != null) {
                    if (score > 0) {
                        ratingBar.rating = score / 2
                    } else {
                        ratingBar.rating = 0f
                    }
                } else {
                    ratingBar.rating = 0f
                }
                tvTime.text = DateUtils.toYMD(DateUtils.toTime(evaluateList[position].createTime))
                tvContent.text = evaluateList[position].content

            }
        })
        rvEvaluate.adapter = evaluateAdapter
        rvEvaluate.isFocusable = false

        // Course rows show a cover, an optional tag icon, the name, the types and the price, and
        // open CourseDetailActivity with the course id when tapped.
        courseAdapter = BaseRecyclerAdapter(courseList, R.layout.view_teacher_course_list, object : BaseRecyclerAdapter.OnBindViewListener<CourseBean> {
            override fun onItemViewBinding(viewHolder: RecyclerView.ViewHolder, position: Int) {
                val linContent = viewHolder.itemView.findViewById<LinearLayout>(R.id.linContent)
                val imgCover = viewHolder.itemView.findViewById<RoundedImageView>(R.id.imgCover)
                val imgTag = viewHolder.itemView.findViewById<ImageView>(R.id.imgTag)
                val tvCourseName = viewHolder.itemView.findViewById<TextView>(R.id.tvTitle)
                val tvCourseType = viewHolder.itemView.findViewById<TextView>(R.id.tvType)
                val tvPrice = viewHolder.itemView.findViewById<TextView>(R.id.tvPrice)

                ImageLoader.showImageUrl(this@TeacherDetailActivity, ImageUrlSplit.split(courseList[position].imgs), imgCover)

                // Only "lower" courses show the tag view. The three known tags each pick an icon,
                // and any other tag value sets no image.
                if (courseList[position].courseMode == "lower") {
                    imgTag.visibility = View.VISIBLE
                    when (courseList[position].courseTag) {
                        "educationCourse" -> //私教课
                            imgTag.setImageResource(R.mipmap.table_sjk)
                        "groupCourse" -> //拼团课
                            imgTag.setImageResource(R.mipmap.table_ttk)
                        "experienceCourse" -> //体验课
                            imgTag.setImageResource(R.mipmap.table_tyk)
                    }
                } else {
                    imgTag.visibility = View.GONE
                }

                tvCourseName.text = courseList[position].courseName
                // A typeName such as "a,b" is shown as "a | b".
                tvCourseType.text = courseList[position].typeName?.replace(",", " | ")
                // The price is shown with two decimals, so 12.5 appears as "12.50".
                tvPrice.text = String.format("%.2f", courseList[position].price)

                linContent.setOnClickListener {
                    startActivity(Intent(this@TeacherDetailActivity, CourseDetailActivity::class.java).putExtra("id", courseList[position].id))
                }
            }
        })
        rvCourses.adapter = courseAdapter
        rvCourses.isNestedScrollingEnabled = false

        // Runs last, after rvWeeks already has its grid layout manager.
        initCalendar()
    }

    override fun initData() {
        titleView.btnBack.setOnClickListener { finish() }
        // The share popup opens only when it is not already showing, and its data is refreshed
        // first.
        titleView.btnRightImg.setOnClickListener {
            popupShare?.let {
                if (!it.isShowing) {
                    popupShare?.updateData(shareData)
                    popupShare?.showPopupWindow()
                }
            }
        }

        // Pull-to-refresh reloads only the detail. The course list is reloaded from updateData,
        // which also resets the selected day to today.
        refresh.setOnRefreshListener {
            teacherDetail()
        }

        // Load-more requests the next page for whichever day is currently selected.
        refresh.setOnLoadMoreListener {
            courseDataList(selectWeekIndex, true)
        }

        teacherDetail()

        titleView.btnBack.setOnClickListener(this)
        tvAllEvaluate.setOnClickListener(this)
        linZiXun.setOnClickListener(this)
        tvInviteTeacher.setOnClickListener(this)
        linCollect.setOnClickListener(this)
        linOrgan.setOnClickListener(this)
        tvChat.setOnClickListener(this)

    }

    private val evaluateList = ArrayList<EvaluateBean>()
    private var evaluateAdapter: BaseRecyclerAdapter<EvaluateBean>? = null
    private var imgWidth = 0

    private var courseList = ArrayList<CourseBean>()
    private var courseAdapter: BaseRecyclerAdapter<CourseBean>? = null

    /**
     * When the teacher has a video, updateData replaces this with the image base URL plus the
     * video path before it calls initVideo.
     */
    private var videoUrl = "https://vodpub2.v.news.cn/original/20191122/94cb0688e99a4c5681f20ccf9cb4b4c2.mp4"
    private var teacherId = ""

    /**
     * Configures the player each time updateData finds a video, so a refresh rebuilds it. The
     * thumbnail is loaded from the video URL into a new ImageView. Full screen is locked to
     * landscape, auto-rotation is off and playback starts once the video is prepared.
     */
    private fun initVideo() {
        val thumbImg = ImageView(this)
        ImageLoader.loadVideoImg(this, videoUrl, thumbImg)
        GSYVideoOptionBuilder()
                .setThumbImageView(thumbImg)
                .setUrl(videoUrl)
                .setCacheWithPlay(true)
                .setIsTouchWiget(true)
                .setRotateViewAuto(false)
                .setLockLand(true)
                .setShowFullAnimation(false)
                .setNeedLockFull(true)
                .setSeekRatio(1F)
                .setStartAfterPrepared(true)
                .setGSYVideoProgressListener { progress, secProgress, currentPosition, duration ->

                }
                .build(gsyPlayer)
    }

    /**
     * Toggles between full-screen and inline playback, and does nothing when the teacher has no
     * video. A portrait screenType means the player is going full screen: the title bar and bottom
     * bar are hidden and the player takes the full screen height. Otherwise they come back and the
     * player returns to 194dp.
     */
    private fun resolveRotation() {
        if (!TextUtils.isEmpty(teacherBean?.video)) {
            if (orientationUtils?.screenType == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                LogUtils.e("====横屏")
                titleView.visibility = View.GONE
                linBottom.visibility = View.GONE
                gsyPlayer.findViewById<ImageView>(R.id.backView).visibility = View.VISIBLE
                val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtils.getScreenHeight())
                gsyPlayer.layoutParams.height = ScreenUtils.getScreenHeight()
            } else {
                LogUtils.e("====竖屏")
                titleView.visibility = View.VISIBLE
                linBottom.visibility = View.VISIBLE
                gsyPlayer.findViewById<ImageView>(R.id.backView).visibility = View.GONE
                gsyPlayer.showFull()
                val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, SizeUtils.dp2px(194f))
                gsyPlayer.layoutParams.height = SizeUtils.dp2px(194f)
            }

            // The orientation switch itself happens here, after the views have been set for the
            // target state.
            orientationUtils?.resolveByClick()
        }
    }

    private var orientationUtils: OrientationUtils? = null

    private var weekData = ArrayList<Calendar>()
    private var weekAdapter: BaseRecyclerAdapter<Calendar>? = null
    /**
     * Fills weekData with today plus the next six days, so a Friday start gives Friday through
     * Thursday. The dates are fixed when the screen opens.
     */
    private fun initCalendar() {
        for (i in 0..6) {
            val calendar = Calendar.getInstance()
            calendar.add(Calendar.DAY_OF_MONTH, i)
            weekData.add(calendar)
        }

        weekAdapter = BaseRecyclerAdapter(weekData, R.layout.popup_appointment_week_item, object : BaseRecyclerAdapter.OnBindViewListener<Calendar> {
            override fun onItemViewBinding(viewHolder: RecyclerView.ViewHolder, position: Int) {
                val tvWeek = viewHolder.itemView.findViewById<TextView>(R.id.tvWeek)
                val tvMonthDay = viewHolder.itemView.findViewById<TextView>(R.id.tvMonthDay)
                val linWeek = viewHolder.itemView.findViewById<LinearLayout>(R.id.linWeek)
                tvMonthDay.text = DateUtils.toYearMonth(weekData[position].time.time)
                if (position == 0) {
                    tvWeek.text = "今天"
                } else if (position == 1) {
                    tvWeek.text = "明天"
                } else {
                    // Positions 0 and 1 read "today" and "tomorrow". Later days pass DAY_OF_WEEK -
                    // 1 to WeekUtils, where Sunday is 0 and Saturday is 6.
                    tvWeek.text = WeekUtils.toWeek(weekData[position].get(Calendar.DAY_OF_WEEK) - 1)
                }

                // The selected day gets white text on a red background, and every other day gets
                // dark text on a transparent background.
                if (selectWeekIndex == position) {
                    tvWeek.setTextColor(Color.parseColor("#ffffff"))
                    tvMonthDay.setTextColor(Color.parseColor("#ffffff"))
                    linWeek.setBackgroundResource(R.drawable.bg_arc_3_red)
                } else {
                    tvWeek.setTextColor(Color.parseColor("#333333"))
                    tvMonthDay.setTextColor(Color.parseColor("#999999"))
                    linWeek.setBackgroundColor(Color.parseColor("#00000000"))
                }

                // Tapping a day selects it, redraws all seven cells and loads page 1 of that day's
                // courses.
                linWeek.setOnClickListener {
                    selectWeekIndex = position
                    weekAdapter?.notifyDataSetChanged()
                    //设置课程列表
                    courseDataList(selectWeekIndex, false)
                }
            }
        })

        rvWeeks.adapter = weekAdapter
    }

    /**
     * Index into weekData, from 0 to 6. Both the day cells and load-more read it.
     */
    internal var selectWeekIndex = 0

    /**
     * Hides the video container when there is no video. Otherwise the change goes to the player,
     * with both flags true only while orientationUtils reports landscape.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        //如果旋转了就全屏
        if (TextUtils.isEmpty(teacherBean?.video)) {
            rlVideo.visibility = View.GONE
        } else {
            if (orientationUtils?.screenType == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                gsyPlayer.onConfigurationChanged(this, newConfig, orientationUtils, true, true)
            } else {
                gsyPlayer.onConfigurationChanged(this, newConfig, orientationUtils, false, false)
            }
        }
    }

    /**
     * In landscape, back leaves full screen through resolveRotation instead of closing the screen.
     */
    override fun onBackPressed() {
        if (orientationUtils?.screenType == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            resolveRotation()
        } else {
            super.onBackPressed()
        }

    }

    /**
     * The back key goes through onBackPressed so the same landscape rule applies, and the key is
     * always consumed.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed()
            true
        } else super.onKeyDown(keyCode, event)

    }

    /**
     * Playback is paused only when both a current player and a player manager exist and the
     * manager reports playing.
     */
    override fun onPause() {
        super.onPause()
        if (gsyPlayer.currentPlayer != null && GSYVideoManager.instance().curPlayerManager != null) {
            if (GSYVideoManager.instance().curPlayerManager.isPlaying) {
                gsyPlayer.onVideoPause()
            }
        }
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * Releases the player and the orientation listener, and unregisters from the EventBus
     * registration made in onStart.
     */
    override fun onDestroy() {
        super.onDestroy()
        gsyPlayer.release()
        orientationUtils?.releaseListener()
        EventBus.getDefault().unregister(this)
    }

    /**
     * onStart runs again each time the screen returns, and EventBus refuses a second registration
     * of the same subscriber, hence the check.
     */
    override fun onStart() {
        super.onStart()
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    /**
     * A MessageBean of type 1 posted elsewhere toggles full screen. It is delivered on the main
     * thread because it touches views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MessageBean) {
        if (event.type != null) {
            if (event.type == 1) {
                resolveRotation()
            }
        }
    }

    /**
     * Requests the detail for teacherId and hands a successful body to updateData. That method
     * starts the course load, which stops the refresh indicator.
     */
    private fun teacherDetail() {
        HttpRequest<BaseBean<TeacherBean>>().send(HttpManager.request().getTeacherDetail(teacherId), object : MyObservableSubscriber<ResultBean<BaseBean<TeacherBean>>>(this) {
            override fun onSuccess(t: ResultBean<BaseBean<TeacherBean>>) {
                if (t.isSuccess) {
                    t.data?.let { updateData(it) }
                } else {
                    ToastUtils.showShort(t.msg)
                }
                // Without a teacher's userId no course list reload follows to stop the refresh
                // indicator, so it stops here.
                if (!t.isSuccess || t.data?.lecturerAttestationVO?.userId == null) finishRefresh(refresh)
            }

            // A failed request shows its message only when there is one, and always stops the
            // refresh indicator.
            override fun onFailed(t: String?) {
                if (!TextUtils.isEmpty(t)) {
                    ToastUtils.showShort(t)
                }
                finishRefresh(refresh)
            }
        })
    }

    /**
     * Reused for every course request. All five keys are written on each call, so no value from an
     * earlier day or page carries over.
     */
    private val courseMap = HashMap<String, String>()

    private var pageNum = PageBean.defPageNum
    /**
     * The weekday comes from DAY_OF_WEEK - 1, so a Wednesday (4) gives 3, which
     * WeekUtils.toWeekEng2 turns into the weekType sent to the server.
     */
    internal fun courseDataList(position: Int, isLoad: Boolean) {
        val week = weekData[position].get(Calendar.DAY_OF_WEEK) - 1

        if (isLoad) {
            // The page counter is this screen's own. Load-more advances it by one (a failed
            // request takes it back), and any fresh load sets it back to 1 before the request is
            // built.
            pageNum += 1
        } else {
            pageNum = 1
        }

        courseMap["areaName"] = BaseApp.cityBean?.areaName ?: ""
        courseMap["organTeacher"] = teacherBean?.userId ?: ""
        courseMap["weekType"] = WeekUtils.toWeekEng2(week)

        courseMap["pageNum"] = pageNum.toString()
        courseMap["pageSize"] = PageBean.defPageSize.toString()


        HttpRequest<BaseBean<List<CourseBean>>>().send(HttpManager.request().getCourseList(courseMap), object : MyObservableSubscriber<ResultBean<BaseBean<List<CourseBean>>>>(this) {
            override fun onSuccess(t: ResultBean<BaseBean<List<CourseBean>>>) {
                if (t.isSuccess) {
                    // A fresh load replaces the list and load-more appends to it.
                    if (!isLoad) {
                        courseList.clear()
                    }
                    t.data?.list?.let {
                        courseList.addAll(it)
                    }
                    courseAdapter?.notifyDataSetChanged()

                    // Load-more stays on while the server total differs from the rows held or is
                    // missing. For example, a total of 25 with 25 rows loaded turns it off.
                    if (t.data?.total == null || t.data?.total != courseList.size) {
                        refresh.setEnableLoadMore(true)
                    } else {
                        refresh.setEnableLoadMore(false)
                    }
                } else {
                    ToastUtils.showShort(t.msg)
                    // Undoing the increment makes the next load-more ask for the same page again.
                    if (isLoad) pageNum--
                }

                // The refresh or load-more indicator stops whether or not the response succeeded.
                finishRefresh(refresh)

            }

            override fun onFailed(t: String?) {
                if (!TextUtils.isEmpty(t)) {
                    ToastUtils.showShort(t)
                }
                if (isLoad) pageNum--

                finishRefresh(refresh)
            }
        })
    }

    private var isCollect = false


    /**
     * Copies the detail response into the fields and views. The local evaluateList shadows the
     * field, which is reached through this further down.
     */
    private fun updateData(data: BaseBean<TeacherBean>) {
        teacherBean = data.lecturerAttestationVO
        organBean = data.mechanismAttestationBaseInfoVO

        val evaluateList = data.commentList

        shareData.type = "teacher"
        shareData.title = teacherBean?.nickname
        shareData.id = teacherBean?.id
        // The share cover is the image base URL joined with what ImageUrlSplit.split returns for
        // headImg.
        shareData.cover = com.obnoria.zyeducation.http.HttpUrl.BASE_IMG_URL + ImageUrlSplit.split(teacherBean?.headImg)
        shareData.content = teacherBean?.synopsis
        // Courses load only when the teacher has a userId, starting again from today.
        teacherBean?.userId?.let {
            shareData.userId = it
            selectWeekIndex = 0
            //设置课程列表
            courseDataList(selectWeekIndex, false)
        }

        // The teacher counts as followed only when isFollow() returns 1.
        isCollect = teacherBean?.isFollow() == 1
        updateCollect()

        ImageLoader.showImageUrl(this, teacherBean?.headImg, imgHead)
        tvName.text = teacherBean?.nickname
        tvCourseType.text = teacherBean?.teachingType?.replace(",", " | ")
        tvQualifications.text = teacherBean?.qualificationsName?.replace(",", " ")

        if (TextUtils.isEmpty(teacherBean?.synopsis)) {
            rlIntro.visibility = View.GONE
        } else {
            rlIntro.visibility = View.VISIBLE
            tvTeacherIntro.text = teacherBean?.synopsis
        }

        ImageLoader.showImageUrl(this, ImageUrlSplit.split(teacherBean?.img), imgBg)

        if (TextUtils.isEmpty(teacherBean?.video)) {
            rlVideo.visibility = View.GONE
        } else {
            rlVideo.visibility = View.VISIBLE
            videoUrl = com.obnoria.zyeducation.http.HttpUrl.BASE_IMG_URL + teacherBean?.video
            initVideo()
        }

        if (organBean != null) {
            linOrgan.visibility = View.VISIBLE
            ImageLoader.showImageUrl(this, organBean?.mechanismLogo, imgOrganHead)
            tvOrganName.text = organBean?.mechanismName
            tvOrganAddress.text = organBean?.areaName + organBean?.mechanismAddress

            val avgScore = organBean?.avgScore
            if (avgScore != null && avgScore > 0) {
                // The organization's average score is halved for its rating bar in the same way as
                // review scores.
                ratingOrgan.rating = avgScore / 2
            } else {
                ratingOrgan.rating = 0f
            }
        } else {
            linOrgan.visibility = View.GONE
        }

        // Old reviews are cleared before new ones are added, and an empty or missing list hides
        // the review section.
        this.evaluateList.clear()
        if (evaluateList != null && evaluateList.isNotEmpty()) {
            this.evaluateList.addAll(evaluateList)
            evaluateAdapter?.notifyDataSetChanged()
        } else {
            linKoubei.visibility = View.GONE
        }
    }

    /**
     * Sends an "invitation" for the teacher. An empty userId shows a "data error" toast and sends
     * nothing, and a success shows "submitted" and closes the screen.
     */
    private fun organManageTeacher(userId: String) {
        if (TextUtils.isEmpty(userId)) {
            ToastUtils.showShort("数据错误")
            return
        }
        HttpRequest<String>().send(HttpManager.request().organManageTeacher("invitation", userId), object : MyObservableSubscriber<ResultBean<String>>(this) {
            override fun onSuccess(t: ResultBean<String>) {
                if (t.isSuccess) {
                    ToastUtils.showShort("提交成功")
                    finish()
                } else {
                    ToastUtils.showShort(t.msg)
                }
            }

            override fun onFailed(t: String?) {
                ToastUtils.showShort(t)
            }
        })
    }


    /**
     * On success the local follow state flips and the button is redrawn without reloading the
     * detail.
     */
    private fun collect(userId: String) {
        HttpRequest<String>().send(HttpManager.request().collect(userId), object : MyObservableSubscriber<ResultBean<String>>(this) {
            override fun onSuccess(t: ResultBean<String>) {
                if (t.isSuccess) {
                    isCollect = !isCollect
                    updateCollect()
                } else {
                    ToastUtils.showShort(t.msg)
                }
            }

            override fun onFailed(t: String?) {
                ToastUtils.showShort(t)
            }
        })
    }

    /**
     * A followed teacher gets a disabled, grey "followed" label. Otherwise the label reads
     * "follow" with its own icon.
     */
    private fun updateCollect() {
        if (isCollect) {
            tvCollect.isEnabled = false
            tvCollect.text = "已关注"
            tvCollect.setTextColor(Color.parseColor("#999999"))
            tvCollect.setCompoundDrawablesRelativeWithIntrinsicBounds(ContextCompat.getDrawable(this, R.mipmap.btn_ygz), null, null, null)
        } else {
            tvCollect.text = "关注"
            tvCollect.setCompoundDrawablesRelativeWithIntrinsicBounds(ContextCompat.getDrawable(this, R.mipmap.btn_gz), null, null, null)
        }
    }

    /**
     * Every activity result is also passed on to UMShareAPI, which the share popup relies on.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)
    }
}
