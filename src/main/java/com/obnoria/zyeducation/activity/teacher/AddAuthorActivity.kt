/*
 * Runs a form for a certification application: name, phone, two identity-card photos, a background
 * image, a teaching category, an area, an introduction and an optional short video. Picked files
 * are uploaded to the server, and the paths it returns collect in paramMap together with the text
 * fields, and paramMap is then sent through submitAuth. getAuthInfo sets status and authId from
 * the server's record, fills the form and turns editing on or off. status then decides whether
 * each picked image uploads at once or the whole chain of uploads runs at submit time. After a
 * successful submit the record is fetched again, so the screen moves to its new state.
 */
package com.obnoria.zyeducation.activity.teacher

import android.content.Intent
import android.graphics.Bitmap
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.blankj.utilcode.util.ImageUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.UriUtils
import com.obnoria.zyeducation.R
import com.obnoria.zyeducation.activity.BaseActivity
import com.obnoria.zyeducation.activity.showPermissionCAMERAWithPermissionCheck
import com.obnoria.zyeducation.activity.personal.SelectCategoryActivity
import com.obnoria.zyeducation.bean.CityBean
import com.obnoria.zyeducation.bean.CourseCategoryBean
import com.obnoria.zyeducation.bean.ResultBean
import com.obnoria.zyeducation.bean.TeacherBean
import com.obnoria.zyeducation.callback.OnCallback
import com.obnoria.zyeducation.custom.TitleView
import com.obnoria.zyeducation.http.HttpManager
import com.obnoria.zyeducation.http.HttpRequest
import com.obnoria.zyeducation.http.MyObservableSubscriber
import com.obnoria.zyeducation.popup.PopupChoice
import com.obnoria.zyeducation.util.RegexUtils
import com.obnoria.zyeducation.utils.FileUtils
import com.obnoria.zyeducation.utils.ImageLoader
import com.obnoria.zyeducation.utils.ImageSelectUtils
import com.obnoria.zyeducation.utils.MyBarUtils

import java.io.File
import java.util.HashMap

import kotlinx.android.synthetic.main.activity_add_author.*

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import permissions.dispatcher.PermissionUtils

/**
 * 描述：添加名师
 */
class AddAuthorActivity : BaseActivity(), View.OnClickListener {

    companion object {
        /**
         * Lives in the companion object, so the whole process shares one map. After the category
         * screen returns, this activity reads the map and joins the names into tvCate. onDestroy
         * clears it, so the next opening of this screen starts with no category selected.
         */
        @JvmField val cateMap = HashMap<Int, CourseCategoryBean>()//名师分类集合
        fun getCateMap() = cateMap
    }

    private var popupChoice: PopupChoice? = null
    /**
     * PNG bytes of the picked video's first frame. When this is non-null after a video upload, it
     * is uploaded as the cover before submit. Deleting the video sets it back to null.
     */
    private var videoCover: ByteArray? = null
    /**
     * Each list holds the current pick and is passed back to the selector as its preselection.
     * Element 0 becomes the local path. A non-empty list tells submitInfo that a pick happened, so
     * in status "2" it also requires that pick's upload result.
     */
    private var imgList1 = arrayListOf<String>()  //头像或身份证正面
    private var imgList2 = arrayListOf<String>()//身份证反面
    private var imgList3 = arrayListOf<String>()//背景图
    /**
     * Holds a local file path after a pick, or the server URL loaded by getAuthInfo. submitInfo
     * requires it to be non-empty. The same holds for imgCardUrl2 and imgBgUrl.
     */
    private var imgCardUrl1 = ""
    var imgCardUrl2 = ""
    var imgBgUrl = ""
    /**
     * Body of the submitAuth request. The area picker, the uploads and submitInfo each fill it,
     * and entries remain across repeated submits until they are overwritten or removed.
     */
    val paramMap = HashMap<String, String>()     //上传参数
    /**
     * Request code for the category screen, checked in onActivityResult.
     */
    private val RESULT_CATE = 1
    private var authId = ""         //认证id
    private val areaList = arrayListOf<CityBean>()
    private val areaNameList = arrayListOf<String>()
    /**
     * getAuthInfo sets "0" for under review, "1" for approved and "2" for failed. It starts as
     * "2", so when no record comes back, picks upload at once and submit takes the resubmission
     * path. Any other value sends submitInfo down the full upload chain.
     */
    private var status = "2"
    private var videoCoverPath = ""

