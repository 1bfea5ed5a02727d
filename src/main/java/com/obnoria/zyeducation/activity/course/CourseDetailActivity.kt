/*
 * Shows one course's details and lets the user share, book or chat about it. initView reads the
 * course id from the launching intent, sets up the collapsing-toolbar styling, creates the two
 * popups and configures the banner with an empty list. initData sends the detail request and
 * registers the click handlers. On success, updateData stores the course in courseData, fills the
 * banner, share data, price and either the organization or teacher section, then hands the course
 * to the appointment popup. Most click actions read courseData, so before the response they pass
 * null values.
 */
package com.obnoria.zyeducation.activity.course

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.ToastUtils
import com.google.android.material.appbar.AppBarLayout
import com.netease.nim.uikit.api.NimUIKit
import com.umeng.socialize.UMShareAPI
import com.youth.banner.BannerConfig
import com.youth.banner.Transformer
import com.youth.banner.listener.OnBannerListener
import com.obnoria.zyeducation.R
import com.obnoria.zyeducation.activity.BaseActivity
import com.obnoria.zyeducation.activity.BaseActivityPermissionsDispatcher
import com.obnoria.zyeducation.activity.MapActivity
import com.obnoria.zyeducation.activity.PicPreviewActivity
import com.obnoria.zyeducation.activity.order.OrderSubmitActivity
import com.obnoria.zyeducation.activity.organ.OrganizationDetailActivity
import com.obnoria.zyeducation.activity.teacher.TeacherDetailActivity
import com.obnoria.zyeducation.bean.CourseBean
import com.obnoria.zyeducation.bean.ResultBean
import com.obnoria.zyeducation.bean.ShareBean
import com.obnoria.zyeducation.callback.AppBarStateChangeListener
import com.obnoria.zyeducation.conf.BannerImageConf
import com.obnoria.zyeducation.http.HttpManager
import com.obnoria.zyeducation.http.HttpRequest
import com.obnoria.zyeducation.http.MyObservableSubscriber
import com.obnoria.zyeducation.popup.PopupAppointment
import com.obnoria.zyeducation.popup.PopupShare
import com.obnoria.zyeducation.utils.ImageLoader
import com.obnoria.zyeducation.utils.ImageUrlSplit
import com.obnoria.zyeducation.utils.MyBarUtils
import com.obnoria.zyeducation.utils.TagUtils
import com.obnoria.zyeducation.utils.TokenUtils
import kotlinx.android.synthetic.main.activity_course_detail.*
import permissions.dispatcher.PermissionUtils

/**
 * 课程详情
 */
