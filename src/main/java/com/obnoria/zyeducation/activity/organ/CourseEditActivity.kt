/*
 * Screen for creating or editing a course: it collects pictures, name, category, duration, price,
 * tag, address, teacher and weekly time slots, checks them, uploads any local pictures and posts
 * the form. initView reads the optional "id" and "mode" extras and sets up the banner. initData
 * then shapes the sections by user type and mode and requests the category list, the duration
 * bounds and, when an id was given, the course detail that updateData copies into the form. Weekly
 * slots are kept in the companion's weekTimeMap. That map is filled from the course detail and
 * from TimeMessageBean events received over EventBus, and it is cleared when the duration changes
 * or the screen is destroyed. Saving runs the checks in onClick, then uploadFile, which calls
 * submit either at once or after the upload returns; submit fills paramMap and calls
 * publishCourse, which finishes with RESULT_OK on success.
 */
package com.obnoria.zyeducation.activity.organ

import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.view.View
import androidx.viewpager.widget.ViewPager
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.youth.banner.BannerConfig
import com.youth.banner.Transformer
import com.youth.banner.listener.OnBannerListener
import com.obnoria.zyeducation.BaseApp
import com.obnoria.zyeducation.R
import com.obnoria.zyeducation.activity.BaseActivity
import com.obnoria.zyeducation.activity.MapActivity
import com.obnoria.zyeducation.activity.showPermissionCAMERAWithPermissionCheck
import com.obnoria.zyeducation.activity.showPermissionLocationWithPermissionCheck
import com.obnoria.zyeducation.bean.CityBean
import com.obnoria.zyeducation.bean.Course2Param
import com.obnoria.zyeducation.bean.CourseBean
import com.obnoria.zyeducation.bean.CourseCategoryBean
import com.obnoria.zyeducation.bean.CuorseTimeBean
import com.obnoria.zyeducation.bean.ResultBean
import com.obnoria.zyeducation.bean.SystemBean
import com.obnoria.zyeducation.bean.TeacherBean
import com.obnoria.zyeducation.bean.TimeBean
import com.obnoria.zyeducation.bean.TimeMessageBean
import com.obnoria.zyeducation.bean.UserBean
import com.obnoria.zyeducation.callback.OnCallback
import com.obnoria.zyeducation.conf.BannerImageConf
import com.obnoria.zyeducation.http.HttpManager
import com.obnoria.zyeducation.http.HttpRequest
import com.obnoria.zyeducation.http.MyObservableSubscriber
import com.obnoria.zyeducation.utils.ImageSelectUtils
import com.obnoria.zyeducation.utils.ImageUrlSplit
import com.obnoria.zyeducation.utils.MyBarUtils
import java.io.File
import kotlinx.android.synthetic.main.activity_course_edit.*
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import permissions.dispatcher.PermissionUtils

/**
 * 发布课程
 * 课程产品形式 courseTag
 * 1、	groupCourse: 团体课
 * 2、	experienceCourse: 体验课
 * 3、	educationCourse: 私教课
 *
 */
class CourseEditActivity : BaseActivity(), View.OnClickListener {
    /**
     * Copied from BaseApp.userBean in initView. Its type ("teacher", "mechanism", "organTeacher")
     * decides which sections initData shows and which keys submit writes.
     */
    private var userBean: UserBean? = null
    /**
     * Picker labels for the category picker, filled by categoryList from the same response as
     * typeList. The picker's selected index is used on both lists.
     */
    private var names = ArrayList<String>()
    private var typeList = ArrayList<CourseCategoryBean>()
    /**
     * What the banner shows: the selectList entries, with relative "uploadFile" paths prefixed by
     * BASE_IMG_URL, plus the "R.mipmap.img_tjtp_2" marker at the end while fewer than six entries
     * are held.
     */
    private val bannerList = ArrayList<String>()
    private var selectList = ArrayList<String>()
    /**
     * Order matters: updateData maps courseTag codes to indexes 1, 0 and 2 of this list, and
     * submit maps the shown text back to the codes.
     */
    private var tagList = arrayListOf("体验课", "团体课", "私教课")
    /**
     * Address from MapActivity (request code 2) or from the course detail. submit copies its
     * province, city, area and coordinates into paramMap, using "" for null parts.
     */
    private var cityBean: CityBean? = null
    /**
     * Teacher from TeacherListActivity (request code 1) or rebuilt from the detail's organTeacher.
     * submit sends its userId as organTeacher.
     */
    private var teacherData: TeacherBean? = null
    /**
     * Form for publishCourse, filled in pieces: the category picker writes type and typeName,
     * uploadFile writes imgs, and submit writes the rest. It is never cleared, so keys from an
     * earlier attempt remain.
     */
    private var paramMap = HashMap<String, String>()
    /**
     * "upper" unless the "mode" extra or the course detail says otherwise. "lower" requires tag
     * and address and drops the time requirement.
     */
    private var courseMode = "upper"
    /**
     * Duration bounds in minutes, set by getMinTime and getMaxTime. Both stay 0 until those
     * responses arrive, and stay 0 if a request fails.
     */
    private var minTime = 0
    private var maxTime = 0
    /**
     * Lowest allowed price for the current duration, set by getCourseLowPrice. It is 0.0 until
     * fetched, so before that any non-negative price passes the checks.
     */
    private var price = 0.0
    /**
     * Duration at the last focus loss, seeded by updateData. Entering a different value clears
     * weekTimeMap, because the chosen slots were picked for the old duration.
     */
    private var lastEditMinute = 0
    /**
     * Index of the banner page shown. imgClear uses it to remove the same position from selectList
     * and bannerList.
     */
    private var selectBanner = 0