    override fun layoutId(): Int {
        return R.layout.activity_add_author
    }

    /**
     * These accessors let callers outside this class read and replace the cover bytes and the
     * cover path.
     */
    fun getVideoCover(): ByteArray? {
        return videoCover
    }

    fun setVideoCover(videoCover: ByteArray?) {
        this.videoCover = videoCover
    }

    fun getVideoCoverPath(): String {
        return videoCoverPath
    }

    fun setVideoCoverPath(videoCoverPath: String) {
        this.videoCoverPath = videoCoverPath
    }

    override fun initView() {
        // Shows the right-hand title button, which submitInfo is bound to in initData.
        MyBarUtils.setTitleRL(this, true, titleView)
        titleView.btnRightText.visibility = View.VISIBLE

        // TEMP_FILE_PATH is pointed at the video cache directory before any recording can start.
        TEMP_FILE_PATH = FileUtils.getVideoCacheDir()

        popupChoice = PopupChoice(this)
        // Choice 1 records a new video through startVideo, and choice 2 picks one through
        // startAlbum. Any other value is ignored.
        popupChoice?.setOnCallback(object : OnCallback<Int> {
            override fun callback(t: Int?) {
                when (t) {
                    1 -> {
                        startVideo()
                    }
                    2 -> {
                        startAlbum()
                    }
                }
            }

        })

    }

