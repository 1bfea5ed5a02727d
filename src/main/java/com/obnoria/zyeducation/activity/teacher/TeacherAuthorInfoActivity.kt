/*
 * Shows the teacher's current authorisation record and lets them edit parts of it: pictures, area,
 * categories, intro and a short video. Then it sends the record back. initData starts a permission
 * check and two requests. getAuthInfo fills the form, status and authId, and getOpenArea fills the
 * two area lists the picker reads. Each picked picture is uploaded at once, and the returned
 * server path goes into paramMap. The title's right button runs submitInfo, which may upload a
 * local video and then its first-frame cover; that chain ends in submit, which posts paramMap.
 * Category and video choices come back through onActivityResult into cateMap, videoPath and
 * videoCover.
 */
package com.obnoria.zyeducation.activity.teacher

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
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
import com.obnoria.zyeducation.utils.DateUtils
import com.obnoria.zyeducation.utils.FileUtils
import com.obnoria.zyeducation.utils.ImageLoader
import com.obnoria.zyeducation.utils.ImageSelectUtils
import com.obnoria.zyeducation.utils.MyBarUtils

import java.io.File

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import permissions.dispatcher.PermissionUtils

/**
 * 教师-授权信息
 */
class TeacherAuthorInfoActivity : BaseActivity(), View.OnClickListener {
    private var popupChoice: PopupChoice? = null//选择视频方式弹窗
    /**
     * First frame of the chosen video as PNG bytes. The loadVideoImg callbacks in onActivityResult
     * set it, and the close button clears it. A video upload reads it to send the cover. When it
     * is null at that point, uploadFile(index, url) submits without uploading a cover.
     */
    var videoCover: ByteArray? = null
    //证件照正面照片
    private var imgList1 = ArrayList<String>()
    //证件照反面照片
    private var imgList2 = ArrayList<String>()
    //背景图
    private var imgList3 = ArrayList<String>()
    //证件照正面地址
    private  var imgCardUrl1 = ""
    //证件照反面地址
    private  var imgCardUrl2 = ""
    //背景图地址
    private  var imgBgUrl = ""

    /**
     * Body of the final submission, filled in steps. Upload callbacks add identityPortrait,
     * identityEmblem, img, video and coverMap. The area picker adds areaName and areaId, and
     * submitInfo adds synopsis and id. submit posts whatever keys the map holds when it runs.
     */
    val paramMap = HashMap<String, String>()

    /**
     * Request code for SelectCategoryActivity; onActivityResult matches it to rebuild the category
     * label from cateMap.
     */
    private val RESULT_CATE = 1

    /**
     * Id of the record from getAuthInfo, sent as "id" on submit. It stays empty if the record has
     * no id or no record has been returned yet.
     */
    private var authId = ""

    /**
     * Kept index-aligned with areaNameList: getOpenArea adds to both in the same loop, so the
     * picker position options1 selects the same area in each.
     */
    private val areaList = ArrayList<CityBean>()
    private val areaNameList = ArrayList<String>()
    //审核状态
    private var status = "2"

    //视频封面地址
    var videoCoverPath = ""

    override fun layoutId(): Int {
        return R.layout.activity_teacher_author_info
    }

    override fun initView() {
        MyBarUtils.setTitleRL(this, true, findViewById(R.id.titleView))
        findViewById<TitleView>(R.id.titleView).btnRightText.visibility = View.VISIBLE
        //视频本地存储目录
        TEMP_FILE_PATH = FileUtils.getVideoCacheDir()

        // The popup reports 1 for shooting and 2 for the album; any other value, including null,
        // is ignored.
        popupChoice = PopupChoice(this)
        this.popupChoice?.setOnCallback(object : OnCallback<Int> {
            override fun callback(t: Int?) {
                if (t == 1) {
                    //拍摄
                    startVideo()
                } else if (t == 2) {
                    //相册
                    startAlbum()
                }
            }
        })
    }

