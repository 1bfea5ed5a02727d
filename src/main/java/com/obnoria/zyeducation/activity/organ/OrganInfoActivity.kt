/*
 * Shows an organisation's verification record fetched from the server and lets the user edit the
 * address, the introduction, up to six pictures and one short video, then resubmits it. initData
 * calls getAuthInfo, which fills the form and selectList. The handler copies selectList into
 * picList, which the grid adapter draws. Submitting runs a chain of callbacks: the video upload
 * (uploadSingleFile), then the cover upload (uploadFile with bytes), then the picture upload
 * (uploadFile), and finally submit. Each step adds its results to the shared paramMap, and submit
 * sends that map.
 */
package com.obnoria.zyeducation.activity.organ

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ImageUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.UriUtils
import com.makeramen.roundedimageview.RoundedImageView
import com.obnoria.zyeducation.R
import com.obnoria.zyeducation.activity.BaseActivity
import com.obnoria.zyeducation.activity.BaseActivityPermissionsDispatcher
import com.obnoria.zyeducation.adapter.BaseRecyclerAdapter
import com.obnoria.zyeducation.bean.OrganBean
import com.obnoria.zyeducation.bean.ResultBean
import com.obnoria.zyeducation.callback.OnCallback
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

import kotlinx.android.synthetic.main.activity_organ_info.*

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import permissions.dispatcher.PermissionUtils

class OrganInfoActivity : BaseActivity(), View.OnClickListener {