    override fun initData() {
        // With camera permissions already granted, initLocation runs at once. Otherwise the
        // permission request is shown.
        if (PermissionUtils.hasSelfPermissions(this, *getCameraPermiss())) {
            initLocation()
        } else {
            showPermissionCAMERAWithPermissionCheck()
        }

        // Both requests are asynchronous. Until getAuthInfo answers, status keeps its default "2",
        // and the area picker stays empty until getOpenArea fills it.
        getAuthInfo()//获取认证申请数据
        getOpenArea()//获取开通的城市


        imgZM.setOnClickListener(this)
        imgFM.setOnClickListener(this)
        imgTeacherBg.setOnClickListener(this)
        imgAuthVideo.setOnClickListener(this)
        linCate.setOnClickListener(this)
        linArea.setOnClickListener(this)
        imgClose.setOnClickListener(this)

        titleView.btnBack.setOnClickListener(this)
        titleView.btnRightText.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btnBack -> {
                finish()
            }
            //上传头像或身份证正面
            R.id.imgZM -> {
                if (PermissionUtils.hasSelfPermissions(this, *getCameraPermiss())) {
                    // The callback replaces imgList1 with the selection, takes the first path,
                    // shows it as a preview and, only in status "2", uploads it at once.
                    ImageSelectUtils.openSingle(this, imgList1, object : OnCallback<List<String>> {
                        override fun callback(t: List<String>) {
                            imgList1.clear()
                            t.forEach {
                                imgList1.add(it)
                            }
                            imgCardUrl1 = imgList1[0]
                            ImageLoader.showImage(this@AddAuthorActivity, imgCardUrl1, findViewById(R.id.imgZM))
                            // Uploading now stores identityPortrait in paramMap, so a later
                            // resubmission can skip the full upload chain.
                            if (status == "2") {
                                uploadSingleFile(1, imgCardUrl1)
                            }

                        }
                    })
                } else {
                    showPermissionCAMERAWithPermissionCheck()
                }
            }
            //上传身份证反面
            R.id.imgFM -> {
                if (PermissionUtils.hasSelfPermissions(this, *getCameraPermiss())) {
                    ImageSelectUtils.openSingle(this, imgList2, object : OnCallback<List<String>> {
                        override fun callback(t: List<String>) {
                            imgList2.clear()
                            t.forEach {
                                imgList2.add(it)
                            }
                            imgCardUrl2 = imgList2[0]
                            ImageLoader.showImage(this@AddAuthorActivity, imgCardUrl2, findViewById(R.id.imgFM))
                            if (status == "2") {
                                uploadSingleFile(2, imgCardUrl2)
                            }
                        }
                    })
                } else {
                    showPermissionCAMERAWithPermissionCheck()
                }
            }
            //上传后台背景
            R.id.imgTeacherBg -> {
                // Besides being disabled in getAuthInfo, the background picker returns early here
                // while the record is under review or approved.
                if (status == "1" || status == "0") {
                    return
                }
                if (PermissionUtils.hasSelfPermissions(this, *getCameraPermiss())) {
                    ImageSelectUtils.openSingle(this, imgList3, object : OnCallback<List<String>> {
                        override fun callback(t: List<String>) {
                            imgList3.clear()
                            t.forEach {
                                imgList3.add(it)
                            }
                            imgBgUrl = imgList3[0]
                            ImageLoader.showImage(this@AddAuthorActivity, imgBgUrl, findViewById(R.id.imgTeacherBg))
                            if (status == "2") {
                                uploadSingleFile(3, imgBgUrl)
                            }
                        }
                    })
                } else {
                    showPermissionCAMERAWithPermissionCheck()
                }
            }
            //添加视频
            R.id.imgAuthVideo -> {
                if (PermissionUtils.hasSelfPermissions(this, *getCameraPermiss())) {
                    LogUtils.e("===权限已经获取")
                    // Shows the video-source popup only when it is not already open, so repeated
                    // taps do not stack it.
                    if (popupChoice != null && !popupChoice!!.isShowing) {
                        popupChoice?.showPopupWindow()
                    }
                } else {
                    LogUtils.e("===权限未获取")
                    showPermissionCAMERAWithPermissionCheck()
                }
            }

            //授课类型
            R.id.linCate -> {
                // The result arrives in onActivityResult under RESULT_CATE, where cateMap is read.
                startActivityForResult(Intent(this, SelectCategoryActivity::class.java), RESULT_CATE)
            }
            //所在区域
            R.id.linArea -> {
                // One-level picker over areaNameList. The index chosen in it is also used as the
                // index into areaList, because both lists are filled together in getOpenArea.
                val pickerView = OptionsPickerBuilder(this, object : OnOptionsSelectListener {
                    override fun onOptionsSelect(options1: Int, option2: Int, options3: Int, v: View?) {
                        // If getOpenArea has not answered yet, both lists are empty, and returning
                        // here avoids indexing into them.
                        if (areaList.isEmpty()) {
                            return
                        }
                        if (!TextUtils.isEmpty(areaList[options1].areaName)) {//城市名称
                            paramMap["areaName"] = areaList[options1].areaName!!
                        }
                        if (!TextUtils.isEmpty(areaList[options1].id)) {
                            paramMap["areaId"] = areaList[options1].id!!
                        }
                        tvArea.text = areaNameList[options1]
                    }
                }).build<Any>()
                // Only the first level is given, so options2 and options3 are never used above.
                pickerView.setPicker(areaNameList, null, null)
                pickerView.show()
            }

            //删除视频
            R.id.imgClose -> {
                // Clears every trace of the video: the uploaded paths in paramMap, the local and
                // cover paths and the frame bytes. The placeholder image is then restored and the
                // delete button hidden.
                paramMap.remove("coverMap")
                paramMap.remove("video")
                videoPath = ""
                videoCoverPath = ""
                videoCover = null
                ImageLoader.showImage(this, R.mipmap.icon_tjtp_personal, findViewById(R.id.imgAuthVideo))
                findViewById<ImageView>(R.id.imgClose).visibility = View.GONE
            }
            //提交
            R.id.btnRightText -> {
                submitInfo()
            }
        }
    }


    /**
     * 准备提交信息
     */
    private fun submitInfo() {
        // submitInfo reads the trimmed form fields and then validates according to status.
        val name = editName.text.toString().trim()//真实姓名
        val phone = editPhone.text.toString().trim()//手机号
        val cate = tvCate.text.toString().trim()//分类

        val synopsis = editIntro.text.toString().trim()//简介
        val area = tvArea.text.toString().trim()//区域

        // Under review or approved, only the introduction and the video are handled. Any other
        // status requires the full set of fields.
        when (status) {
            "0", "1" -> {
                // Rejects the submit only when both the introduction and the video are empty. One
                // of them is enough.
                if (TextUtils.isEmpty(synopsis) && TextUtils.isEmpty(videoPath)) {
                    ToastUtils.showShort("简介或视频至少填写一项")
                    return
                }
                if (!TextUtils.isEmpty(synopsis)) {
                    paramMap["synopsis"] = synopsis
                }
                if (!TextUtils.isEmpty(authId)) {
                    paramMap["id"] = authId
                }

                // The video upload chain ends in submit, after the cover upload when cover bytes
                // exist.
                if (!TextUtils.isEmpty(videoPath)) {
                    uploadFile(4, videoPath)
                }
            }
            else -> {
                // Checks run in order and stop at the first failure, so the user sees one toast
                // per tap.
                if (TextUtils.isEmpty(name)) {
                    ToastUtils.showShort("请输入真实姓名")
                    return
                }
                if (TextUtils.isEmpty(phone)) {
                    ToastUtils.showShort("请输入手机号")
                    return
                }
                if (!RegexUtils.isPhone(phone)) {
                    ToastUtils.showShort("请输入正确的手机号")
                    return
                }
                // In state "2" a picked image counts only once its per-pick upload has stored the
                // server path.
                if (TextUtils.isEmpty(imgCardUrl1) || status == "2" && imgList1.isNotEmpty() && !paramMap.containsKey("identityPortrait")) {
                    ToastUtils.showShort("请上传身份证人像面")
                    return
                }
                if (TextUtils.isEmpty(imgCardUrl2) || status == "2" && imgList2.isNotEmpty() && !paramMap.containsKey("identityEmblem")) {
                    ToastUtils.showShort("请上传身份证国徽面")
                    return
                }
                if (TextUtils.isEmpty(cate)) {
                    ToastUtils.showShort("请选择授课类型")
                    return
                }

                if (TextUtils.isEmpty(area)) {
                    ToastUtils.showShort("请选择所在区域")
                    return
                }
                if (TextUtils.isEmpty(imgBgUrl) || status == "2" && imgList3.isNotEmpty() && !paramMap.containsKey("img")) {
                    ToastUtils.showShort("请上传背景图")
                    return
                }


                // The text fields go in only after every check has passed, so a rejected tap
                // leaves paramMap's text entries unchanged.
                paramMap["teachingType"] = cate
                paramMap["name"] = name
                paramMap["phone"] = phone
                paramMap["synopsis"] = synopsis
                paramMap["type"] = "teacher"
                paramMap["isFirst"] = "1"

                // Resubmission reuses authId. Images were already uploaded when they were picked,
                // so only the video may still need uploading.
                if (status == "2") {//审核失败 进行再次申请
                    paramMap["id"] = authId

                    if (!TextUtils.isEmpty(videoPath)) {
                        // A video path starting with uploadFile is taken as one already on the
                        // server, such as the one loaded by getAuthInfo. It is sent together with
                        // videoCoverPath without another upload. Any other path is a local file
                        // and is uploaded first.
                        if (videoPath.startsWith("uploadFile")) {
                            paramMap["video"] = videoPath
                            paramMap["coverMap"] = videoCoverPath
                            submit()
                        } else {
                            uploadFile(4, videoPath)
                        }
                    } else {
                        submit()
                    }
                } else {//第一次提交 需要先上传图片文件
                    // Starts the chain portrait, emblem, background, then video if present, then
                    // cover if present. Each step stores its server path before the next begins,
                    // and the last step calls submit.
                    uploadFile(1, imgCardUrl1)
                }
            }
        }

    }

    /**
     * 提交认证申请
     */
    internal fun submit() {
        // Posts paramMap as it stands, so every upload it needs must have finished first. The
        // upload chains call this method only once they have.
        HttpRequest<Any>().send(HttpManager.request().submitAuth(paramMap), object : MyObservableSubscriber<ResultBean<String>>(this) {
            override fun onFailed(t: String?) {
                ToastUtils.showShort(t)
            }

            override fun onSuccess(t: ResultBean<String>) {
                if (t.isSuccess()) {
                    ToastUtils.showShort("提交成功")
                    // Fetching the record again updates status and sets the form to the state the
                    // server now reports.
                    getAuthInfo()

                } else {
                    ToastUtils.showShort(t.msg)
                }
            }

        })
    }

    /**
     * 获取认证信息
     */
    private fun getAuthInfo() {
        // Loads the current application, if one exists, and applies it to both the fields and the
        // UI state.
        HttpRequest<Any>().send(HttpManager.request().getAuthInfo(), object : MyObservableSubscriber<ResultBean<TeacherBean>>(this) {
            override fun onFailed(t: String?) {
                ToastUtils.showShort(t)
            }

            override fun onSuccess(t: ResultBean<TeacherBean>) {
                if (t.isSuccess() && t.data != null) {
                    // A null state becomes the text "null", which matches no branch below, so
                    // submitInfo takes the full upload chain.
                    status = t.data.state.toString()
                    authId = t.data.id ?: ""


                    // Review and approval lock every input and hide submit. Failure unlocks them
                    // and shows the reason.
                    when (t.data.state) {
                        "0" -> {//审核中
                            findViewById<TextView>(R.id.tvStatus).text = "审核中"
                            findViewById<LinearLayout>(R.id.linStatus).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.tvFailReason).visibility = View.GONE
                            findViewById<EditText>(R.id.editName).isEnabled = false
                            findViewById<EditText>(R.id.editPhone).isEnabled = false
                            findViewById<ImageView>(R.id.imgZM).isEnabled = false
                            findViewById<ImageView>(R.id.imgFM).isEnabled = false
                            findViewById<ImageView>(R.id.imgTeacherBg).isEnabled = false
                            findViewById<LinearLayout>(R.id.linCate).isEnabled = false
                            findViewById<LinearLayout>(R.id.linArea).isEnabled = false

                            findViewById<EditText>(R.id.editIntro).isEnabled = false
                            findViewById<ImageView>(R.id.imgAuthVideo).isEnabled = false
                            findViewById<TitleView>(R.id.titleView).btnRightText.visibility =
                                    View.GONE
                        }
                        "1" -> {//审核通过
                            findViewById<LinearLayout>(R.id.linStatus).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.tvFailReason).visibility = View.GONE
                            findViewById<EditText>(R.id.editName).isEnabled = false
                            findViewById<EditText>(R.id.editPhone).isEnabled = false
                            findViewById<ImageView>(R.id.imgZM).isEnabled = false
                            findViewById<ImageView>(R.id.imgFM).isEnabled = false
                            findViewById<ImageView>(R.id.imgTeacherBg).isEnabled = false
                            findViewById<LinearLayout>(R.id.linCate).isEnabled = false
                            findViewById<LinearLayout>(R.id.linArea).isEnabled = false

                            findViewById<EditText>(R.id.editIntro).isEnabled = false
                            findViewById<ImageView>(R.id.imgAuthVideo).isEnabled = false
                            findViewById<TitleView>(R.id.titleView).btnRightText.visibility = View.GONE

                        // Approval first shows linStatus with the others and then hides it here,
                        // so no status banner is left.
                        findViewById<LinearLayout>(R.id.linStatus).visibility =View.GONE
                        }
                        "2" -> {//审核失败
                        findViewById<LinearLayout>(R.id.linStatus).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.tvStatus).text = "审核失败"
                            findViewById<TextView>(R.id.tvFailReason).visibility = View.VISIBLE
                            findViewById<EditText>(R.id.editName).isEnabled = true
                            findViewById<EditText>(R.id.editPhone).isEnabled = true
                            findViewById<ImageView>(R.id.imgZM).isEnabled = true
                            findViewById<ImageView>(R.id.imgFM).isEnabled = true
                            findViewById<ImageView>(R.id.imgTeacherBg).isEnabled = true
                            findViewById<LinearLayout>(R.id.linCate).isEnabled = true
                            findViewById<LinearLayout>(R.id.linArea).isEnabled = true

                            findViewById<EditText>(R.id.editIntro).isEnabled = true
                            findViewById<ImageView>(R.id.imgAuthVideo).isEnabled = true
                            findViewById<TitleView>(R.id.titleView).btnRightText.visibility = View.VISIBLE
                            // Falls back to a generic failure text when the server gives no
                            // reason.
                            findViewById<TextView>(R.id.tvFailReason).text = t.data.reason ?: "审核失败"

                        }
                    }


                    // The form is filled whatever the state, so even locked views show the stored
                    // values.
                    findViewById<EditText>(R.id.editName).setText(t.data.name)
                    findViewById<EditText>(R.id.editPhone).setText(t.data.phone)
                    // Storing the server URL lets the non-empty check in submitInfo pass without a
                    // new pick. imgList1 stays empty, so no upload key is demanded either.
                    imgCardUrl1 = t.data.identityPortrait ?: ""
                    ImageLoader.showImageUrl(this@AddAuthorActivity, t.data.identityPortrait, findViewById(R.id.imgZM))
                    imgCardUrl2 = t.data.identityEmblem ?: ""
                    ImageLoader.showImageUrl(this@AddAuthorActivity, t.data.identityEmblem, findViewById(R.id.imgFM))

                    imgBgUrl = t.data.img ?: ""
                    ImageLoader.showImageUrl(this@AddAuthorActivity, t.data.img, findViewById(R.id.imgTeacherBg))
                    findViewById<TextView>(R.id.tvCate).text = t.data.teachingType
                    findViewById<TextView>(R.id.tvArea).text = t.data.areaName

                    findViewById<EditText>(R.id.editIntro).setText(t.data.synopsis)
                    // A stored video path from the server takes the no-upload branch in submitInfo
                    // when it has the uploadFile prefix.
                    videoPath = t.data.video ?: ""
                    videoCoverPath = t.data.coverMap ?: ""
                    ImageLoader.showImageUrl(this@AddAuthorActivity, videoCoverPath, R.mipmap.icon_tjtp_personal, findViewById(R.id.imgAuthVideo))

                    // The delete button is shown only when a video exists.
                    if (!TextUtils.isEmpty(videoPath)) {
                        findViewById<ImageView>(R.id.imgClose).visibility = View.VISIBLE
                    } else {
                        findViewById<ImageView>(R.id.imgClose).visibility = View.GONE
                    }

                }
            }

        })
    }

    /**
     * 上传文件
     */
    private fun uploadFile(index: Int, url: String) {
        // One step of the upload chain. The file at url goes up as multipart form data, and on
        // success its index decides which paramMap key receives the returned path and which step
        // runs next.
        val file = File(url)
        val requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file)
        val body = MultipartBody.Builder()
        body.setType(MultipartBody.FORM)
        // The server reads the file from the part named uploadFile, and all three upload methods
        // use it.
        body.addFormDataPart("uploadFile", file.name, requestFile)

        HttpRequest<Any>().send(HttpManager.request().uploadFile(body.build()), object : MyObservableSubscriber<ResultBean<String>>(this) {
            override fun onFailed(t: String?) {
                ToastUtils.showShort(t)
            }

            override fun onSuccess(t: ResultBean<String>) {
                if (t.isSuccess()) {
                    // A failure, whether in transport or reported by the server, shows a toast and
                    // ends the chain, so submit never runs for that attempt.
                    when (index) {
                        1 -> {
                            paramMap["identityPortrait"] = t.data ?: ""
                            // Index 1 continues with imgCardUrl2 and index 2 with imgBgUrl, so the
                            // three images always go in that order.
                            uploadFile(2, imgCardUrl2)
                        }
                        2 -> {
                            paramMap["identityEmblem"] = t.data ?: ""
                            uploadFile(3, imgBgUrl)
                        }
                        3 -> {
                            paramMap["img"] = t.data ?: ""
                            if (!TextUtils.isEmpty(videoPath)) {
                                uploadFile(4, videoPath)
                            } else {
                                submit()
                            }

                        }
                        // After the video, the frame bytes are uploaded as a cover when present.
                        // That upload itself calls submit, so submit is reached on both branches.
                        4 -> {
                            paramMap["video"] = t.data ?: ""
                            if (videoCover != null) {
                                // The cover name is the current time in milliseconds plus .png,
                                // for example 1700000000000.png.
                                uploadFile(System.currentTimeMillis().toString() + ".png", videoCover!!)
                            } else {
                                submit()
                            }
                        }
                    }

                } else {
                    ToastUtils.showShort(t.msg)
                }
            }

        })
    }

    /**
     * Uploads one picked file and stores its path under the key for its index. Unlike uploadFile
     * it starts no next step and, except for index 4, never calls submit.
     */
    private fun uploadSingleFile(index: Int, url: String) {
        val file = File(url)
        val requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file)
        val body = MultipartBody.Builder()
        body.setType(MultipartBody.FORM)
        body.addFormDataPart("uploadFile", file.name, requestFile)

        HttpRequest<Any>().send(HttpManager.request().uploadFile(body.build()), object : MyObservableSubscriber<ResultBean<String>>(this) {
            override fun onFailed(t: String?) {
                // For index 4, a failure text equal to the timeout message is replaced by advice
                // to compress the file.
                if (index == 4 && t == "连接超时") {
                    ToastUtils.showShort("文件过大,建议压缩后上传")
                    return
                }
                ToastUtils.showShort(t)
            }

            override fun onSuccess(t: ResultBean<String>) {
                if (t.isSuccess()) {
                    when (index) {
                        1 -> {
                            paramMap["identityPortrait"] = t.data ?: ""
                        }
                        2 -> {
                            paramMap["identityEmblem"] = t.data ?: ""
                        }
                        3 -> {
                            paramMap["img"] = t.data ?: ""
                        }
                        4 -> {
                            paramMap["video"] = t.data ?: ""
                            // The cover upload that follows calls submit when it succeeds, so this
                            // branch would also send the application.
                            if (videoCover != null) {
                                uploadFile(System.currentTimeMillis().toString() + ".png", videoCover!!)
                            }
                        }
                    }
                } else {
                    ToastUtils.showShort(t.msg)
                }
            }

        })
    }


    /**
     * 上传生成的视频封面
     */
    private fun uploadFile(fileName: String, byteArray: ByteArray) {
        // Uploads in-memory bytes, here the PNG of the first frame, under the same uploadFile
        // part. The returned path becomes coverMap, and then submit is called.
        val requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), byteArray)
        val body = MultipartBody.Builder()
        body.setType(MultipartBody.FORM)
        body.addFormDataPart("uploadFile", fileName, requestFile)

        HttpRequest<Any>().send(HttpManager.request().uploadFile(body.build()), object : MyObservableSubscriber<ResultBean<String>>(this) {
            override fun onFailed(t: String?) {
                ToastUtils.showShort(t)
            }

            override fun onSuccess(t: ResultBean<String>) {
                if (t.isSuccess()) {
                    LogUtils.e("===上传成功的文件" + t.data)
                    paramMap["coverMap"] = t.data ?: ""
                    submit()
                } else {
                    ToastUtils.showShort(t.msg)
                }
            }

        })
    }

    /**
     * 获取已经开通的城市信息
     */
    private fun getOpenArea() {
        // Fills the area lists that the picker uses. Both lists are cleared and rebuilt only when
        // data is present, so a failed call keeps the previous entries.
        HttpRequest<Any>().send(HttpManager.request().openAreaList(), object : MyObservableSubscriber<ResultBean<List<CityBean>>>(this) {
            override fun onFailed(t: String?) {
                ToastUtils.showShort(t)
            }

            override fun onSuccess(t: ResultBean<List<CityBean>>) {
                if (t.isSuccess()) {
                    if (t.data != null) {
                        areaList.clear()
                        areaNameList.clear()
                        t.data.forEach {
                            // The nationwide entry is skipped, which keeps areaList and
                            // areaNameList the same length and in the same order.
                            if (it.areaName != "全国") {//过滤掉全国
                                areaList.add(it)
                                areaNameList.add(it.areaName!!)
                            }
                        }
                    }
                } else {
                    ToastUtils.showShort(t.msg)
                }
            }

        })
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 选择授课分类
        if (requestCode == RESULT_CATE) {
            // resultCode is not checked. Whatever the category screen left in cateMap is shown,
            // and an empty map keeps the previous text.
            if (!cateMap.isEmpty()) {
                var teacherCate = ""
                // With names Math and Art, the loop yields "Math,Art,", and the trailing comma is
                // removed below to give "Math,Art". HashMap order decides the sequence.
                cateMap.forEach {
                    teacherCate += it.value.name + ","
                }
                if (!TextUtils.isEmpty(teacherCate)) {
                    teacherCate = teacherCate.substring(0, teacherCate.length - 1)
                    tvCate.text = teacherCate
                }
            }
        } else if (requestCode == RESULT_VIDEO) {//选择视频
            try {
                // The new recording is taken from the current videoPath, not from the returned
                // URI. The URI only has to be non-null.
                if (data?.data != null) {
                    findViewById<ImageView>(R.id.imgClose).visibility = View.VISIBLE


                    ImageLoader.loadVideoImg(this, videoPath, findViewById(R.id.imgAuthVideo)) {
                        LogUtils.e("===获取视频第一帧--${it == null}")
                        if (it != null) {
                            // The frame is stored as PNG at quality 100. The asynchronous callback
                            // may set it after this method returns.
                            videoCover = ImageUtils.bitmap2Bytes(it.bitmap, Bitmap.CompressFormat.PNG, 100)
                        }
                    }


                }
            } catch (e: Exception) {
                LogUtils.e("获取视频异常=$e")
            }

        } else if (requestCode == RESULT_VIDEO_2) {//从相册选择视频
            // The picked URI is turned into a file path, whose play time is checked before it is
            // accepted.
            if (data != null && data.data != null) {
                val uri = data.data!!
                val file = UriUtils.uri2File(uri)
                val path = file.absolutePath

                val duration = FileUtils.getPlayTime(path)
                // Anything longer than 20000 is rejected, a limit the toast reports as 20 seconds.
                // videoPath then keeps its previous value.
                if (duration > 20000) {
                    ToastUtils.showShort("视频时长不能大于20秒")
                    return
                }
                // Only a video that passes the check becomes videoPath, the value that submitInfo
                // and the upload chain read.
                videoPath = path

                findViewById<ImageView>(R.id.imgClose).visibility = View.VISIBLE
                ImageLoader.loadVideoImg(this, videoPath, findViewById(R.id.imgAuthVideo)) {
                    if (it != null) {
                        videoCover = ImageUtils.bitmap2Bytes(it.bitmap, Bitmap.CompressFormat.PNG, 100)
                    }
                }
            }


        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The map is static, so clearing it here keeps a later instance of this screen from
        // showing stale categories.
        cateMap.clear()

    }
}