    override fun initData() {
        //获取权限
        if (PermissionUtils.hasSelfPermissions(this, *cameraPermiss)) {
            //获取经纬度
            initLocation()
        } else {
            // initLocation runs only when every permission in cameraPermiss is already held.
            // Otherwise the permission-check call is made instead, and no location is read at this
            // point.
            showPermissionCAMERAWithPermissionCheck()
        }
        //获取授权信息
        getAuthInfo()
        //获取开通的城市
        getOpenArea()

        // All these views get listeners here. When a record exists, getAuthInfo later disables the
        // ID photos and the category and area rows, and a disabled View delivers no clicks.
        findViewById<ImageView>(R.id.imgZM).setOnClickListener(this)
        findViewById<ImageView>(R.id.imgFM).setOnClickListener(this)
        findViewById<ImageView>(R.id.imgTeacherBg).setOnClickListener(this)
        findViewById<ImageView>(R.id.imgVideo).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.linCate).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.linArea).setOnClickListener(this)
        findViewById<ImageView>(R.id.imgClose).setOnClickListener(this)
        findViewById<TitleView>(R.id.titleView).btnBack.setOnClickListener(this)
        findViewById<TitleView>(R.id.titleView).btnRightText.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // A null view matches no branch, so the click is ignored.
        when (v?.id) {
            R.id.btnBack -> finish()
            //身份证正面
            R.id.imgZM -> {
                // The picker opens only if the camera permissions are already held; otherwise the
                // tap does nothing and no permission request is made.
                if (PermissionUtils.hasSelfPermissions(
                        this,
                        *cameraPermiss
                    )
                ) {
                    //读写和相机权限授予了执行操作
                    ImageSelectUtils.openSingle(this, imgList1, object : OnCallback<List<String>> {
                        override fun callback(photoList: List<String>) {
                            imgList1.clear()
                            for (str in photoList) {
                                imgList1.add(str)
                            }
                            // The selection is copied into imgList1 so the next opening shows it
                            // as the current choice; its first entry is the local path that is
                            // shown and uploaded.
                            imgCardUrl1 = imgList1[0]
                            ImageLoader.showImage(this@TeacherAuthorInfoActivity, imgCardUrl1, findViewById<ImageView>(R.id.imgZM))
                            // status starts as "2", so a pick made before getAuthInfo answers is
                            // uploaded too. Once a record sets another status, the picture is only
                            // shown locally. The upload stores its server path as
                            // identityPortrait.
                            if (status == "2"){//被拒绝可以编辑
                                //单个上传
                                uploadSingleFile(1, imgCardUrl1)
                            }
                        }
                    })
                }
            }
            //身份证反面
            R.id.imgFM -> {
                if (PermissionUtils.hasSelfPermissions(
                        this,
                        *cameraPermiss
                    )
                ) {
                    //读写和相机权限授予了执行操作
                    ImageSelectUtils.openSingle(this, imgList2, object : OnCallback<List<String>> {
                        override fun callback(photoList: List<String>) {
                            imgList2.clear()
                            for (str in photoList) {
                                imgList2.add(str)
                            }
                            // Same flow as the front photo, under the same status rule; the upload
                            // stores its server path as identityEmblem.
                            imgCardUrl2 = imgList2[0]
                            ImageLoader.showImage(this@TeacherAuthorInfoActivity, imgCardUrl2, findViewById<ImageView>(R.id.imgFM))
                            if (status == "2"){//被拒绝可以编辑
                                //单个上传
                                uploadSingleFile(2, imgCardUrl2)
                            }
                        }
                    })
                }
            }
            R.id.imgTeacherBg -> {//背景图
                if (PermissionUtils.hasSelfPermissions(
                        this,
                        *cameraPermiss
                    )
                ) {
                    //读写和相机权限授予了执行操作
                    ImageSelectUtils.openSingle(this, imgList3, object : OnCallback<List<String>> {
                        override fun callback(photoList: List<String>) {
                            imgList3.clear()
                            for (str in photoList) {
                                imgList3.add(str)
                            }
                            // Unlike the ID photos, the background is uploaded whatever the
                            // status, and its server path is stored as img.
                            imgBgUrl = imgList3[0]
                            ImageLoader.showImage(this@TeacherAuthorInfoActivity, imgBgUrl, findViewById<ImageView>(R.id.imgTeacherBg))

                            //单个上传
                            uploadSingleFile(3, imgBgUrl)
                        }
                    })
                }
            }
            R.id.btnRightText -> submitInfo()
            //选择类别
            R.id.linCate -> startActivityForResult(
                Intent(this, SelectCategoryActivity::class.java),
                RESULT_CATE
            )
            //选择区域
            R.id.linArea -> {
                // 条件选择器
                val pvOptions =
                    OptionsPickerBuilder(this, OnOptionsSelectListener { options1, option2, options3, v ->
                        //返回的分别是三个级别的选中位置
                        // The area list may not have loaded yet; with no entries there is
                        // nothing to select.
                        if (areaList.isEmpty()) {
                            return@OnOptionsSelectListener
                        }
                        // areaName and areaId are written only when non-empty, so an entry with a
                        // blank field keeps any earlier value for that key. The label always shows
                        // areaNameList at the same index.
                        if (!TextUtils.isEmpty(areaList[options1].areaName)) {
                            paramMap["areaName"] = areaList[options1].areaName!!
                        }
                        if (!TextUtils.isEmpty(areaList[options1].id)) {
                            paramMap["areaId"] = areaList[options1].id!!
                        }
                        findViewById<TextView>(R.id.tvArea).text = areaNameList[options1]
                    })
                        .build<Any>()

                // Only one level of names is given, so options2 and options3 are never read.
                pvOptions.setPicker(areaNameList)
                pvOptions.show()
            }
            R.id.imgVideo -> {
                // Prevents showing the popup a second time while it is open, or before initView
                // has created it.
                if (popupChoice == null || popupChoice!!.isShowing) return
                popupChoice!!.showPopupWindow()
            }
            R.id.imgClose -> {//移除视频
                // Removing both keys and clearing videoPath makes submitInfo skip the video
                // branch. The record is then posted without video or coverMap, and the cover bytes
                // and cover path are dropped too.
                paramMap.remove("coverMap")
                paramMap.remove("video")
                videoPath = ""
                videoCoverPath = ""
                videoCover = null
                ImageLoader.showImage(
                    this@TeacherAuthorInfoActivity,
                    R.mipmap.icon_tjtp_personal,
                    findViewById(R.id.imgVideo)
                )
                findViewById<ImageView>(R.id.imgClose).visibility = View.GONE
            }
        }
    }

    private fun submitInfo(){

        //简介
        var synopsis = findViewById<EditText>(R.id.editIntro).text.toString()
        // The intro is trimmed before it goes into paramMap; an empty intro is still sent as an
        // empty string.
        synopsis = synopsis.trim()

        paramMap["synopsis"] = synopsis
        // authId is empty if getAuthInfo has not returned a record with an id.
        paramMap["id"] = authId

        if (!TextUtils.isEmpty(videoPath)){
            // A path starting with "uploadFile" is treated as already on the server and resent
            // as-is with videoCoverPath, with no upload. Any other non-empty path is a local file,
            // for example one picked from the album. It goes through uploadFile(4, ...), then the
            // cover upload, then submit.
            if (videoPath.startsWith("uploadFile")){
                paramMap["video"] = videoPath
                paramMap["coverMap"] = videoCoverPath
                submit()
            }else{
                //上传视频
                uploadFile(4, videoPath)
            }
        }else{
            submit()
        }
    }

    /**
     * Posts paramMap through submitChangeAuth. The screen closes only when the result reports
     * success; any other answer or a failed request leaves the form open with a toast.
     */
    fun submit() {
        val sub = object : MyObservableSubscriber<ResultBean<String>>(this) {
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
        }
        HttpRequest<ResultBean<String>>().send(HttpManager.request().submitChangeAuth(paramMap), sub)
    }
    /**
     * A successful answer with data sets status and authId, locks name, phone, ID photos, category
     * and area, and fills every field. Success with null data leaves the form untouched.
     */
    private fun getAuthInfo() {
        val sub = object : MyObservableSubscriber<ResultBean<TeacherBean>>(this) {
            override fun onSuccess(t: ResultBean<TeacherBean>) {
                if (t.isSuccess) {
                    if (t.data != null) {
                        // status takes the string form of state; later ID photo picks upload only
                        // when it equals "2".
                        status = t.data.state.toString()
                        authId = t.data.id ?: ""//授权信息id
                        findViewById<EditText>(R.id.editName).isEnabled = false
                        findViewById<EditText>(R.id.editPhone).isEnabled = false
                        findViewById<ImageView>(R.id.imgZM).isEnabled = false
                        findViewById<ImageView>(R.id.imgFM).isEnabled = false
                        findViewById<LinearLayout>(R.id.linCate).isEnabled = false
                        findViewById<LinearLayout>(R.id.linArea).isEnabled = false

                        //判断是否有佣金以及佣金是否在有效期内
                        if (t.data.commission != null && !TextUtils.isEmpty(t.data.startTime)
                            && !TextUtils.isEmpty(t.data.endTime)) {
                            val startTime = DateUtils.toTime(t.data.startTime)
                            val endTime = DateUtils.toTime(t.data.endTime)
                            val currentTime = System.currentTimeMillis()
                            //佣金必须在开始时间1毫秒后到结束时间内
                            if (startTime + 1 <= currentTime && endTime > currentTime) {
                                findViewById<LinearLayout>(R.id.linPercentage).visibility =
                                    View.VISIBLE
                                // The commission value is shown with a "%" appended, e.g. 15
                                // becomes "15%".
                                findViewById<TextView>(R.id.tvPercentage).text =
                                    t.data.commission.toString() + "%"
                            }
                        } else {
                            findViewById<LinearLayout>(R.id.linPercentage).visibility = View.GONE
                        }
                        findViewById<EditText>(R.id.editName).setText(t.data.name)
                        findViewById<EditText>(R.id.editPhone).setText(t.data.phone)

                        // The path fields now hold the stored server paths, but paramMap gets no
                        // picture keys from here. Only a new pick and upload adds them.
                        imgCardUrl1 =  t.data.identityPortrait ?: ""
                        ImageLoader.showImageUrl(
                            this@TeacherAuthorInfoActivity,
                            t.data.identityPortrait,
                            findViewById(R.id.imgZM)
                        )
                        imgCardUrl2 =  t.data.identityEmblem ?: ""
                        ImageLoader.showImageUrl(
                            this@TeacherAuthorInfoActivity,
                            t.data.identityEmblem,
                            findViewById(R.id.imgFM)
                        )
                        imgBgUrl = t.data.img ?: ""
                        ImageLoader.showImageUrl(
                            this@TeacherAuthorInfoActivity,
                            t.data.img,
                            findViewById(R.id.imgTeacherBg)
                        )

                        findViewById<TextView>(R.id.tvCate).text = t.data.teachingType
                        findViewById<TextView>(R.id.tvArea).text = t.data.areaName
                        findViewById<EditText>(R.id.editIntro).setText(t.data.synopsis)

                        // These feed submitInfo, which resends a videoPath beginning with
                        // "uploadFile" as-is together with this cover path.
                        videoPath = t.data.video ?: ""
                        videoCoverPath = t.data.coverMap ?: ""
                        //显示关闭按钮
                        if (!TextUtils.isEmpty(videoPath)) {
                            // The close button appears only when the record has a video path.
                            findViewById<ImageView>(R.id.imgClose).visibility = View.VISIBLE
                        } else {
                            findViewById<ImageView>(R.id.imgClose).visibility = View.GONE
                        }
                        // The same icon the close button restores is passed here along with the
                        // cover URL.
                        ImageLoader.showImageUrl(
                            this@TeacherAuthorInfoActivity,
                            t.data.coverMap, R.mipmap.icon_tjtp_personal, findViewById(R.id.imgVideo)
                        )
                    }
                } else {
                    ToastUtils.showShort(t.msg)
                }
            }

            override fun onFailed(t: String?) {
                ToastUtils.showShort(t)
            }
        }
        HttpRequest<ResultBean<TeacherBean>>().send(HttpManager.request().getAuthDetailInfo(), sub)
    }

    /**
     * 获取已经开通的城市信息
     */
    private fun getOpenArea() {
        val sub = object : MyObservableSubscriber<ResultBean<List<CityBean>>>(this) {
            override fun onSuccess(t: ResultBean<List<CityBean>>) {
                if (t.isSuccess) {
                    if (t.data != null) {
                        // Both lists are cleared before refilling so repeated calls do not
                        // duplicate entries. An unsuccessful answer or null data leaves them as
                        // they were.
                        areaList.clear()
                        areaNameList.clear()
                        for (area in t.data) {
                            // Entries named "全国" are left out of both lists. An entry with a null
                            // name is kept, and an empty string stands in for its label.
                            if (area.areaName != "全国") {
                                areaList.add(area)
                                areaNameList.add(area.areaName ?: "")
                            }
                        }
                    }
                } else {
                    ToastUtils.showShort(t.msg)
                }
            }

            override fun onFailed(t: String?) {
                ToastUtils.showShort(t)
            }
        }
        HttpRequest<ResultBean<List<CityBean>>>().send(HttpManager.request().openAreaList(), sub)
    }

                /**
                 * 上传视频文件，成功后上传封面或直接提交
                 */
                private fun uploadFile(index: Int, url: String) {
                    // The file is sent as a single multipart form part named uploadFile, carrying
                    // the file's own name; every upload in this activity uses that part name.
                    val file = File(url)
                    val photoRequestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file)
                    val body = MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("uploadFile", file.name, photoRequestBody)
                        .build()
                    HttpRequest<ResultBean<String>>().send(HttpManager.request().uploadFile(body), object :
                        MyObservableSubscriber<ResultBean<String>>(this) {
                        override fun onSuccess(t: ResultBean<String>) {
                            if (t.isSuccess) {
                                // Only index 4 uses the answer. It stores the video path, then
                                // either uploads the cover, which ends in submit, or submits at
                                // once when there are no cover bytes. Other indices upload and
                                // discard the result.
                                if (index == 4) {
                                    paramMap["video"] = t.data ?: ""
                                    //上传视频封面
                                    if (videoCover != null) {
                                        // The cover name is the current time in milliseconds plus
                                        // ".png", e.g. 123456.png. The call resolves to the
                                        // ByteArray overload by its argument types.
                                        val fileName = System.currentTimeMillis().toString() + ".png"
                                        uploadFile(fileName, videoCover!!)
                                    } else {
                                        submit()
                                    }
                                }
                            } else {
                                ToastUtils.showShort(t.msg)
                            }
                        }

                        // A failed upload only shows a toast; submit is not called, so the form
                        // stays open for another try.
                        override fun onFailed(t: String?) {
                            ToastUtils.showShort(t)
                        }
                    })
                }
                /**
                 * 单个文件上传
                 */
                private fun uploadSingleFile(index: Int, url: String) {
                    //文件
                    val file = File(url)
                    //创建RequestBody，以multipart/form-data为媒体类型
                    val requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file)
                    //创建MultipartBody(name,文件名,文件请求体)
                    val  body = MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("uploadFile", file.name, requestBody)
                        .build()

                    HttpRequest<ResultBean<String>>().send(HttpManager.request().uploadFile(body),object: MyObservableSubscriber<ResultBean<String>>(this){
                        override fun onSuccess(t: ResultBean<String>) {
                            if (t.isSuccess){
                                // Each index stores the returned server path in paramMap: 1 and
                                // 2 the ID photos, 3 the background and 4 the video.
                                if (index == 1) {
                                    paramMap["identityPortrait"] = t.data ?: ""
                                } else if (index == 2) {
                                    paramMap["identityEmblem"] = t.data ?: ""
                                } else if (index == 3) {
                                    paramMap["img"] = t.data ?: ""
                                } else if (index == 4) {
                                    paramMap["video"] = t.data ?: ""
                                    //上传视频封面
                                    if (videoCover != null) {
                                        val fileName = System.currentTimeMillis().toString() + ".png"
                                        uploadFile(fileName, videoCover!!)
                                    }
                                }
                            } else {
                                ToastUtils.showShort(t.msg)
                            }
                        }
                        override fun onFailed(t: String?) {
                            // Only a video upload that fails with exactly the "连接超时" message gets
                            // the size hint; any other failure shows the message as received.
                            if (index == 4 && t == "连接超时") {
                                ToastUtils.showShort("文件过大,建议压缩后上传")
                            } else {
                                ToastUtils.showShort(t)
                            }
                        }
                    })
                }
                /**
                 * Uploads the cover bytes under the given name. Success stores the returned path
                 * as coverMap and calls submit, which makes it the last step of the video chain.
                 * Failure shows a toast and submits nothing.
                 */
                private fun uploadFile(file: String, byteArray: ByteArray) {
                    //创建RequestBody，以multipart/form-data为媒体类型
                    val requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), byteArray)
                    //创建MultipartBody(name,文件名,文件请求体)
                    val  body = MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("uploadFile", file, requestBody)
                        .build()
                    HttpRequest<ResultBean<String>>().send(HttpManager.request().uploadFile(body),object: MyObservableSubscriber<ResultBean<String>>(this){
                        override fun onSuccess(t: ResultBean<String>) {
                            if (t.isSuccess){
                                LogUtils.e("===上传成功的文件${t.data}")
                                paramMap["coverMap"] = t.data ?: ""
                                submit()
                            } else {
                                ToastUtils.showShort(t.msg)
                            }
                        }

                        override fun onFailed(t: String?) {
                            ToastUtils.showShort(t)
                        }
                    })
                }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // resultCode is not checked for any request; each branch relies on its own checks of
        // cateMap or the returned data.
        if (requestCode == RESULT_CATE) {
            // cateMap is AddAuthorActivity's shared map, so it outlives this activity and is not
            // cleared here. Earlier selections carry over.
            if (cateMap.isNotEmpty()) {
                // Example: names "A" and "B" build "A,B,", and the substring drops the final comma
                // to give "A,B". An empty map leaves the label as it was.
                var names = ""
                for (itemBean in cateMap) {
                    names = "$names${itemBean.value.name},"
                }
                if (!TextUtils.isEmpty(names)) {
                    names = names.substring(0, names.length - 1)
                    findViewById<TextView>(R.id.tvCate).text = names
                }
            }
        } else if (requestCode == RESULT_VIDEO) {// 如果是拍摄
            // For shooting, data.data only has to be non-null. The preview and cover are read from
            // videoPath, not from the returned Uri, and any exception is only logged.
            try {
                if (data?.data != null) {
                    findViewById<ImageView>(R.id.imgClose).visibility = View.VISIBLE
                    ImageLoader.loadVideoImg(
                        this,
                        videoPath,
                        findViewById<ImageView>(R.id.imgVideo),object :OnCallback<BitmapDrawable>{
                            override fun callback(t: BitmapDrawable?) {
                                LogUtils.e("===获取视频第一帧--${t==null}")
                                if (t != null) {
                                    // A PNG at quality 100 replaces any earlier cover; a null
                                    // drawable leaves the previous bytes in place.
                                    videoCover = ImageUtils.bitmap2Bytes(t.bitmap, Bitmap.CompressFormat.PNG, 100)
                                }
                            }
                        })
                }
            } catch (e: Exception) {
                LogUtils.e("获取视频异常=${e.toString()}")
            }
        } else if (requestCode == RESULT_VIDEO_2) {// 如果是相册

            if (data != null && data.data != null) {
                val file = UriUtils.uri2File(data.data!!)

                // The limit is 20000 ms, which is 20 s. A clip of exactly 20 s is accepted. A
                // longer clip leaves videoPath and the earlier cover unchanged.
                if (FileUtils.getPlayTime(file.absolutePath) > 20000) {
                    ToastUtils.showShort("视频时长不能大于20秒")
                    return
                }
                // videoPath changes only after the duration check passes, so the preview, the
                // close button and the cover all follow the accepted clip.
                videoPath = file.absolutePath

                findViewById<ImageView>(R.id.imgClose).visibility = View.VISIBLE
                ImageLoader.loadVideoImg(
                    this,
                    videoPath,
                    findViewById<ImageView>(R.id.imgVideo),object :OnCallback<BitmapDrawable>{
                        override fun callback(t: BitmapDrawable?) {
                            if (t != null) {
                                videoCover = ImageUtils.bitmap2Bytes(t.bitmap, Bitmap.CompressFormat.PNG, 100)
                            }
                        }
                    }
                )
            }
        }
    }

    

    override fun onDestroy() {
        super.onDestroy()
    }

    companion object {
        //选中的课程类别: the map SelectCategoryActivity fills
        val cateMap = AddAuthorActivity.cateMap
    }
}
