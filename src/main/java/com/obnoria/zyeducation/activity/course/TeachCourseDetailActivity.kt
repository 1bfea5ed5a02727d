/*
 * Shows one course chosen by the "id" in the start intent. It loads the course in initData and
 * loads it again after a successful edit. From this screen the user can open the cover pictures, a
 * map for offline courses, the edit screen, or an off-sale confirmation. courseDetail fetches the
 * course, and updateData stores it in courseData and fills the views. The click handlers read
 * courseData, so they pass null values until the first successful response arrives. offSale sends
 * the status change and, when it succeeds, returns RESULT_OK and closes the screen.
 */
package com.obnoria.zyeducation.activity.course

import android.app.Activity
import android.content.Intent
import android.view.View

import com.blankj.utilcode.util.ToastUtils
import com.youth.banner.listener.OnBannerListener
import com.obnoria.zyeducation.BaseApp
import com.obnoria.zyeducation.R
import com.obnoria.zyeducation.activity.BaseActivity
import com.obnoria.zyeducation.activity.MapActivity
import com.obnoria.zyeducation.activity.PicPreviewActivity
import com.obnoria.zyeducation.activity.organ.CourseEditActivity
import com.obnoria.zyeducation.bean.CourseBean
import com.obnoria.zyeducation.bean.ResultBean
import com.obnoria.zyeducation.callback.OnCallback
import com.obnoria.zyeducation.conf.BannerImageConf
import com.obnoria.zyeducation.custom.CusDialog
import com.obnoria.zyeducation.http.HttpManager
import com.obnoria.zyeducation.http.HttpRequest
import com.obnoria.zyeducation.http.MyObservableSubscriber
import com.obnoria.zyeducation.utils.CourseUtils
import com.obnoria.zyeducation.utils.ImageUrlSplit
import com.obnoria.zyeducation.utils.MyBarUtils

import java.util.ArrayList
import java.util.HashMap

import kotlinx.android.synthetic.main.activity_teach_course_detail.*

/**
 * Detail of a course on sale (started with extra "id" from the teach tab and the organisation's
 * course manager): shows it from getTeachCourseDetail, edits it in CourseEditActivity and takes it
 * off sale through changeTeachCourseStatus.
 */
class TeachCourseDetailActivity : BaseActivity(), View.OnClickListener {
    // Stays empty when the intent has no extras or no "id" entry.
    private var id = ""
    // Full image URLs, rebuilt by updateData. The banner is given this list again after every
    // load.
    private val bannerList = ArrayList<String>()
    // Null until the first successful load. The safe calls in the click handlers then put null
    // extras into the intents.
    private var courseData: CourseBean? = null
    // Reused by every off-sale request, so offSale clears it before filling it.
    private val paramMap = HashMap<String, String>()

    override fun layoutId(): Int = R.layout.activity_teach_course_detail

    override fun initView() {
        MyBarUtils.setTitle(this, true, titleView)
        if (intent.extras != null) {
            id = intent.extras!!.getString("id", "")
        }
        // An organisation teacher teaches the organisation's courses but does not edit them.
        if (BaseApp.userBean?.type == "organTeacher") {
            tvEdit.visibility = View.GONE
        }
        banCover.setImageLoader(BannerImageConf())
        banCover.setImages(bannerList)
        banCover.isAutoPlay(false)
        banCover.setOnBannerListener(object : OnBannerListener {
            override fun OnBannerClick(position: Int) {
                // The preview gets the raw imgs string and the tapped position. The index lines up
                // with the banner only because bannerList is built from the same imgs value, in
                // the same order.
                startActivity(Intent(this@TeachCourseDetailActivity, PicPreviewActivity::class.java)
                        .putExtra("path", courseData?.imgs)
                        .putExtra("index", position))
            }
        })
    }