    // 根据已选图片刷新轮播图
    private val handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == 0) {
                bannerList.clear()
                for (s in selectList) {
                    // 服务器返回的相对路径补全为完整地址
                    if (s.startsWith("uploadFile")) {
                        bannerList.add("${com.obnoria.zyeducation.http.HttpUrl.BASE_IMG_URL}$s")
                    } else {
                        bannerList.add(s)
                    }
                }
                // Example: 5 pictures give 5 entries, and the marker makes 6 pages. With 6
                // pictures no marker is added, so the banner offers no add page.
                if (bannerList.size < 6) {
                    bannerList.add("R.mipmap.img_tjtp_2")
                }
                initCoverList()
            }
        }
    }


    /**
     * Each extra is read in its own try. A missing "id" makes !! throw, which is caught and leaves
     * courseId empty, and "mode" is still read afterwards.
     */
    override fun initView() {
        MyBarUtils.setTitleRL(this, true, titleView)



        if (intent?.extras != null) {
            try {
                courseId = intent.extras!!.getString("id")!!
            } catch (e: Exception) {
            }
            try {
                courseMode = intent.extras!!.getString("mode", "upper")!!
            } catch (e: Exception) {
            }
        }

        userBean = BaseApp.userBean

        // 添加最后一张为空白图片
        bannerList.add("R.mipmap.img_tjtp_2")
        // The first binding shows only the marker, so the first page opens the picture picker.
        initCoverList()

        // initLocation runs only when the camera permissions are already held; otherwise the
        // permission request is started.
        if (PermissionUtils.hasSelfPermissions(this, *cameraPermiss)) {
            initLocation()
        } else {
            showPermissionCAMERAWithPermissionCheck()
        }

    }

    /**
     * Runs at start-up and again after every rebuild from handler, setting style, loader, images
     * and listeners each time. Autoplay is turned off here, so pages change only by swiping.
     */
    private fun initCoverList() {
        banCover.setBannerStyle(BannerConfig.CIRCLE_INDICATOR)
        banCover.setImageLoader(BannerImageConf())
        banCover.setImages(bannerList)
        banCover.setBannerAnimation(Transformer.Default)
        banCover.isAutoPlay(false)     //设置是否自动轮播（默认自动）
        banCover.setDelayTime(5000)   //设置轮播时间
        banCover.setOnBannerListener(object : OnBannerListener {
            override fun OnBannerClick(position: Int) {
                // Only the marker page reacts to a click: it opens the picker once camera
                // permission is held. Clicks on pictures are ignored.
                if (bannerList[position] == "R.mipmap.img_tjtp_2") {
                    if (PermissionUtils.hasSelfPermissions(this@CourseEditActivity, *cameraPermiss)) {
                        addImg()
                    } else {
                        showPermissionCAMERAWithPermissionCheck()
                    }
                }
            }
        })
        banCover.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {

            }

            override fun onPageSelected(position: Int) {
                this@CourseEditActivity.selectBanner = position
                // While fewer than six pictures are held, the last page is the marker.
                if (position == bannerList.size - 1) {
                    imgClear.visibility = View.GONE
                } else {
                    imgClear.visibility = View.VISIBLE

                }
            }
        })
        banCover.start()


    }


    /**
     * Adjusts the layout before any detail arrives. A teacher loses the organ, teacher and tag
     * sections. A "mechanism" user in "lower" mode sees tag and organ but no teacher or time
     * sections. updateData applies the "lower" layout again once the detail is known.
     */
    override fun initData() {
        if (userBean != null) {
            if (userBean!!.type == "teacher") {
                linOrgan.visibility = View.GONE
                linTeacher.visibility = View.GONE
                linTag.visibility = View.GONE
                vTag.visibility = View.GONE
                vSplit2.visibility = View.GONE
            } else if (userBean!!.type == "mechanism") {
                if (courseMode == "lower") {
                    linTag.visibility = View.VISIBLE
                    linOrgan.visibility = View.VISIBLE
                    linTeacher.visibility = View.GONE
                    linCourseTime.visibility = View.GONE
                    vSplit1.visibility = View.GONE
                    vSplit2.visibility = View.GONE
                } else {
                    linTag.visibility = View.GONE

                }
            } else if (userBean!!.type == "organTeacher") {

            }
        }

        // Course detail is loaded only when an "id" extra was read; an empty courseId means a new
        // course.
        if (!TextUtils.isEmpty(courseId)) {
            courseDetail()
        }
        //课程分类
        categoryList()

        // Both requests are asynchronous; the focus checks below compare against 0 until they
        // answer.
        getMinTime()
        getMaxTime()
        // When the duration field loses focus, the value is clamped into [minTime, maxTime] and a
        // new minimum price is requested. Example with bounds 30 and 120: "20" becomes "30" and
        // "200" becomes "120".
        editMinute.onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                if (!hasFocus) {
                    if (TextUtils.isEmpty(editMinute.text.toString())) {
                        return
                    }
                    val minute = editMinute.text.toString().toInt()
                    // Compared before clamping, so any edit to a new value drops the slots chosen
                    // for the old duration.
                    if (lastEditMinute != minute) {
                        weekTimeMap.clear()
                    }
                    if (minute < minTime) {
                        ToastUtils.showShort("最短课程时长为${minTime}分钟")
                        editMinute.setText(minTime.toString())
                    } else if (minute > maxTime) {
                        ToastUtils.showShort("最长课程时长为${maxTime}分钟")
                        editMinute.setText(maxTime.toString())
                    }
                    lastEditMinute = editMinute.text.toString().toInt()



                    // The response updates price asynchronously; the check just below uses the
                    // minimum held at this moment.
                    getCourseLowPrice(editMinute.text.toString())
                }

                // Runs on every focus change of this field, both gaining and losing focus, unless
                // the early return above fired. Example: with a minimum of 80.0, "50" is replaced
                // by "80.0"; an empty or zero price is left alone.
                val priceText = editPrice.text.toString().trim()
                if (!TextUtils.isEmpty(priceText) && priceText.toDouble() > 0) {
                    if (priceText.toDouble() < price) {
                        ToastUtils.showShort("课程价格最低为${price.toInt()}元")
                        editPrice.setText("$price")
                    }
                }
            }
        }
        // When the price field loses focus, any value below the minimum is raised to it. This
        // includes "0": with a minimum of 80.0, "0" becomes "80.0".
        editPrice.onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                if (!hasFocus) {
                    if (TextUtils.isEmpty(editPrice.text.toString())) {
                        return
                    }
                    if (editPrice.text.toString().toDouble() < price) {
                        ToastUtils.showShort("课程价格最低为${price}元")
                        editPrice.setText("$price")
                    }
                }
            }
        }


        // Limits the text to two decimals and a bounded whole part while the user types.
        editPrice.addTextChangedListener(PriceTextWatcher())

        // Every listed view routes its click to onClick.
        titleView.btnBack.setOnClickListener(this)
        titleView.btnRightText.setOnClickListener(this)
        linCourseType.setOnClickListener(this)
        linCourseTime.setOnClickListener(this)
        linTeacher.setOnClickListener(this)
        linTag.setOnClickListener(this)
        imgClear.setOnClickListener(this)
        linAddress.setOnClickListener(this)

    }


    /**
     * 编辑课程
     */
    private fun updateData(courseBean: CourseBean?) {


        // updateData starts here and fills the form from the course detail. The detail's pictures
        // are appended to selectList and the banner is rebuilt through handler.
        for (image in ImageUrlSplit.splitToList(courseBean?.imgs)) {
            selectList.add(image)
        }
        handler.sendEmptyMessage(0)

        // The mode from the detail replaces the one from the extras; null falls back to "upper".
        courseMode = courseBean?.courseMode ?: "upper"

        editIntro.setText(courseBean?.synopsis)


        editCourseName.setText(courseBean?.courseName)

        tvCourseType.text = courseBean?.typeName
        editMinute.setText((courseBean?.courseDuration ?: 0).toString())
        // Seeded from the loaded duration so that leaving the field unchanged keeps the loaded
        // slots.
        lastEditMinute = courseBean?.courseDuration ?: 0
        editPrice.setText((courseBean?.price ?: 0).toString())


        var tagName = ""

        // An unknown or null courseTag leaves tvTag empty, which submit rejects in "lower" mode.
        when (courseBean?.courseTag) {
            "groupCourse" -> {
                tagName = tagList[1]
            }
            "experienceCourse" -> {
                tagName = tagList[0]
            }
            "educationCourse" -> {
                tagName = tagList[2]
            }
        }

        tvTag.text = tagName

        // Rebuilt only when the detail names a teacher, so a later submit resends that teacher's
        // id.
        if (!TextUtils.isEmpty(courseBean?.organTeacher)) {
            teacherData = TeacherBean()
            teacherData?.userId = courseBean?.organTeacher
            teacherData?.name = courseBean?.nickname
            teacherData?.nickname = courseBean?.nickname
        }
        tvTeacherName.text = courseBean?.nickname

        // Created if absent and then overwritten with the course's location, whatever the mode.
        if (cityBean == null) {
            cityBean = CityBean()
        }
        cityBean!!.province = courseBean?.province
        cityBean!!.city = courseBean?.city
        cityBean!!.area = courseBean?.area
        cityBean!!.latitude = courseBean?.latitude
        cityBean!!.longitude = courseBean?.longitude
        // Same layout as initData's "mechanism" plus "lower" branch, applied here because the mode
        // may only be known once the detail arrives.
        if (courseBean?.courseMode == "lower") {
            tvAddress.text = String.format(
                "%s %s %s",
                courseBean.province,
                courseBean.city,
                courseBean.area
            )

            editAddress.setText(courseBean.detailedAddress)

            linTag.visibility = View.VISIBLE
            linOrgan.visibility = View.VISIBLE
            linTeacher.visibility = View.GONE
            linCourseTime.visibility = View.GONE
            vSplit1.visibility = View.GONE
            vSplit2.visibility = View.GONE
        } else {
            linTag.visibility = View.GONE

        }

        // Each week entry goes into weekTimeMap under keys 1 to 7, following the companion's
        // weekday numbering. Each entry's courseClassDateList must be non-null here, or !! throws.
        if (courseBean != null && courseBean.courseWeekList != null) {

            val param = Course2Param()
            val list1 = ArrayList<Course2Param>()
            for (courseWeek in courseBean.courseWeekList!!) {

                LogUtils.e("====课程时间==$courseWeek")
                when (courseWeek.weekType) {
                    Course2Param.monday -> {
                        weekTimeMap[1] = courseWeek.courseClassDateList!!
                        param.Monday = courseWeek.courseClassDateList
                    }
                    Course2Param.tuesday -> {
                        weekTimeMap[2] = courseWeek.courseClassDateList!!
                        param.Tuesday = courseWeek.courseClassDateList
                    }
                    Course2Param.wednesday -> {
                        weekTimeMap[3] = courseWeek.courseClassDateList!!
                        param.Wednesday = courseWeek.courseClassDateList
                    }
                    Course2Param.thursday -> {
                        weekTimeMap[4] = courseWeek.courseClassDateList!!
                        param.Thursday = courseWeek.courseClassDateList
                    }
                    Course2Param.friday -> {
                        weekTimeMap[5] = courseWeek.courseClassDateList!!
                        param.Friday = courseWeek.courseClassDateList
                    }
                    Course2Param.saturday -> {
                        weekTimeMap[6] = courseWeek.courseClassDateList!!
                        param.Saturday = courseWeek.courseClassDateList
                    }
                    Course2Param.sunday -> {
                        weekTimeMap[7] = courseWeek.courseClassDateList!!
                        param.Sunday = courseWeek.courseClassDateList
                    }
                }
                list1.add(param)
            }
            // submit's non-"lower" check only asks that this text is non-empty.
            if (weekTimeMap.isNotEmpty()) {
                tvTimes.text = "已选择"
            }
        }

    }


    /**
     * Called from onClick after its checks. Paths already on the server are joined with commas
     * into img, and local paths become "uploadFile" form parts. Example: ["uploadFile/a.jpg",
     * "/sdcard/b.jpg"] gives img "uploadFile/a.jpg" and one part; if the upload returns
     * "uploadFile/c.jpg", imgs becomes "uploadFile/a.jpg,uploadFile/c.jpg".
     */
    private fun uploadFile() {
        val builder = MultipartBody.Builder()
        if (selectList.isNullOrEmpty()) {
            ToastUtils.showShort("请上传课程图片")
            return
        }
        var fileLength = 0
        // Reset on each call so repeated saves do not keep appending.
        img = ""
        for (path in selectList) {
            if (path.startsWith("http://") || path.startsWith("uploadFile")) {
                img = if (TextUtils.isEmpty(img)) path else "$img,$path"
            } else {
                val file = File(path)
                fileLength++
                val body = RequestBody.create(MediaType.parse("multipart/form-data"), file)
                builder.setType(MultipartBody.FORM)
                builder.addFormDataPart("uploadFile", file.name, body)
            }
        }
        // With no local files there is nothing to upload, so the form is submitted at once with
        // the pictures already on the server.
        if (fileLength <= 0) {
            paramMap["imgs"] = img
            submit()
            return
        }
        // Reached only with at least one part added; OkHttp's MultipartBody.Builder.build() throws
        // when there are no parts.
        val body = builder.build()
        HttpRequest<ResultBean<String>>().send(HttpManager.request().uploadFile(body),
            object : MyObservableSubscriber<ResultBean<String>>(this) {
                override fun onSuccess(t: ResultBean<String>) {
                    if (t.isSuccess) {
                        LogUtils.e("img===${t.data}")
                        // Returned paths are appended after the kept server paths, so server
                        // pictures come first whatever their order in selectList.
                        img = if (TextUtils.isEmpty(img)) t.data ?: "" else "$img,${t.data}"
                        paramMap["imgs"] = img
                        submit()
                    } else {
                        // On a failed upload nothing is submitted; saving again repeats the whole
                        // upload.
                        ToastUtils.showShort(t.msg)
                    }
                }

                override fun onFailed(t: String?) {
                    ToastUtils.showShort(t)
                }
            })
    }

    /**
     * Comma-joined picture paths built by uploadFile and sent as "imgs".
     */
    private var img = ""
    /**
     * Runs the btnRightText checks again on the current field values, then writes the remaining
     * keys into paramMap and posts it. Each failed check shows a toast and returns before
     * publishCourse.
     */
    private fun submit() {
        //课程简介
        val intro = editIntro.text.toString().trim()
        //课程名称
        val courseName = editCourseName.text.toString().trim()
        //课程类型
        val type = tvCourseType.text.toString().trim()
        //课程时长
        val minute = editMinute.text.toString().trim()
        //课程价格
        val price = editPrice.text.toString().trim()
        //上课时间
        val times = tvTimes.text.toString().trim()
        //授课老师
        val teacherName = tvTeacherName.text.toString().trim()
        //地址管理
        val address = tvAddress.text.toString().trim()
        //详细地址
        val detailedAddress = editAddress.text.toString().trim()
        //课程标签
        val tag = tvTag.text.toString().trim()


        if (TextUtils.isEmpty(type)) {
            ToastUtils.showShort("请选择授课类型")
            return
        }

        if (TextUtils.isEmpty(courseName)) {
            ToastUtils.showShort("请输入课程名称")
            return
        }

        if (TextUtils.isEmpty(minute)) {
            ToastUtils.showShort("请输入课程时长")
            return
        }

        if (TextUtils.isEmpty(price)) {
            ToastUtils.showShort("请输入课程价格")
            return
        }

        // The same floor that the focus listeners enforce.
        if (price.toDouble() < this.price) {
            ToastUtils.showShort("课程价格不能低于${this.price} 元")
            return
        }
        //当前为机构
        if (courseMode == "lower") {

            if (TextUtils.isEmpty(tag)) {
                ToastUtils.showShort("请选择课程标签")
                return
            } else {
                // The reverse of updateData's mapping. Any text outside tagList falls back to
                // "experienceCourse".
                paramMap["courseTag"] = when (tag) {
                    "体验课" -> {
                        "experienceCourse"
                    }
                    "团体课" -> {
                        "groupCourse"
                    }
                    "私教课" -> {
                        "educationCourse"
                    }
                    else -> {
                        "experienceCourse"
                    }
                }

            }

            // Presence is judged by the shown address text, but the values sent come from
            // cityBean.
            if (TextUtils.isEmpty(address)) {
                ToastUtils.showShort("请选择上课地址")
                return
            } else {
                paramMap["province"] = cityBean?.province ?: ""
                paramMap["city"] = cityBean?.city ?: ""
                paramMap["area"] = cityBean?.area ?: ""
                paramMap["latitude"] = cityBean?.latitude ?: ""
                paramMap["longitude"] = cityBean?.longitude ?: ""
            }

            if (TextUtils.isEmpty(detailedAddress)) {
                ToastUtils.showShort("请输入具体地址")
                return
            } else {
                paramMap["detailedAddress"] = detailedAddress
            }

        } else {
            // Outside "lower" mode, at least one day of slots must have been chosen, as marked by
            // tvTimes.
            if (TextUtils.isEmpty(times)) {
                ToastUtils.showShort("请选择上课时间")
                return
            }
        }


        // A "mechanism" user with an empty mode gets "upper" and no organUserId. In "upper" the
        // user must pick a teacher, whose id is sent. In "lower" organUserId and the mode are sent
        // without a teacher. Every other user type sends its own id as organTeacher with mode
        // "upper".
        if (userBean?.type == "mechanism") {
            //当前为机构
            if (TextUtils.isEmpty(courseMode)) {
                paramMap["courseMode"] = "upper"
            } else {
                //上课老师
                if (courseMode == "upper") {
                    if (TextUtils.isEmpty(teacherName)) {
                        ToastUtils.showShort("请选择讲师")
                        return
                    } else {
                        paramMap["organTeacher"] = teacherData?.userId ?: ""
                    }
                }
                //机构用户ID
                paramMap["organUserId"] = userBean?.id ?: ""
                paramMap["courseMode"] = courseMode
            }
        } else {
            paramMap["organTeacher"] = "${BaseApp.userBean?.id}"
            paramMap["courseMode"] = "upper"
        }

        // 课程时间
        val it: MutableIterator<MutableMap.MutableEntry<Int, ArrayList<TimeBean>>> =
            weekTimeMap.iterator()

        val timeBean: CuorseTimeBean = CuorseTimeBean()
        val courseTime: ArrayList<Course2Param> = ArrayList()
        while (it.hasNext()) {
            val entry = it.next()
            val week = entry.key
            val times = entry.value
            val iterator = times.iterator()
            while (iterator.hasNext()) {
                val slot = iterator.next()
                if (TextUtils.isEmpty(slot.startTime)) {
                    iterator.remove()
                }
            }

            val param = Course2Param()
            if (times.isNotEmpty()) {
                when (week) {
                    1 -> param.Monday = times
                    2 -> param.Tuesday = times
                    3 -> param.Wednesday = times
                    4 -> param.Thursday = times
                    5 -> param.Friday = times
                    6 -> param.Saturday = times
                    7 -> param.Sunday = times
                }
                courseTime.add(param)
            }
        }

        timeBean.courseTime = courseTime

        // "id" is sent only when editing an existing course.
        if (!TextUtils.isEmpty(courseId)) {
            paramMap["id"] = courseId
        }
        // Sent as a single JSON string built by GsonUtils from timeBean.
        paramMap["courseTime"] = GsonUtils.toJson(timeBean)
        paramMap["courseName"] = courseName
        paramMap["courseDuration"] = minute
        paramMap["price"] = price
        if (!TextUtils.isEmpty(intro)) {
            paramMap["synopsis"] = intro
        }

        publishCourse()
    }

    /**
     * Opens the picker with the current list and the number 6, matching the six-page banner. The
     * callback replaces selectList with the returned list and asks handler to rebuild the banner.
     */
    private fun addImg() {

        ImageSelectUtils.open(this, selectList, 6, object : OnCallback<List<String>> {
            override fun callback(data: List<String>) {
                selectList.clear()
                for (item in data) {
                    selectList.add(item)
                }
                handler.sendEmptyMessage(0)
            }
        })


    }

    /**
     * 课程分类
     */
    private fun categoryList() {
        // On success both lists are replaced; a failure is silent, and the picker then offers
        // whatever was loaded before.
        HttpRequest<ResultBean<List<CourseCategoryBean>>>().send(HttpManager.request().getCourseCategoryList(),
            object : MyObservableSubscriber<ResultBean<List<CourseCategoryBean>>>() {
                override fun onSuccess(t: ResultBean<List<CourseCategoryBean>>) {
                    if (t.isSuccess) {
                        typeList.clear()
                        names.clear()
                        for (item in t.data ?: ArrayList()) {
                            typeList.add(item)
                            item.name?.let { names.add(it) }
                        }

                    }
                }

                override fun onFailed(t: String?) {
                }
            })
    }


    /**
     * 获取价格
     */
    private fun getCourseLowPrice(minute: String) {
        // A successful response sets the floor, and a null data or price resets it to 0.0. A
        // failure keeps the previous floor.
        HttpRequest<ResultBean<CourseBean>>().send(HttpManager.request().getCourseLowPrice(minute),
            object : MyObservableSubscriber<ResultBean<CourseBean>>() {
                override fun onSuccess(t: ResultBean<CourseBean>) {
                    if (t.isSuccess) {
                        price = t.data?.price ?: 0.0

                    }
                }

                override fun onFailed(t: String?) {
                }
            })
    }

    /**
     * 获取系统参数
     */
    private fun getMinTime() {
        // codeValue is parsed with toInt; a null value gives 0.
        HttpRequest<ResultBean<SystemBean>>().send(
            HttpManager.request().getSystemParam("minCourseTime", "课程最短时长"),
            object : MyObservableSubscriber<ResultBean<SystemBean>>() {
                override fun onSuccess(t: ResultBean<SystemBean>) {
                    if (t.isSuccess) {
                        minTime = t.data?.codeValue?.toInt() ?: 0

                    }
                }

                override fun onFailed(t: String?) {
                }
            })
    }

    /**
     * 获取系统参数
     */
    private fun getMaxTime() {


        // Same as getMinTime, but for the upper duration bound.
        HttpRequest<ResultBean<SystemBean>>().send(
            HttpManager.request().getSystemParam("maxCourseTime", "课程最大时长"),
            object : MyObservableSubscriber<ResultBean<SystemBean>>() {
                override fun onSuccess(t: ResultBean<SystemBean>) {
                    if (t.isSuccess) {
                        maxTime = t.data?.codeValue?.toInt() ?: 0

                    }
                }

                override fun onFailed(t: String?) {
                }
            })
    }

    /**
     * 发布课程
     */
    private fun publishCourse() {
        // Posts paramMap as built by submit and uploadFile. On success the screen returns
        // RESULT_OK and closes; otherwise the server message or error is shown.
        HttpRequest<ResultBean<String>>().send(
            HttpManager.request().publishCourse(paramMap),
            object : MyObservableSubscriber<ResultBean<String>>() {
                override fun onSuccess(t: ResultBean<String>) {
                    if (t.isSuccess) {
                        ToastUtils.showShort("提交成功")
                        setResult(Activity.RESULT_OK)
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
     * Empty for a new course; set from the "id" extra in initView.
     */
    private var courseId = ""
    /**
     * 课程详情
     */
    private fun courseDetail() {
        // Only a successful response with non-null data reaches updateData.
        HttpRequest<ResultBean<CourseBean>>().send(
            HttpManager.request().getTeachCourseDetail(courseId),
            object : MyObservableSubscriber<ResultBean<CourseBean>>() {
                override fun onSuccess(t: ResultBean<CourseBean>) {
                    if (t.isSuccess) {
                        if (t.data != null) {
                            updateData(t.data)
                        }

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
     * Held in the companion, so one map is shared by every instance and outlives a single screen.
     * Keys are weekdays 1 to 7 and values are slot lists. onDestroy and a changed duration clear
     * it.
     */
    companion object {
        /**
         * 1、周一
         * 2、周二
         * 3、周三
         * 4、周四
         * 5、周五
         * 6、周六
         * 7、周日
         */
        val weekTimeMap = HashMap<Int, ArrayList<TimeBean>>()

    }

    override fun layoutId(): Int {
        return R.layout.activity_course_edit
    }

    /**
     * btnRightText checks the fields and hands over to uploadFile. The other branches open pickers
     * or screens, or remove the current picture.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btnBack -> {
                finish()

            }
            // The same checks, in the same order, as submit; the first one that fails shows a
            // toast and stops the save.
            R.id.btnRightText -> {
                //课程简介
                val intro = editIntro.text.toString().trim()
                //课程名称
                val courseName = editCourseName.text.toString().trim()
                //课程类型
                val type = tvCourseType.text.toString().trim()
                //课程时长
                val minute = editMinute.text.toString().trim()
                //课程价格
                val price = editPrice.text.toString().trim()
                //上课时间
                val times = tvTimes.text.toString().trim()
                //授课老师
                val teacherName = tvTeacherName.text.toString().trim()
                //地址管理
                val address = tvAddress.text.toString().trim()
                //详细地址
                val detailedAddress = editAddress.text.toString().trim()
                //课程标签
                val tag = tvTag.text.toString().trim()


                if (TextUtils.isEmpty(type)) {
                    ToastUtils.showShort("请选择授课类型")
                    return
                }

                if (TextUtils.isEmpty(courseName)) {
                    ToastUtils.showShort("请输入课程名称")
                    return
                }

                if (TextUtils.isEmpty(minute)) {
                    ToastUtils.showShort("请输入课程时长")
                    return
                }

                if (TextUtils.isEmpty(price)) {
                    ToastUtils.showShort("请输入课程价格")
                    return
                }

                if (price.toDouble() < this.price) {
                    ToastUtils.showShort("课程价格不能低于${this.price} 元")
                    return
                }
                //当前为机构
                if (courseMode == "lower") {

                    if (TextUtils.isEmpty(tag)) {
                        ToastUtils.showShort("请选择课程标签")
                        return
                    }

                    if (TextUtils.isEmpty(address)) {
                        ToastUtils.showShort("请选择上课地址")
                        return
                    }

                    if (TextUtils.isEmpty(detailedAddress)) {
                        ToastUtils.showShort("请输入具体地址")
                        return
                    }

                }else{
                    if (TextUtils.isEmpty(times)) {
                        ToastUtils.showShort("请选择上课时间")
                        return
                    }

                }


                // A teacher is required only for a "mechanism" user in "upper" mode.
                if (userBean?.type == "mechanism") {

                    if (TextUtils.isEmpty(courseMode)) {
                        paramMap["courseMode"] = "upper"
                    } else {
                        //上课老师
                        if (courseMode == "upper") {
                            if (TextUtils.isEmpty(teacherName)) {
                                ToastUtils.showShort("请选择讲师")
                                return
                            }
                        }
                    }
                }

                // Ends in submit, either directly or after the upload succeeds.
                uploadFile()

            }
            R.id.linCourseType -> {
                /**
                 * 选择课程类型
                 */
                val pvOptions = OptionsPickerBuilder(this,
                    OnOptionsSelectListener { options1, options2, options3, v ->
                        tvCourseType.text = names[options1]
                        // The picker's index is applied to typeList, and the category id and name
                        // are written into paramMap at selection time.
                        paramMap["type"] = typeList[options1].id ?: ""
                        paramMap["typeName"] = typeList[options1].name ?: ""
                    }).build<Any>()
                pvOptions.setPicker(names, null, null)
                pvOptions.show()
            }
            // A positive duration is needed before picking times, which receive it as the "minute"
            // string extra. clearFocus runs the price field's focus check before the screen is
            // left.
            R.id.linCourseTime -> {
                if (TextUtils.isEmpty(editMinute.text.toString().trim())) {
                    ToastUtils.showShort("请输入课程时长")
                } else if (editMinute.text.toString().trim().toInt() <= 0) {
                    ToastUtils.showShort("课程时长至少为${minTime}分钟")
                } else {
                    editPrice.clearFocus()
                    startActivity(
                        Intent(
                            this,
                            CourseTimeSelectActivity::class.java
                        ).putExtra(
                            "minute",
                            "${editMinute.text.toString().trim()}"
                        )
                    )
                }
            }
            // The result is handled in onActivityResult under request code 1.
            R.id.linTeacher -> {
                startActivityForResult(
                    Intent(
                        this,
                        TeacherListActivity::class.java
                    ), 1
                )
            }
            // Only the shown text is set here; submit converts it to a courseTag code.
            R.id.linTag -> {
                val pvOptions = OptionsPickerBuilder(this,
                    OnOptionsSelectListener { options1, options2, options3, v ->
                        tvTag.text = tagList[options1]
                    }).build<Any>()
                pvOptions.setPicker(tagList, null, null)
                pvOptions.show()
            }

            R.id.imgClear ->{
                // selectBanner indexes both lists alike. The delete button is hidden on the last
                // page, so the placeholder is not removed here; it comes back when six were held.
                selectList.removeAt(selectBanner)
                bannerList.removeAt(selectBanner)
                if (bannerList.last() != "R.mipmap.img_tjtp_2") bannerList.add("R.mipmap.img_tjtp_2")
                // Rebinds the banner directly rather than through handler, so bannerList is edited
                // in place and not rebuilt from selectList.
                banCover.setImages(bannerList)
                banCover.start()
            }

            // Request code 2; location permission is required before the map opens.
            R.id.linAddress -> {
                if (PermissionUtils.hasSelfPermissions(this, *localPermiss)) {
                    startActivityForResult(
                        Intent(this, MapActivity::class.java),
                        2
                    )

                } else {
                    showPermissionLocationWithPermissionCheck()
                }
            }
        }
    }

    /**
     * Autoplay is stopped on pause and restarted in onResume.
     */
    override fun onPause() {
        super.onPause()
        if (banCover != null) {
            banCover.stopAutoPlay()
        }
    }

    override fun onResume() {
        super.onResume()
        if (banCover != null) {
            banCover.startAutoPlay()
        }
    }


    /**
     * Delivered on the main thread. Type 1 removes that weekday. Any other type stores the list
     * for the weekday when both week and list are present. tvTimes then shows whether any day
     * still has slots.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(timeBean: TimeMessageBean) {
        if (timeBean.type == 1) {
            timeBean.week?.let { weekTimeMap.remove(it) }

        } else {
            if (timeBean.week != null && timeBean.list != null) {

                weekTimeMap[timeBean.week!!] = timeBean.list!!
            }
        }
        if (weekTimeMap.isNotEmpty()) {
            tvTimes.text = "已选择"
        } else {
            tvTimes.text = ""
        }
    }

    /**
     * The isRegistered check avoids the exception EventBus throws on a second registration of the
     * same subscriber, since onStart can run several times. Unregistering happens only in
     * onDestroy, so events also arrive while the screen is stopped.
     */
    public override fun onStart() {
        super.onStart()
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    /**
     * Request code 1 returns a TeacherBean under "teacher", and request code 2 returns a CityBean
     * under "address". Only RESULT_OK with extras is used.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1) {
            //授课老师
            if (resultCode == Activity.RESULT_OK && data?.extras != null) {
                teacherData = data.extras?.getSerializable("teacher") as TeacherBean
                if (teacherData != null) {
                    tvTeacherName.text = teacherData?.nickname
                }
            }
        } else if (requestCode == 2) {
            //上课地址
            if (resultCode == Activity.RESULT_OK && data?.extras != null) {
                cityBean = data.extras?.getSerializable("address") as CityBean
                if (cityBean != null) {
                    tvAddress.text = String.format(
                        "%s %s %s",
                        cityBean?.province,
                        cityBean?.city,
                        cityBean?.area
                    )
                }
            }
        }
    }

    /**
     * Clearing the shared map makes the next instance start with no slots.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        weekTimeMap.clear()
    }

}