class CourseDetailActivity : BaseActivity(), View.OnClickListener {
    /**
     * Stays null until a successful detail response reaches updateData; onClick and the banner
     * click read it through safe calls.
     */
    private var courseData:CourseBean? = null
    /**
     * Created in initView; onClick checks for null so a tap before then does nothing.
     */
    private var popupShare: PopupShare?=null
    private var popupAppointment: PopupAppointment?=null
    /**
     * Holds full image URLs; updateData clears it before refilling, so a repeated response does
     * not append duplicates.
     */
    private val bannerList= ArrayList<String>()
    /**
     * Mutated in place by updateData and passed to popupShare each time the share popup opens, so
     * the popup always receives the latest course fields.
     */
    private var shareData=ShareBean()
    /**
     * Stays empty when the intent has no extras, and the request is then sent with an empty id.
     */
    private var courseId:String=""

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.rlBack->finish()
            R.id.rlTitleRight->{
                // The share popup receives the current share data just before it is shown, and
                // only if it is not already visible.
                if (popupShare!=null ){
                    if (!popupShare!!.isShowing){
                        popupShare?.updateData(shareData)
                        popupShare?.showPopupWindow()
                    }
                }
            }
            //预约
            R.id.linAppointment->{
                // Booking and chat only proceed when TokenUtils.isEmptyToken returns false for
                // this activity.
                if (!TokenUtils.isEmptyToken(this@CourseDetailActivity)) {
                    // "lower" courses (labelled 线下 in updateData) go straight to order submission
                    // with the whole course serialized under "course"; any other mode uses the
                    // appointment popup.
                    if (courseData?.courseMode == "lower"){
                        val bundle=Bundle()
                        bundle.putSerializable("course",courseData)
                        startActivity(Intent(this@CourseDetailActivity,OrderSubmitActivity::class.java).putExtras(bundle))
                    }else{
                        // When the file permissions are missing, only the permission request runs;
                        // this tap does not open the popup, so the user has to tap again
                        // afterwards.
                        if (PermissionUtils.hasSelfPermissions(this@CourseDetailActivity, *getFilePermiss())){
                            if (popupAppointment!=null){
                                if (!popupAppointment!!.isShowing){
                                    popupAppointment?.showPopupWindow()
                                }
                            }
                        }else{
                            BaseActivityPermissionsDispatcher.showPermissionFileWithPermissionCheck(this@CourseDetailActivity)
                        }
                    }
                }
            }
            R.id.linZiXun->{
                if (!TokenUtils.isEmptyToken(this@CourseDetailActivity)) {
                    // The chat partner is the course's teacherImAccid, which is null if the course
                    // has not loaded yet.
                    NimUIKit.startP2PSession(this@CourseDetailActivity, courseData?.teacherImAccid)
                }

            }
            // This row and linCourseTeacher both open the same teacher screen with the lecturer's
            // userId.
            R.id.rlDetailTeacher->startActivity(Intent(this,TeacherDetailActivity::class.java).putExtra("id",courseData?.lecturerDetails?.userId))
            R.id.rlDetailOrgan->startActivity(Intent(this,OrganizationDetailActivity::class.java).putExtra("id",courseData?.organDetails?.userId))
            R.id.linCourseTeacher->startActivity(Intent(this,TeacherDetailActivity::class.java).putExtra("id",courseData?.lecturerDetails?.userId))
            // The map screen receives the course coordinates as "lat" and "lon" extras.
            R.id.tvAddress->startActivity(Intent(this, MapActivity::class.java).putExtra("lat",courseData?.latitude).putExtra("lon",courseData?.longitude))
        }
    }


    override fun layoutId(): Int = R.layout.activity_course_detail

    override fun initView() {
        MyBarUtils.setTitle(this@CourseDetailActivity,true)
        if (this@CourseDetailActivity.intent.extras!=null){
            // Whenever extras are present, the "id" string is required, because of the non-null
            // assertion.
            courseId=this@CourseDetailActivity.intent.extras?.getString("id")!!
        }
        // Expanded and intermediate states look the same (transparent scrim, white title and
        // icons); only the fully collapsed state switches to a white scrim with dark text and dark
        // icons.
        appbar.addOnOffsetChangedListener(object :AppBarStateChangeListener(){
            override fun onStateChanged(appBarLayout: AppBarLayout, state: State) {
                when(state){
                    State.EXPANDED->{
                        //展开状态
                        collapsing_toolbar.setContentScrimResource(R.color.transparent)
                        tvTitle.setTextColor(Color.parseColor("#FFFFFF"))
                        imgBack.setImageResource(R.mipmap.icon_arrow_white)
                        imgTitleRight.setImageResource(R.mipmap.icon_share)
                    }
                    State.COLLAPSED->{
                        //折叠状态
                        collapsing_toolbar.setContentScrimResource(R.color.white)
                        tvTitle.setTextColor(Color.parseColor("#333333"))
                        imgBack.setImageResource(R.mipmap.icon_return)
                        imgTitleRight.setImageResource(R.mipmap.icon_share_black)
                    }
                    else->{
                        //中间状态
                        collapsing_toolbar.setContentScrimResource(R.color.transparent)
                        tvTitle.setTextColor(Color.parseColor("#FFFFFF"))
                        imgBack.setImageResource(R.mipmap.icon_arrow_white)
                        imgTitleRight.setImageResource(R.mipmap.icon_share)
                    }
                }
            }
        })
        // Both popups span the screen width; the share popup is half the width tall, and the
        // appointment popup half the screen height.
        popupShare= PopupShare(this@CourseDetailActivity,ScreenUtils.getAppScreenWidth(),ScreenUtils.getAppScreenWidth()/2)
        popupAppointment= PopupAppointment(this@CourseDetailActivity,ScreenUtils.getAppScreenWidth(),ScreenUtils.getAppScreenHeight()/2)
        // The banner is configured here while bannerList is still empty; updateData supplies the
        // images and starts it later.
        initCoverList()

    }

    override fun initData() {
        courseDataDetail()
        rlBack.setOnClickListener (this)
        rlTitleRight.setOnClickListener (this)
        linAppointment.setOnClickListener (this)
        linZiXun.setOnClickListener (this)
        rlDetailTeacher.setOnClickListener (this)
        rlDetailOrgan.setOnClickListener (this)
        linCourseTeacher.setOnClickListener (this)
        tvAddress.setOnClickListener (this)
    }

    private fun initCoverList() {
        banCover.setBannerStyle(BannerConfig.CIRCLE_INDICATOR)
        banCover.setImageLoader(BannerImageConf())
        banCover.setImages(bannerList)
        banCover.setBannerAnimation(Transformer.Default)
        banCover.isAutoPlay(false)
        // 5 * 1000 = 5000 ms between pages whenever autoplay runs.
        banCover.setDelayTime(5 * 1000)
        banCover.setOnBannerListener(object : OnBannerListener {
            override fun OnBannerClick(position: Int) {
                // The preview receives the raw imgs string rather than the prefixed bannerList
                // URLs, plus the clicked page index.
                startActivity(Intent(this@CourseDetailActivity,PicPreviewActivity::class.java)
                    .putExtra("path",courseData?.imgs).putExtra("index",position))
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
     * Autoplay is stopped on pause and restarted in onResume, so paging only runs while the screen
     * is in the foreground.
     */
    override fun onPause() {
        super.onPause()
        banCover?.stopAutoPlay()
    }

    override fun onResume() {
        super.onResume()
        banCover?.startAutoPlay()
    }

    fun courseDataDetail() {
        HttpRequest().send(HttpManager.request().getCourseDetail(courseId),object: MyObservableSubscriber<ResultBean<CourseBean>>(this@CourseDetailActivity){
            override fun onSuccess(t: ResultBean<CourseBean>) {
                // A response marked unsuccessful shows the server message; a successful one with
                // null data leaves the screen unchanged.
                if(t.isSuccess){
                    t.data?.let { updateData(it) }
                }else{
                    ToastUtils.showShort(t.msg)
                }
            }

            override fun onFailed(t: String?) {
                // Transport-level failures show the failure text as a toast.
                ToastUtils.showShort(t)
            }

        })
    }

    private fun updateData(courseBean: CourseBean) {
        //更新数据
        courseData=courseBean
        // Each entry from imgs is prefixed with BASE_IMG_URL; two entries "a.jpg" and "b.jpg"
        // become two full banner URLs.
        val coverList= ImageUrlSplit.splitToList(courseBean.imgs)
        bannerList.clear()
        for (s in coverList) {
            bannerList.add("${com.obnoria.zyeducation.http.HttpUrl.BASE_IMG_URL}$s")
        }
        // Setting the images before start makes the banner render the refilled list.
        banCover.setImages(bannerList)
        banCover.start()
        shareData.type="course"
        shareData.title=courseData?.courseName
        shareData.id=courseData?.id
        shareData.content=courseData?.synopsis
        // The share cover uses ImageUrlSplit.split on the same imgs string, with the same URL
        // prefix.
        shareData.cover="${com.obnoria.zyeducation.http.HttpUrl.BASE_IMG_URL}${ImageUrlSplit.split(courseData?.imgs)}"

        //课程名称
        tvCourseName.text=courseBean.courseName
        // Two decimals in the default locale, e.g. 99.5 becomes "99.50"; some locales print a
        // comma instead of a point.
        tvPrice.text=String.format("%.2f",courseBean.price)
        // The count combines sales and correctSales with +, and sales must not be null at this
        // point.
        tvSales.text=String.format("已售 %s",courseBean.sales!! + courseBean.correctSales)
        //课程简介
        tvCourseIntro.text=courseBean.synopsis
        // The duration is shown as minutes with the 分钟 suffix.
        tvCourseTime.text=String.format("%s分钟",courseBean.courseDuration)

        val organDetails=courseBean.organDetails
        val teacherDetails=courseBean.lecturerDetails
        // With an organization, the organization block is shown, its userId goes into the share
        // data, and any teacher is drawn inside it; without one, the standalone teacher block is
        // used instead.
        if (organDetails!=null){
            shareData.userId=organDetails.userId
            rlDetailOrgan.visibility=View.VISIBLE
            rlDetailTeacher.visibility=View.GONE
            //机构信息
            ImageLoader.showImageUrl(this,organDetails.mechanismLogo,imgOrganHead)
            tvOrganName.text=organDetails.mechanismName
            tvOrganAddress.text=organDetails.areaName + organDetails.mechanismAddress
            // The score is halved to get the star rating, e.g. 8 gives 4 stars; zero or negative
            // scores show no stars.
            if (organDetails.score>0){
                ratingOrgan.rating=(organDetails.score / 2).toFloat()
            }else{
                ratingOrgan.rating=0f
            }
            //老师信息
            if (teacherDetails!=null){
                ImageLoader.showImageUrl(this,teacherDetails.headImg,imgTeaHead)
                tvTeaName.text=teacherDetails.nickname
                tvTeaType.text=teacherDetails.teachingType?.replace(",", " | ")
                val tagList=teacherDetails.qualificationsName
                TagUtils.showTag(this,tagList,linTeaTag)
                if (teacherDetails.score>0){
                    ratingTea.rating=(teacherDetails.score / 2).toFloat()
                }else{
                    ratingTea.rating=0f
                }
                // 1 shows the boy icon and 0 the girl icon; any other value leaves the image as it
                // was.
                if (teacherDetails.sex==1){
                    imgTeaSex.setImageResource(R.mipmap.icon_boy)
                }else if(teacherDetails.sex==0){
                    imgTeaSex.setImageResource(R.mipmap.icon_girl)
                }
            }
        }else{
            rlDetailTeacher.visibility=View.VISIBLE
            rlDetailOrgan.visibility=View.GONE
            if (teacherDetails!=null){
                // Without an organization, the share userId comes from the teacher, and stays
                // unset if there is no teacher either.
                shareData.userId=teacherDetails.userId
                ImageLoader.showImageUrl(this,teacherDetails.headImg,imgTeacherHead)
                tvName.text=teacherDetails.nickname
                tvType.text=teacherDetails.teachingType?.replace(",", " | ")
                val tagList=teacherDetails.qualificationsName
                TagUtils.showTag(this,tagList,linTag)
                // Same halving rule as the organization rating: scores above zero are divided by
                // two, anything else shows no stars.
                if (teacherDetails.score>0){
                    ratingTeacher.rating=(teacherDetails.score / 2).toFloat()
                }else{
                    ratingTeacher.rating=0f
                }
                if (teacherDetails.sex==1){
                    imgSex.setImageResource(R.mipmap.icon_boy)
                }else if(teacherDetails.sex==0){
                    imgSex.setImageResource(R.mipmap.icon_girl)
                }
            }
        }
        // Offline courses show an address built from province, city, area and detailed address
        // with no separators, plus an end badge on the title for the three known course tags;
        // other tags get no badge.
        if (courseBean.courseMode== "lower"){
            //课程地址
            tvAddress.visibility=View.VISIBLE
            tvAddress.text= String.format("%s%s%s%s",courseBean.province,courseBean.city,courseBean.area,courseBean.detailedAddress)

            when (courseBean.courseTag) {
                "experienceCourse"->tvCourseName.setCompoundDrawablesRelativeWithIntrinsicBounds(null,null,ContextCompat.getDrawable(this@CourseDetailActivity,R.drawable.img_tyk),null)
                "groupCourse"->tvCourseName.setCompoundDrawablesRelativeWithIntrinsicBounds(null,null,ContextCompat.getDrawable(this@CourseDetailActivity,R.drawable.img_ttk),null)
                "educationCourse"->tvCourseName.setCompoundDrawablesRelativeWithIntrinsicBounds(null,null,ContextCompat.getDrawable(this@CourseDetailActivity,R.drawable.img_sjk),null)
            }
        }else{
            // Online courses show the separate teacher row only when an organization owns the
            // course.
            if (organDetails!=null){
                linCourseTeacher.visibility=View.VISIBLE
            }
        }
        tvCourseType.text=if (courseBean.courseMode== "lower"){
            "线下"
        }else{
            "线上"
        }

        // The appointment popup only receives the course here, so it has course data only after
        // the first successful response.
        popupAppointment?.updateData(courseData,0)

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results are forwarded to UMShareAPI so that share flows launched from the share popup
        // can complete.
        UMShareAPI.get(this@CourseDetailActivity).onActivityResult(requestCode, resultCode, data)
    }



}