    override fun initData() {
        courseDetail()
        titleView.btnBack.setOnClickListener(this)
        linAddress.setOnClickListener(this)
        tvEdit.setOnClickListener(this)
        tvOffSale.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btnBack -> finish()
            R.id.linAddress -> {
                startActivity(Intent(this, MapActivity::class.java)
                        .putExtra("lat", courseData?.latitude)
                        .putExtra("lon", courseData?.longitude))
            }
            R.id.tvEdit -> {
                // Request code 1 is the one onActivityResult checks. The mode falls back to
                // "upper" when the course is not loaded yet or has no courseMode.
                startActivityForResult(Intent(this, CourseEditActivity::class.java)
                        .putExtra("id", id)
                        .putExtra("mode", courseData?.courseMode ?: "upper"), 1)
            }
            R.id.tvOffSale -> {
                // The dialog's callback passes 1 for confirm. Any other value, or null, does
                // nothing.
                CusDialog.showAlert(this, "确认要下架《${courseData?.courseName ?: ""}》吗？", false, false, object : OnCallback<Int> {
                    override fun callback(t: Int?) {
                        if (t != null && t == 1) {
                            offSale()
                        }
                    }
                })
            }
        }
    }

    // CourseEditActivity sets RESULT_OK after a successful save.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only this request, when it ends with RESULT_OK, reloads the course. A cancelled edit
        // leaves the screen unchanged.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            courseDetail()
        }
    }

    /**
     * 获取课程详情
     */
    private fun courseDetail() {
        HttpRequest().send(HttpManager.request().getTeachCourseDetail(id), object : MyObservableSubscriber<ResultBean<CourseBean>>(this) {
            override fun onSuccess(t: ResultBean<CourseBean>) {
                if (t.isSuccess) {
                    // A successful response with no data leaves the screen as it was.
                    t.data?.let { updateData(it) }
                } else {
                    ToastUtils.showShort(t.msg)
                }
            }

            override fun onFailed(msg: String?) {
                ToastUtils.showShort(msg)
            }
        })
    }

    /**
     * 下架: the same status change as the swipe delete of the on-sale list (delFlag 1).
     */
    private fun offSale() {
        paramMap.clear()
        paramMap["id"] = id
        paramMap["delFlag"] = "1"
        HttpRequest().send(HttpManager.request().changeTeachCourseStatus(paramMap), object : MyObservableSubscriber<ResultBean<String>>(this) {
            override fun onSuccess(t: ResultBean<String>) {
                if (t.isSuccess) {
                    ToastUtils.showShort("下架成功")
                    // The RESULT_OK goes to the screen that started this one for a result, before
                    // this activity closes.
                    setResult(Activity.RESULT_OK)
                    finish()
                } else {
                    ToastUtils.showShort(t.msg)
                }
            }

            override fun onFailed(msg: String?) {
                ToastUtils.showShort(msg)
            }
        })
    }

    private fun updateData(data: CourseBean) {
        courseData = data
        bannerList.clear()
        // Each path from splitToList gets BASE_IMG_URL in front of it. With two stored paths, the
        // banner gets two full URLs.
        ImageUrlSplit.splitToList(data.imgs).forEach {
            bannerList.add(com.obnoria.zyeducation.http.HttpUrl.BASE_IMG_URL + it)
        }
        banCover.setImages(bannerList)
        banCover.start()

        tvCourseTitle.text = data.courseName
        // For example, a price of 12.5 shows as "¥ 12.50", and a null price shows as "¥ 0.00".
        tvPrice.text = String.format("¥ %.2f", data.price ?: 0.0)
        // The two counts are added together, so sales 10 and correctSales 5 show as "已售 15".
        tvSales.text = String.format("已售 %s", data.sales + data.correctSales)
        tvType.text = CourseUtils.courseType(data.courseMode)
        // A null duration shows as "0分钟".
        tvCourseTime.text = String.format("%s分钟", data.courseDuration ?: 0)
        tvIntroContent.text = data.synopsis
        // Only offline ("lower") courses show the address row. Each null address part is replaced
        // with nothing, so the parts join without gaps or "null".
        if (data.courseMode == "lower") {
            linAddress.visibility = View.VISIBLE
            tvAddress.text = "${data.province ?: ""}${data.city ?: ""}${data.area ?: ""}${data.detailedAddress ?: ""}"
        } else {
            linAddress.visibility = View.GONE
        }
    }
}