    /**
     * Grid adapter over picList, built in initView; the handler calls notifyDataSetChanged on it
     * after each rebuild of picList.
     */
    var imgAdapter: BaseRecyclerAdapter<String>? = null
    /**
     * Pixel sizes set in initView from 30dp and 5dp; the bind code uses them to size each grid
     * cell and its margins.
     */
    var wid = 0
    var margin = 0
    private var popupChoice: PopupChoice? = null
    /**
     * Picture entries the user keeps. Each is either a local file path or a server path starting
     * with "uploadFile", and uploadFile() and the bind code tell the two apart by that prefix.
     */
    var selectList = ArrayList<String>()
    /**
     * Display copy of selectList plus a trailing "" entry, which the grid draws as the add tile
     * while fewer than six pictures are chosen.
     */
    var picList = ArrayList<String>()
    var videoCoverPath=""
    /**
     * Comma-joined server paths of the pictures, assembled by uploadFile() and its upload
     * callback.
     */
    private var img = ""
    /**
     * Request fields gathered across the upload callbacks and sent whole by submit. Keys used here
     * are id, synopsis, mechanismAddress, video, coverMap and mechanismImgs.
     */
    val paramMap = HashMap<String, String>()
    /**
     * PNG bytes of the chosen video's first frame, filled in asynchronously by the loadVideoImg
     * callbacks. The submit chain uploads it as the cover only when it is non-null.
     */
    var videoCover:ByteArray? = null
    override fun layoutId(): Int {
        return R.layout.activity_organ_info
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that builds the activity, so
     * picList and the adapter change on that thread. Message 0 rebuilds picList from selectList:
     * three pictures give four cells (three plus the add tile), while six give exactly six with no
     * add tile.
     */
    val handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == 0) {
                picList.clear()
                for (p in 0 until selectList.size) {
                    picList.add(selectList.get(p))
                }
                // The cap of 6 matches the maximum passed to ImageSelectUtils.open, so the add
                // tile disappears once the limit is reached.
                if (picList.size < 6) {
                    picList.add("")
                }
                imgAdapter?.notifyDataSetChanged()
            }
        }
    }
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btnBack -> {
                finish()
            }
            R.id.btnRightText -> {
                submitAuthInfo()
            }
            R.id.imgVideo -> {
                // The chooser popup opens only when the camera permissions are already held and it
                // is not already showing; otherwise the permission request is started instead.
                if (PermissionUtils.hasSelfPermissions(this, *cameraPermiss)) {
                    LogUtils.e("===权限已经获取")
                    popupChoice?.let {
                        if (!it.isShowing) {
                            it.showPopupWindow()
                        }
                    }
                } else {
                    LogUtils.e("===权限未获取")
                    BaseActivityPermissionsDispatcher.showPermissionCAMERAWithPermissionCheck(this)
                }
            }
            R.id.imgCloseVideo -> {
                // Removing video and coverMap here keeps a later submit from sending a cleared
                // video. Resetting videoPath and videoCover also makes submitAuthInfo skip the
                // video upload.
                paramMap.remove("coverMap")
                paramMap.remove("video")
                videoPath = ""
                videoCoverPath = ""
                videoCover = null
                ImageLoader.showImage(this, R.mipmap.icon_tjtp_personal, imgVideo)
                imgCloseVideo.visibility = View.GONE
            }
        }
    }
    override fun initView() {
        MyBarUtils.setTitleRL(this, true, titleView)
        rvImgs.isNestedScrollingEnabled = false
        // Three columns. Each image is screenWidth / 3 - 30dp square with a 5dp margin; for
        // example, a 1080px screen at density 3 gives 360 - 90 = 270px cells with 15px margins.
        rvImgs.layoutManager = GridLayoutManager(this, 3)
        wid = SizeUtils.dp2px(30f)
        margin = SizeUtils.dp2px(5f)
        imgAdapter = BaseRecyclerAdapter(picList, R.layout.view_evaluate_img_list, object : BaseRecyclerAdapter.OnBindViewListener<String> {
            override fun onItemViewBinding(viewHolder: RecyclerView.ViewHolder, postion: Int) {
                val flImg = viewHolder.itemView.findViewById<FrameLayout>(R.id.flImg)
                val linImg = viewHolder.itemView.findViewById<LinearLayout>(R.id.linImg)
                val imgPic = viewHolder.itemView.findViewById<RoundedImageView>(R.id.img2)
                val imgClose = viewHolder.itemView.findViewById<ImageView>(R.id.imgClose)
                imgClose.visibility = View.INVISIBLE
                val params = FrameLayout.LayoutParams(ScreenUtils.getScreenWidth() / 3 - wid, ScreenUtils.getScreenWidth() / 3 - wid)
                params.setMargins(margin, margin, margin, margin)
                imgPic.layoutParams = params
                // An empty entry is the add tile. Tapping it opens the selector with the current
                // selectList preselected and a limit of 6, and the result replaces selectList
                // before message 0 redraws the grid.
                if (TextUtils.isEmpty(picList[postion])) {
                    ImageLoader.showImage(this@OrganInfoActivity, R.mipmap.icon_sctp, imgPic)
                    imgClose.visibility = View.INVISIBLE
                    linImg.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            ImageSelectUtils.open(this@OrganInfoActivity, selectList, 6, object : OnCallback<List<String>> {
                                override fun callback(t: List<String>) {
                                    selectList.clear()
                                    for (s in t) {
                                        selectList.add(s)
                                    }
                                    handler.sendEmptyMessage(0)
                                }
                            })
                        }
                    })
                } else {
                    imgClose.visibility = View.VISIBLE
                    // Entries starting with "uploadFile" are server paths and load as URLs; any
                    // other entry loads as a local file.
                    if (selectList[postion].startsWith("uploadFile")) {
                        ImageLoader.showImageUrl(this@OrganInfoActivity, selectList[postion], imgPic)
                    } else {
                        ImageLoader.showImage(this@OrganInfoActivity, selectList[postion], imgPic)
                    }
                    imgClose.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            // Removes the entry at the bound position from selectList and lets the
                            // handler rebuild picList from what remains.
                            selectList.removeAt(postion)
                            handler.sendEmptyMessage(0)
                        }
                    })
                    linImg.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {

                        }
                    })
                }
            }
        })
        rvImgs.adapter = imgAdapter
        popupChoice = PopupChoice(this)
        popupChoice?.setOnCallback(object : OnCallback<Int> {
            override fun callback(t: Int?) {
                //1:视频 2:相册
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
        // The add tile is seeded before the server data arrives, and message 0 rebuilds it from
        // the still-empty selectList, so the grid starts with a single add cell.
        picList.add("")
        handler.sendEmptyMessage(0)
        if (PermissionUtils.hasSelfPermissions(this, *cameraPermiss)) {
            initLocation()
        } else {
            BaseActivityPermissionsDispatcher.showPermissionCAMERAWithPermissionCheck(this)
        }
        getAuthInfo()
        titleView.btnBack.setOnClickListener(this)
        titleView.btnRightText.setOnClickListener(this)
        imgVideo.setOnClickListener(this)
        imgCloseVideo.setOnClickListener(this)

    }

    /**
     * Fetches the current record. State 2 (failed) shows the reason and unlocks editing and the
     * submit button, 0 (pending) locks the fields and hides submit, and 1 only shows the status.
     * Any other state leaves the status row as laid out.
     */
    private fun getAuthInfo() {
        HttpRequest<ResultBean<OrganBean>>().send(HttpManager.request().getOrganAuthDetailInfo(),
                object : MyObservableSubscriber<ResultBean<OrganBean>>(this) {
                    override fun onSuccess(t: ResultBean<OrganBean>) {
                        if (t.isSuccess) {
                            if (t.data == null) return
                            when (t.data!!.state) {
                                2 -> {
                                    tvStatus.text = "审核失败"
                                    linStatus.visibility = View.VISIBLE
                                    tvFailReason.visibility = View.VISIBLE
                                    // Falls back to the generic failure text when the server gives
                                    // no reason.
                                    tvFailReason.text = if (null == t.data!!.reason) "审核失败" else t.data!!.reason
                                    editAddress.isEnabled = true
                                    editIntro.isEnabled = true
                                    editAddress.isEnabled = true
                                    imgVideo.isEnabled = true
                                    titleView.btnRightText.visibility = View.VISIBLE
                                }
                                1 -> {
                                    linStatus.visibility = View.VISIBLE
                                    tvStatus.text = "审核成功"
                                    tvFailReason.visibility = View.GONE
                                }
                                0 -> {
                                    tvStatus.text = "审核中"
                                    linStatus.visibility = View.VISIBLE
                                    tvFailReason.visibility = View.GONE
                                    editAddress.isEnabled = false
                                    editIntro.isEnabled = false
                                    editAddress.isEnabled = false
                                    imgVideo.isEnabled = false
                                    titleView.btnRightText.visibility = View.GONE
                                }
                            }
                            // The record id goes into paramMap so that submit sends it back; a
                            // null id becomes "".
                            paramMap["id"] = t.data!!.id ?: ""
                            editName.isEnabled = false
                            editUserName.isEnabled = false
                            editName.setText(t.data!!.mechanismName)
                            editUserName.setText(t.data!!.name)

                            // A commission row appears only when the rate and both times are
                            // non-empty and the current time is inside the window, start + 1 <=
                            // now < end. For example, with start = 1000 and end = 5000, now = 1001
                            // shows the row, while now = 1000 or now = 5000 does not.
                            if (!TextUtils.isEmpty(t.data!!.upperCommission) && !TextUtils.isEmpty(t.data!!.upperStartTime)
                                    && !TextUtils.isEmpty(t.data!!.upperEndTime)) {
                                val start = DateUtils.toTime(t.data!!.upperStartTime)
                                val end = DateUtils.toTime(t.data!!.upperEndTime)
                                val current = System.currentTimeMillis()
                                if (start + 1 <= current && end > current) {
                                    linOnline.visibility = View.VISIBLE
                                    tvOnlinePercentage.text = "${t.data!!.upperCommission}%"
                                }
                            }
                            if (!TextUtils.isEmpty(t.data!!.lowerCommission) && !TextUtils.isEmpty(t.data!!.lowerStartTime)
                                    && !TextUtils.isEmpty(t.data!!.lowerEndTime)) {
                                val start = DateUtils.toTime(t.data!!.lowerStartTime)
                                val end = DateUtils.toTime(t.data!!.lowerEndTime)
                                val current = System.currentTimeMillis()
                                if (start + 1 <= current && end > current) {
                                    linOffline.visibility = View.VISIBLE
                                    tvOfflinePercentage.text = "${t.data!!.lowerCommission}%"
                                }
                            }
                            editAddress.setText(t.data!!.mechanismAddress)
                            editIntro.setText(t.data!!.synopsis)
                            ImageLoader.showImageUrl(this@OrganInfoActivity, t.data!!.businessLicense, imgZZ)
                            ImageLoader.showImageUrl(this@OrganInfoActivity, t.data!!.identityPortrait, imgZM)
                            ImageLoader.showImageUrl(this@OrganInfoActivity, t.data!!.identityEmblem, imgFM)
                            ImageLoader.showImageUrl(this@OrganInfoActivity, t.data!!.mechanismLogo, imgLogo)
                            // The close button follows whether the server has a video; the
                            // thumbnail shows the server cover, or the placeholder when there is
                            // none.
                            if (!TextUtils.isEmpty(t.data!!.video)) {
                                imgCloseVideo.visibility = View.VISIBLE
                            } else {
                                imgCloseVideo.visibility = View.GONE
                            }
                            ImageLoader.showImageUrl(this@OrganInfoActivity, t.data!!.coverMap, R.mipmap.icon_tjtp_personal, imgVideo)

                            if (!TextUtils.isEmpty(t.data!!.mechanismImgs)) {
                                // A comma-separated value is split and empty pieces are dropped,
                                // so "a,,b" gives [a, b]. A value with no comma is added as a
                                // single entry without clearing the list first.
                                if (t.data!!.mechanismImgs!!.contains(",")) {
                                    selectList.clear()
                                    for (s in t.data!!.mechanismImgs!!.split(",")) {
                                        if (TextUtils.isEmpty(s)) {
                                            continue
                                        }
                                        selectList.add(s)
                                    }
                                } else {
                                    selectList.add(t.data!!.mechanismImgs!!)
                                }
                                handler.sendEmptyMessage(0)

                            }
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
     * Synopsis is set only when non-blank, but the address is always set, even to "". A local
     * video starts the chain with its upload. A video path starting with "uploadFile", or no video
     * at all, goes straight to the picture upload.
     */
    private fun submitAuthInfo() {
        val desc = editIntro.text.toString().trim()
        if (!TextUtils.isEmpty(desc)) {
            paramMap["synopsis"] = desc
        }
        paramMap["mechanismAddress"] = editAddress.text.toString().trim()
        if(!TextUtils.isEmpty(videoPath)){
            if(videoPath.startsWith("uploadFile")){
                uploadFile()
            }else{
                uploadSingleFile(4,videoPath)
            }
        }else{
            uploadFile()
        }
    }

    /**
     * Final step of the chain; sends paramMap as it stands and closes the screen on success.
     */
    private fun submit() {
        HttpRequest<ResultBean<String>>().send(HttpManager.request().changeOrganAuthInfo(paramMap),
                object : MyObservableSubscriber<ResultBean<String>>(this) {
                    override fun onSuccess(t: ResultBean<String>) {
                        if (t.isSuccess) {
                            ToastUtils.showShort("提交成功")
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

    /**
     * Splits selectList into server paths, which go straight into img, and local files, which each
     * become an "uploadFile" part of one multipart request. For example, [uploadFile/a.png,
     * /sdcard/b.jpg] sends one part, and a response of uploadFile/b.png gives mechanismImgs
     * "uploadFile/a.png,uploadFile/b.png". Server paths always come first in img, whatever their
     * order in selectList.
     */
    fun uploadFile(){
        val builder = MultipartBody.Builder()
        var size=0
        // rebuilt on every submit so retries don't repeat earlier entries
        img=""
        for (i in 0 until  selectList.size){
            if (selectList[i].startsWith("uploadFile")) {
                img=if(TextUtils.isEmpty(img)) selectList[i] else img+","+selectList[i]
                continue
            }

            size++
            val imgFile=File(selectList[i])
            val imageBody = RequestBody.create(MediaType.parse("multipart/form-data"), imgFile)
            // The form type is set only when at least one local file is added; the early return
            // below keeps the empty builder from being built.
            builder.setType(MultipartBody.FORM)
            builder.addFormDataPart("uploadFile", imgFile.name, imageBody)
        }

        // When every entry is already a server path, no upload request is sent and submit runs
        // directly with those paths.
        if(size<=0){
            paramMap["mechanismImgs"] = img
            submit()
            return
        }
        val requestBody = builder
                .build()

        HttpRequest<ResultBean<String>>().send(HttpManager.request().uploadFile(requestBody),
                object : MyObservableSubscriber<ResultBean<String>>(this) {
                    override fun onSuccess(t: ResultBean<String>) {
                        if (t.isSuccess) {
                            LogUtils.e("img===${t.data}")
                            // The response data is appended as returned, after a comma; a null
                            // data value on the non-empty branch is joined as it stands.
                            if(TextUtils.isEmpty(img)){
                                img=t.data ?: ""
                            }else{
                                img=img+","+t.data
                            }
                            paramMap["mechanismImgs"] = img
                            submit()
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
     * Uploads one local file as a single "uploadFile" part. Only index 4 (the video) acts on
     * success; any other index does nothing after a successful upload.
     */
    private fun uploadSingleFile(index:Int,url:String){
        val imgFile = File(url)
        val imageBody = RequestBody.create(MediaType.parse("multipart/form-data"), imgFile)

        val requestBody = MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("uploadFile", imgFile.name, imageBody)
                .build()

        HttpRequest<ResultBean<String>>().send(HttpManager.request().uploadFile(requestBody),
                object : MyObservableSubscriber<ResultBean<String>>(this) {
                    override fun onSuccess(t: ResultBean<String>) {
                        if (t.isSuccess) {
                            // 4: video upload
                            if (index == 4) {
                                // The returned server path replaces the local path and goes into
                                // paramMap as video, so later steps and any repeat submit use the
                                // uploaded value.
                                videoPath=t.data ?: ""
                                paramMap["video"] = t.data ?: ""
                                // The cover is uploaded under a name made of the current time in
                                // milliseconds plus ".png" when a first frame was captured;
                                // otherwise the chain goes straight to the pictures.
                                if(videoCover!=null){
                                    val fileName=System.currentTimeMillis().toString() + ".png"
                                    uploadFile(fileName,videoCover!!)
                                }else{
                                    uploadFile()
                                }
                            }
                        } else {
                            ToastUtils.showShort(t.msg)
                        }

                    }

                    override fun onFailed(msg: String?) {
                        // For the video only, a timeout message is replaced by a suggestion to
                        // compress the file, since a timeout here comes from the large upload.
                        if(index==4&&msg=="连接超时"){
                            ToastUtils.showShort("文件过大,建议压缩后上传")
                            return
                        }
                        ToastUtils.showShort(msg)
                    }
                })
    }
    /**
     * Uploads the in-memory cover bytes, stores the returned path as coverMap, then continues with
     * the picture upload.
     */
    fun uploadFile(fileName:String,byteArray: ByteArray) {
        val imageBody = RequestBody.create(MediaType.parse("multipart/form-data"), byteArray)
        val requestBody = MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("uploadFile", fileName, imageBody)
                .build()
        HttpRequest<ResultBean<String>>().send(HttpManager.request().uploadFile(requestBody),
                object : MyObservableSubscriber<ResultBean<String>>(this) {
                    override fun onSuccess(t: ResultBean<String>) {
                        if (t.isSuccess) {
                            paramMap["coverMap"] = t.data ?: ""
                            uploadFile()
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
     * Both branches show the close button and load the first frame of videoPath into imgVideo.
     * videoCover is filled only when the frame callback runs with a bitmap, so a submit made
     * before then sends no cover.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Here videoPath is not assigned in this method; the branch uses whatever value it already
        // holds, and any exception is only logged.
        if (requestCode == RESULT_VIDEO) {
            try {
                if (data?.data != null) {
                    imgCloseVideo.visibility = View.VISIBLE
                    ImageLoader.loadVideoImg(this, videoPath, imgVideo, object : OnCallback<BitmapDrawable> {
                        override fun callback(t: BitmapDrawable?) {
                            LogUtils.e("===获取视频第一帧--${t==null}")
                            if (t != null) {
                                // PNG is lossless, so the quality value 100 does not change the
                                // output.
                                videoCover= ImageUtils.bitmap2Bytes(t.bitmap, Bitmap.CompressFormat.PNG, 100)
                            }
                        }
                    })
                }
            } catch (e: Exception) {
                LogUtils.e("获取视频异常=${e.toString()}")
            }
        }else if(requestCode== RESULT_VIDEO_2){
            // A gallery pick is resolved to a file through UriUtils before its duration is
            // checked.
            if(data!=null&&data.data!=null){
                val uri=data.data!!
                val file= UriUtils.uri2File(uri)
                // The limit is 20 * 1000 = 20000 ms. Longer videos get a toast and return before
                // videoPath is set or any cover is taken.
                if(FileUtils.getPlayTime(file.absolutePath)>20*1000){
                    ToastUtils.showShort("视频时长不能大于20秒")
                    return
                }
                // The absolute local path is stored so that submitAuthInfo, seeing no "uploadFile"
                // prefix, uploads it through uploadSingleFile.
                videoPath=file.absolutePath
                imgCloseVideo.visibility= View.VISIBLE
                ImageLoader.loadVideoImg(this, videoPath, imgVideo, object : OnCallback<BitmapDrawable> {
                    override fun callback(t: BitmapDrawable?) {
                        if (t != null) {
                            videoCover= ImageUtils.bitmap2Bytes(t.bitmap, Bitmap.CompressFormat.PNG, 100)
                        }
                    }
                })
            }
        }
    }
}
