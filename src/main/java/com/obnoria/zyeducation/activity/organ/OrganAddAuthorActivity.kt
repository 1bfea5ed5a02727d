/*
 * Drives an organisation's certification form. It loads any saved application, lets the user pick
 * a logo, a business licence, both identity-card sides, up to six organisation photos, an area and
 * an optional video, and submits everything as one parameter map. Each single image is uploaded as
 * soon as it is picked, and the server path it returns is stored in paramMap. Submission is a
 * chain of asynchronous calls: submitInfo validates, uploadSingleFile(4) uploads a local video,
 * uploadFile(fileName, bytes) uploads its cover frame, uploadFile() uploads local photos, and
 * submit sends paramMap, after which getAuthInfo reloads the state. Paths beginning with
 * "uploadFile" are treated throughout as already on the server, and any other path as a local
 * file.
 */
package com.obnoria.zyeducation.activity.organ

import android.annotation.SuppressLint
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
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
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
import com.obnoria.zyeducation.bean.CityBean
import com.obnoria.zyeducation.bean.OrganBean
import com.obnoria.zyeducation.bean.ResultBean
import com.obnoria.zyeducation.callback.OnCallback
import com.obnoria.zyeducation.http.HttpManager
import com.obnoria.zyeducation.http.HttpRequest
import com.obnoria.zyeducation.http.MyObservableSubscriber
import com.obnoria.zyeducation.popup.PopupChoice
import com.obnoria.zyeducation.utils.FileUtils
import com.obnoria.zyeducation.utils.ImageLoader
import com.obnoria.zyeducation.utils.ImageSelectUtils
import com.obnoria.zyeducation.utils.MyBarUtils
import kotlinx.android.synthetic.main.activity_organ_add_author.*
import permissions.dispatcher.PermissionUtils
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import java.io.File
import java.util.ArrayList
import java.util.HashMap

/**
 * Acts as the click listener for every tappable view registered in initData; onClick dispatches on
 * the view id.
 */
class OrganAddAuthorActivity : BaseActivity() , View.OnClickListener {

    /**
     * Grid adapter over picList; it is created in initData and refreshed only through the
     * handler's message 0.
     */
    var imgAdapter :BaseRecyclerAdapter<String>?=null
    /**
     * Pixel values converted from 5dp and 30dp in initView; each grid image is a square of screen
     * width / 3 minus wid, with margin on every side.
     */
    var margin = 0
    var wid = 0

    /**
     * Server path returned by the logo upload or loaded from the saved application; submitInfo
     * requires it to be non-empty. zzUrl, zmUrl and fmUrl follow the same pattern for the business
     * licence and the two identity-card sides.
     */
    var logoUrl = ""
    /**
     * Passed to requestCamera when picking the logo; zzList, zmList and fmList play the same role
     * for their images.
     */
    private var logoList = arrayListOf<String>()
    var zzUrl = ""
    private var zzList = arrayListOf<String>()
    var zmUrl = ""
    private var zmList = arrayListOf<String>()
    var fmUrl = ""
    private var fmList = arrayListOf<String>()

    /**
     * Kept parallel by index with areaNameList, so the picker's selected index finds the matching
     * CityBean.
     */
    private val areaList = ArrayList<CityBean>()
    private val areaNameList = ArrayList<String>()

    /**
     * Server path of the video cover, set by the cover upload or read from the saved application.
     */
    var videoCoverPath = ""

    /**
     * PNG bytes of the chosen video's first frame; when non-null, a successful video upload is
     * followed by uploading these bytes as the cover.
     */
    var videoCover : ByteArray? =null

    private var popupChoice: PopupChoice? = null

    /**
     * Source of truth for the organisation photos: local file paths or server paths starting with
     * "uploadFile", with six passed to the picker as its limit.
     */
    var selectList = ArrayList<String>()
    /**
     * Adapter copy of selectList, plus a trailing empty string that renders the add tile while the
     * form is editable and holds fewer than six photos.
     */
    var picList = ArrayList<String>()
    /**
     * Review state: -1 until getAuthInfo succeeds, then the server state (0 under review, 1
     * approved, 2 failed), with a null state stored as 2. Values 0 and 1 lock photo editing and
     * shorten submission.
     */
    var status = -1 //状态
    /**
     * Id of the existing application, sent as "id" when non-empty.
     */
    private var id = ""

    /**
     * Comma-joined server paths of the photos, rebuilt from scratch on each uploadFile() call.
     */
    private var img = ""
    /**
     * Collects every request parameter across the separate uploads and the final submit; entries
     * persist between submissions until overwritten or removed.
     */
    val paramMap = HashMap<String,String>()
    override fun layoutId(): Int {
        return R.layout.activity_organ_add_author
    }

    override fun initView() {

       // Shows the right-hand title button that triggers submitInfo; getAuthInfo hides it again
       // for states 0 and 1.
       MyBarUtils.setTitleRL(this,true,titleView)
       titleView.btnRightText.visibility=View.VISIBLE

        rvImgs.layoutManager = GridLayoutManager(this, 3)
        wid = SizeUtils.dp2px(30f)
        margin = SizeUtils.dp2px(5f)
        popupChoice = PopupChoice(this)
        // Choice 1 starts video recording and 2 opens the album; any other value is ignored.
        popupChoice?.onCallback =object: OnCallback<Int>{
            override fun callback(t: Int?) {
                if (t == 1){
                    //录制视频
                    startVideo()
                }else if (t == 2){
                    startAlbum()
                }
            }
        }
    }

    override fun initData() {
        // initLocation runs here only when the camera permissions are already granted; otherwise
        // the permission dispatcher asks for them.
        if (PermissionUtils.hasSelfPermissions(this, *cameraPermiss)) {
            initLocation()
        }else{
            BaseActivityPermissionsDispatcher.showPermissionCAMERAWithPermissionCheck(this)
        }

        imgAdapter = BaseRecyclerAdapter(picList, R.layout.view_evaluate_img_list, object : BaseRecyclerAdapter.OnBindViewListener<String>{
            @SuppressLint("SetTextI18n")
            override fun onItemViewBinding(viewHolder: RecyclerView.ViewHolder, position: Int) {
                //处理UI
                val flIMg = viewHolder.itemView.findViewById<FrameLayout>(R.id.flImg)
                val linAdd = viewHolder.itemView.findViewById<LinearLayout>(R.id.linImg)
                val imgPic = viewHolder.itemView.findViewById<RoundedImageView>(R.id.img2)
                val imgClose = viewHolder.itemView.findViewById<ImageView>(R.id.imgClose)

                //设置宽高
                val param = FrameLayout.LayoutParams(ScreenUtils.getScreenWidth() / 3 - wid, ScreenUtils.getScreenWidth() / 3 - wid)
                param.setMargins(margin, margin, margin, margin)

                imgPic.layoutParams = param
                // An empty entry is the add tile. picList and selectList share positions because
                // the handler copies selectList in order and only appends the empty entry at the
                // end.
                if (TextUtils.isEmpty(picList[position])){
                    //显示添加按钮
                    ImageLoader.showImage(this@OrganAddAuthorActivity,R.mipmap.icon_sctp,imgPic)
                    imgClose.visibility = View.INVISIBLE
                    //添加
                    linAdd.setOnClickListener {
                        if (status==0||status ==1){
                            return@setOnClickListener
                        }
                        // Without the camera permissions the tap does nothing. The picker opens
                        // preloaded with selectList and a limit of six, and its result replaces
                        // selectList wholesale.
                        if (PermissionUtils.hasSelfPermissions(this@OrganAddAuthorActivity, *cameraPermiss)) {
                            ImageSelectUtils.open(this@OrganAddAuthorActivity,selectList,6, object : OnCallback<List<String>> {
                                override fun callback(t: List<String>) {
                                    selectList.clear()
                                    for (item in t){
                                        selectList.add(item)
                                    }
                                    // The rebuild goes through the handler, so picList and the
                                    // adapter are refreshed together.
                                    handler.sendEmptyMessage(0)
                                }

                            })
                        }

                    }
                }else{
                    //显示
                    if (status==1||status ==0){
                        imgClose.visibility = View.INVISIBLE
                    }else{
                        imgClose.visibility = View.VISIBLE
                    }

                    val strUrl = selectList.get(position)
                    // Server paths are loaded as remote URLs; anything else is shown as a local
                    // file.
                    if (strUrl.startsWith("uploadFile")){
                        ImageLoader.showImageUrl(this@OrganAddAuthorActivity,selectList.get(position),imgPic)
                    }else{
                        ImageLoader.showImage(this@OrganAddAuthorActivity,selectList.get(position),imgPic)
                    }
                    //关闭
                    imgClose.setOnClickListener {
                        if (status==0||status ==1){
                            return@setOnClickListener
                        }
                        // position is the value captured at bind time; the rebuild and
                        // notifyDataSetChanged rebind every item, so the listeners get fresh
                        // positions.
                        selectList.removeAt(position)
                        handler.sendEmptyMessage(0)
                    }
                    // Replaces any add listener a recycled view still carries from an earlier
                    // binding as the add tile.
                    linAdd.setOnClickListener {

                    }
                }
            }

        })
        rvImgs.adapter = imgAdapter
        rvImgs.isFocusable =false
        // Seeds the add tile; the message sent next rebuilds picList from selectList anyway.
        if (picList.size < 6){
            picList.add("")
        }
        handler.sendEmptyMessage(0)
        //获取开通区域
        getOpenArea()
        //获取审核信息
        getAuthInfo()

        // Each view registered here is handled in onClick by its id.
        imgLogo.setOnClickListener(this)
        imgZZ.setOnClickListener(this)
        imgVideo.setOnClickListener(this)
        imgZM.setOnClickListener(this)
        imgFM.setOnClickListener(this)
        linArea.setOnClickListener(this)
        imgCloseVideo.setOnClickListener(this)
        titleView.btnBack.setOnClickListener(this)
        titleView.btnRightText.setOnClickListener(this)
    }

    /**
     * Created while the activity is constructed on the main thread, so list rebuilds and adapter
     * refreshes run there in message order. Message 0 is the only one handled.
     */
    val handler = object : Handler(){
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when(msg.what){
                0->{
                    picList.clear()
                    for (item in selectList){
                        picList.add(item)
                    }
                    // No add tile in states 0 and 1 or once six photos exist. Example: three
                    // photos with status 2 give four cells, the last being the add tile.
                    if (picList.size<6&&status!=1&&status!=0){
                        //最后添加一个类别
                        picList.add("")
                    }
                    imgAdapter?.notifyDataSetChanged()
                }
            }
        }
    }

    override fun onClick(v: View?) {

        when(v?.id){
            R.id.btnBack -> {
            finish()
        }
            R.id.btnRightText -> {
                submitInfo()
            }
            //选取logo
            R.id.imgLogo->{
                // A non-empty picked path is uploaded at once with index 5, which stores the
                // returned path in logoUrl and paramMap and shows the local image.
                requestCamera(logoList,object:OnCallback<String>{
                    override fun callback(t: String) {
                        if (!TextUtils.isEmpty(t)) {
                            uploadSingleFile(5, t)
                        }
                    }
                })

            }

            //营业执照
            R.id.imgZZ->{
                // Index 6 routes the upload result to zzUrl and the businessLicense parameter.
                requestCamera(zzList,object: OnCallback<String> {
                    override fun callback(t: String) {
                        if (!TextUtils.isEmpty(t)) {
                            uploadSingleFile(6,t)
                        }
                    }
                })
            }
            R.id.imgVideo->{
                //视频
                if (PermissionUtils.hasSelfPermissions(this, *cameraPermiss)) {
                    LogUtils.e("===权限已经获取")
                    if (popupChoice != null) {
                        if (!popupChoice!!.isShowing()) {
                            popupChoice!!.showPopupWindow()
                        }
                    }
                }else{
                    LogUtils.e("===权限未获取")
                    BaseActivityPermissionsDispatcher.showPermissionCAMERAWithPermissionCheck(this)
                }

            }

            R.id.imgZM->{
                // Index 1 stores the result as the identity portrait.
                requestCamera(zmList,object:OnCallback<String> {
                    override fun callback(t: String) {
                        if (!TextUtils.isEmpty(t)) {
                            uploadSingleFile(1,t)
                        }
                    }
                })

            }

            R.id.imgFM->{
                // Index 2 stores the result as the identity emblem.
                requestCamera(fmList,object:OnCallback<String> {
                    override fun callback(t: String) {
                        if (!TextUtils.isEmpty(t)) {
                            uploadSingleFile(2,t)
                        }
                    }
                })
            }

            R.id.linArea->{
                //选择城市
                val pickerView = OptionsPickerBuilder(this@OrganAddAuthorActivity, object :OnOptionsSelectListener{
                    override fun onOptionsSelect(options1: Int, option2: Int, options3: Int, v: View?) {
                        //获取id
                        if (!TextUtils.isEmpty(areaList[options1].areaName)){
                            paramMap.put("areaName",areaList[options1].areaName!!)
                        }
                        if (!TextUtils.isEmpty(areaList[options1].id)){
                            paramMap.put("areaId",areaList[options1].id!!)
                        }
                        tvArea.text = areaNameList[options1]
                    }

                })
                    .build<String>()

               pickerView.setPicker(areaNameList,null,null)
               pickerView.show()
            }

            R.id.imgCloseVideo->{
                //清掉视频
                paramMap.remove("coverMap")
                paramMap.remove("video")
                videoPath = ""
                videoCoverPath = ""
                videoCover = null
                ImageLoader.showImage(this,R.mipmap.icon_tjtp_personal,imgVideo)
                imgCloseVideo.visibility = View.GONE
            }
        }
    }

    /**
     * Reads the form and takes one of two paths by status. Uploads are chained so that submit runs
     * only after each pending file has a server path; a failed check shows a toast and stops
     * before any request.
     */
    private fun submitInfo() {
        val name = editName.text.toString().trim()
        val address = editAddress.text.toString().trim()
        val intro = editIntro.text.toString().trim()
        val userName = editUserName.text.toString().trim()
        val area = tvArea.text.toString().trim()

        if (!TextUtils.isEmpty(id)){
            paramMap.put("id",id)
        }

        // States 0 and 1 skip validation and send the introduction and video, first uploading the
        // video only when it is a local file.
        if (status ==0 || status ==1){
            //提交个人资料详情
            if (!TextUtils.isEmpty(intro)){
                paramMap.put("synopsis",intro)
            }
            if (!TextUtils.isEmpty(videoPath)){
                //判断视频是否是网络的
                if (videoPath.startsWith("uploadFile")){
                    submit()
                    return
                }
                uploadSingleFile(4, videoPath)
                return
            }
            submit()
            return
        }
        //提交申请
        if (TextUtils.isEmpty(logoUrl)){
            ToastUtils.showShort("请上传机构logo")
            return
        }

        if (TextUtils.isEmpty(name)){
            ToastUtils.showShort("请输入机构名称")
            return
        }

        if (TextUtils.isEmpty(zzUrl)){
            ToastUtils.showShort("请上传营业执照")
            return
        }

        if (TextUtils.isEmpty(area)){
            ToastUtils.showShort("请选择所在区域")
            return
        }
        if (TextUtils.isEmpty(address)){
            ToastUtils.showShort("请输入具体地址")
            return
        }

        if (selectList.isEmpty()){
            ToastUtils.showShort("请至少上传一张机构图片")
            return
        }


        if (TextUtils.isEmpty(address)){
            ToastUtils.showShort("请输入具体地址")
            return
        }

        if (TextUtils.isEmpty(userName)){
            ToastUtils.showShort("请输入法人姓名")
            return
        }
        if (!TextUtils.isEmpty(intro)){
            paramMap.put("synopsis",intro)
        }
        // These entries are written before the identity-card checks, so they stay in paramMap even
        // if a check below stops the submit.
        paramMap.put("mechanismName",name)
        paramMap.put("mechanismAddress",address)
        paramMap.put("name",userName)
        //类型 - 固定值
        paramMap.put("type","mechanism")
        paramMap.put("isFirst","1")



        //身份证正面
        if (TextUtils.isEmpty(zmUrl)){
            ToastUtils.showShort("请上传身份证人像面")
            return
        }

        if (TextUtils.isEmpty(fmUrl)){
            ToastUtils.showShort("请上传身份证国徽面")
            return
        }


        //判断视频是否是网络的
        if (!TextUtils.isEmpty(videoPath)){

            if (videoPath.startsWith("uploadFile")){
                //网络的
                uploadFile()
            }else{
                uploadSingleFile(4,videoPath)
            }

        }else{
            //提交
            uploadFile()
        }

    }

    private fun submit() {
        // Sends the whole paramMap in one request. On success it reloads the application, which
        // resets status and the editable state of the form.
        HttpRequest<String>().send(HttpManager.request().submitAuth(paramMap),object : MyObservableSubscriber<ResultBean<String>>(this){
            override fun onSuccess(t: ResultBean<String>) {
                if (t.isSuccess()){
                    ToastUtils.showShort("提交成功")
                    getAuthInfo()
                }else{
                    ToastUtils.showShort(t.msg)
                }
            }

            override fun onFailed(errorMsg: String?) {
                ToastUtils.showShort(errorMsg)
            }
        })

    }

    private fun getAuthInfo(){
        // Copies the saved application into both the form and paramMap, so a resubmission carries
        // earlier server paths without uploading them again. Nothing changes when the request
        // fails or returns no data.
        HttpRequest<OrganBean>().send(HttpManager.request().getOrganAuthInfo(),object:MyObservableSubscriber<ResultBean<OrganBean>>(this){
            override fun onSuccess(t: ResultBean<OrganBean>) {
                if (t.isSuccess()&&t.data!=null){
                    id = t.data.id ?: ""
                    // A missing state is stored as 2, but the when below matches the raw value, so
                    // in that case the enabled state of the form is left as it was.
                    status = t.data.state ?: 2

                    /**
                     * 审核状态:0-审核中,1-审核成功,2-审核失败
                     */
                    when(t.data.state){

                        0->{
                            tvStatus.text = "审核中"
                            //待审核的简历不能修改
                            linStatus.visibility = View.VISIBLE
                            tvFailReason.visibility = View.GONE
                            editName.isEnabled = false
                            editAddress.isEnabled = false
                            editUserName.isEnabled = false
                            imgZM.isEnabled = false
                            imgFM.isEnabled = false
                            imgZZ.isEnabled = false
                            imgLogo.isEnabled = false
                            linArea.isEnabled = false
                            editIntro.isEnabled = false
                            editAddress.isEnabled = false
                            imgVideo.isEnabled = false
                            titleView.btnRightText.visibility = View.GONE
                        }
                        1->{
                           //审核通过,
                            linStatus.visibility = View.VISIBLE
                            tvStatus.text = "审核成功"
                            tvFailReason.visibility = View.GONE
                            titleView.btnRightText.visibility = View.GONE

                            editName.isEnabled = false
                            editAddress.isEnabled = false
                            editUserName.isEnabled = false

                            imgZM.isEnabled = false
                            imgFM.isEnabled = false
                            imgZZ.isEnabled = false
                            imgLogo.isEnabled = false
                            linArea.isEnabled = false
                            editIntro.isEnabled = false

                            editAddress.isEnabled = false
                            imgVideo.isEnabled = false
                        }
                        2->{
                            //审核失败
                            tvStatus.text = "审核失败"
                            linStatus.visibility = View.VISIBLE
                            tvFailReason.visibility = View.VISIBLE
                            tvFailReason.text = t.data.reason ?: "审核失败"
                            editName.isEnabled = true
                            editAddress.isEnabled = true
                            editUserName.isEnabled = true

                            imgZM.isEnabled = true
                            imgFM.isEnabled = true
                            imgZZ.isEnabled = true
                            imgLogo.isEnabled = true
                            linArea.isEnabled = true
                            editIntro.isEnabled = true
                            editAddress.isEnabled = true
                            imgVideo.isEnabled = true
                            titleView.btnRightText.visibility = View.VISIBLE
                        }
                    }

                    // Server paths are written into paramMap even when empty, replacing earlier
                    // entries.
                    logoUrl = t.data.mechanismLogo ?: ""
                    paramMap["mechanismLogo"] = logoUrl
                    ImageLoader.showImageUrl(this@OrganAddAuthorActivity,t.data.mechanismLogo,imgLogo)
                    zzUrl = t.data.businessLicense ?: ""
                    paramMap["businessLicense"] = zzUrl
                    ImageLoader.showImageUrl(this@OrganAddAuthorActivity,t.data.businessLicense,imgZZ)

                    videoPath = t.data.video ?: ""
                    videoCoverPath = t.data.coverMap ?: ""
                    paramMap["video"] = videoPath
                    paramMap["coverMap"] = videoCoverPath
                    //显示视频
                    if (!TextUtils.isEmpty(videoPath)){
                        imgCloseVideo.visibility = View.VISIBLE
                    }else{
                        imgCloseVideo.visibility = View.GONE
                    }
                    //显示封面--否则正常
                    ImageLoader.showImageUrl(this@OrganAddAuthorActivity,t.data.coverMap,R.mipmap.icon_tjtp_personal,imgVideo)
                    //显示视频删除按钮
                    if (!TextUtils.isEmpty(videoPath)){
                        imgCloseVideo.visibility = View.VISIBLE
                    }else{
                        imgCloseVideo.visibility = View.GONE
                    }
                    zmUrl = t.data.identityPortrait ?: ""
                    paramMap["identityPortrait"] = zmUrl
                    ImageLoader.showImageUrl(this@OrganAddAuthorActivity,t.data.identityPortrait,imgZM)
                    fmUrl = t.data.identityEmblem ?: ""
                    paramMap["identityEmblem"] = fmUrl
                    ImageLoader.showImageUrl(this@OrganAddAuthorActivity,t.data.identityEmblem,imgFM)

                    editName.setText(t.data.mechanismName)
                    editUserName.setText(t.data.name)

                    tvArea.text =t.data.areaName

                    LogUtils.e("==当前认证状态 -- $status")


                    // Photos arrive as one comma-joined string and empty pieces are dropped, so
                    // "a,,b" gives [a, b]. When img is empty, selectList keeps its current
                    // contents.
                    if (!TextUtils.isEmpty(t.data.img)){

                        val picImgArr = t.data.img!!
                        selectList.clear()
                        if (picImgArr.contains(",")){
                            val urlArr = picImgArr.split(",")
                            for (item in urlArr){
                                if (TextUtils.isEmpty(item))continue
                                selectList.add(item)
                            }
                        }else{
                            selectList.add(picImgArr)
                        }
                        handler.sendEmptyMessage(0)
                    }
                    editAddress.setText(t.data.mechanismAddress)
                    editIntro.setText(t.data.synopsis)

                }
            }

            override fun onFailed(errorMsg: String?) {
                ToastUtils.showShort(errorMsg)
            }

        })
    }


    /**
     * Splits selectList into server paths, joined into img in order, and local files, each added
     * as an "uploadFile" form part. With no local file it submits at once; otherwise a single
     * request uploads all local files and the returned data is appended after the server paths.
     */
    private fun uploadFile() {

        var builder = MultipartBody.Builder()
        var count = 0
        img = ""
        for (item in selectList){

            // Example: ["uploadFile/a", "/sdcard/b.jpg"] gives img = "uploadFile/a" and one part;
            // if the upload returns "uploadFile/c", img becomes "uploadFile/a,uploadFile/c".
            if (item.startsWith("uploadFile")){
                //网络地址
                img = if (TextUtils.isEmpty(img)) item else "$img,$item"
            }else{
                //本地图片
                count++
                val file = File(item)
                val body: RequestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file)
                builder.setType(MultipartBody.FORM)
                builder.addFormDataPart("uploadFile", file.name, body)
            }
        }


        //没有本地上传的图片
        if (count<=0){
            paramMap["img"] = img
            submit()
            return
        }

        //执行上传
        val requestBody = builder.build()
        HttpRequest<String>().send(HttpManager.request().uploadFile(requestBody),object :
            MyObservableSubscriber<ResultBean<String>>(this){
            override fun onSuccess(t: ResultBean<String>) {
                if (t.isSuccess()){
                    LogUtils.e("img==="+t.data)
                   img =  if (TextUtils.isEmpty(img)) t.data?:"" else img+","+t.data
                    //把图片传入
                    paramMap["img"] = img
                    //提交
                    submit()
                }else{
                    ToastUtils.showShort(t.msg)
                }
            }

            override fun onFailed(errorMsg: String?) {
              ToastUtils.showShort(errorMsg)
            }
        })
    }

    /**
     * Uploads one local file and routes the returned server path by index: 5 logo, 6 business
     * licence, 4 video, 1 identity portrait, 2 identity emblem. The image indices also show the
     * local file in their view, and index 4 continues the submission chain. An unsuccessful result
     * shows the server message and ends the chain.
     */
    private fun uploadSingleFile(index:Int,url:String) {

        val file = File(url)
        val fileBody: RequestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file)
        var builder = MultipartBody.Builder()
        builder.setType(MultipartBody.FORM)

        //本地图片
        builder.addFormDataPart("uploadFile", file.name, fileBody)

        //执行上传
        val requestBody = builder.build()

        HttpRequest<String>().send(HttpManager.request().uploadFile(requestBody),object :
            MyObservableSubscriber<ResultBean<String>>(this){
            override fun onSuccess(t: ResultBean<String>) {
                if (t.isSuccess()){
                    when(index){

                        5->{
                            logoUrl = t.data?:""

                            paramMap["mechanismLogo"] =t.data?:""
                            //显示logo
                            ImageLoader.showImage(this@OrganAddAuthorActivity,url,imgLogo)
                        }
                        6->{
                            zzUrl = t.data?:""
                            paramMap["businessLicense"] =t.data?:""
                            //营业执照
                            ImageLoader.showImage(this@OrganAddAuthorActivity,url,imgZZ)
                        }
                        4->{
                            //把视频作为一参数放上
                            videoPath = t.data?:""
                            paramMap.put("video",t.data?:"")
                            // With cover bytes, the cover upload comes next. Without them, states
                            // 0 and 1 submit directly and other states upload the photos first.
                            if (videoCover!=null){
                                // The cover is named after the current time in milliseconds.
                                val fileName = System.currentTimeMillis().toString()+ ".png"
                                uploadFile(fileName,videoCover!!)
                            }else if (status ==0|| status ==1){
                                //没有封面,直接提交资料
                                submit()
                            }else{
                                uploadFile()
                            }
                        }

                        1->{
                            //身份证
                            zmUrl = t.data?:""
                            paramMap["identityPortrait"] =t.data?:""
                            //显示正面照
                            ImageLoader.showImage(this@OrganAddAuthorActivity,url,imgZM)
                        }

                        2->{
                            //身份证反面
                            fmUrl = t.data?:""
                            paramMap["identityEmblem"] =t.data?:""
                            //显示反面
                            ImageLoader.showImage(this@OrganAddAuthorActivity,url,imgFM)
                        }
                    }
                }else{
                    ToastUtils.showShort(t.msg)
                }
            }

            override fun onFailed(errorMsg: String?) {
                // A timeout on the video upload is shown as a hint that the file is too large and
                // should be compressed, in place of the raw message.
                if (index==4 && errorMsg=="连接超时"){
                    ToastUtils.showShort("文件过大,建议压缩后上传")
                    return
                }
                ToastUtils.showShort(errorMsg)
            }
        })
    }

    /**
     * Uploads the in-memory cover frame and stores the result as coverMap and videoCoverPath. It
     * then continues as the video branch does: submit for states 0 and 1, the photo upload
     * otherwise.
     */
    fun uploadFile(fileName: String, byteArray: ByteArray) {

        val requestBody: RequestBody = RequestBody.create(MediaType.parse("multipart/form-data"), byteArray)
        var builder = MultipartBody.Builder()
        builder.setType(MultipartBody.FORM)
        builder.addFormDataPart("uploadFile", fileName, requestBody)
        val body = builder.build()

        HttpRequest<String>().send(HttpManager.request().uploadFile(body), object : MyObservableSubscriber<ResultBean<String>>(this){
            override fun onSuccess(t: ResultBean<String>) {

                if (t.isSuccess()) {
                    //上传视频的
                    LogUtils.e("===上传成功的文件"+t.data)
                    paramMap["coverMap"] = t.data?:""
                    videoCoverPath = t.data?:""
                    if (status ==0|| status ==1){
                        //提交资料
                        submit()
                    }else{
                        //提交申请
                        uploadFile()
                    }

                } else {
                    ToastUtils.showShort(t.msg)
                }
            }


            override fun onFailed(errorMsg: String?) {

                ToastUtils.showShort(errorMsg)
            }


        })

    }

    /**
     * 获取开通区域
     */
    private fun getOpenArea() {

        // Refills both area lists together from the server and skips the entry named 全国
        // (nationwide), so the picker offers only concrete areas. A failure leaves the previous
        // lists in place.
        HttpRequest<List<CityBean>>().send(HttpManager.request().openAreaList(),object:MyObservableSubscriber<ResultBean<List<CityBean>>>(){
            override fun onSuccess(t: ResultBean<List<CityBean>>) {

                if (t.isSuccess()){
                    //设置当前城市
                    if (t.data!=null){
                        areaList.clear()
                        areaNameList.clear()
                        for (item in t.data){
                            if (item.areaName=="全国"){
                                continue
                            }
                            areaList.add(item)
                            areaNameList.add(item.areaName!!)
                        }
                    }
                }else{
                    ToastUtils.showShort(t.msg)
                }
            }
            override fun onFailed(errorMsg: String?) {
                ToastUtils.showShort(errorMsg)
            }

        })
    }

    /**
     * Handles the recording result (RESULT_VIDEO) and the album result (RESULT_VIDEO_2). In both
     * cases it shows the first frame of videoPath and keeps that frame as PNG bytes at quality 100
     * for the later cover upload.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == RESULT_VIDEO) {
            //显示视频
            try {
                // This branch reads videoPath without changing it; the intent only has to carry a
                // data URI.
                if (data !=null&&data.data!=null){
                    imgCloseVideo.visibility = View.VISIBLE
                    ImageLoader.loadVideoImg(this,videoPath,imgVideo,object:OnCallback<BitmapDrawable>{
                        override fun callback(t: BitmapDrawable?) {
                            LogUtils.e("===获取视频第一帧--"+(t==null))

                            if (t!=null){
                                videoCover = ImageUtils.bitmap2Bytes(t.bitmap, Bitmap.CompressFormat.PNG, 100)
                            }

                        }
                    })
                }
            }catch (e:Exception){
                LogUtils.e("获取视频异常="+e.toString())
            }

        }else if (requestCode == RESULT_VIDEO_2){
            if (data != null && data.data != null) {
                imgCloseVideo.visibility = View.VISIBLE
                val file = UriUtils.uri2File(data.data!!)
                val path = file.absolutePath
                // A video over the limit is rejected before videoPath changes, so the previous
                // video stays selected. 20000 is compared with FileUtils.getPlayTime, and the
                // toast states a 20-second limit.
                if (FileUtils.getPlayTime(path)>20000){
                    ToastUtils.showShort("视频时长不能大于20秒")
                    return
                }
                videoPath = path

                imgCloseVideo.visibility = View.VISIBLE
                ImageLoader.loadVideoImg(this,videoPath,imgVideo,object:OnCallback<BitmapDrawable>{
                    override fun callback(t: BitmapDrawable?) {
                        if (t!=null){
                            videoCover = ImageUtils.bitmap2Bytes(t.bitmap, Bitmap.CompressFormat.PNG, 100)
                        }
                    }
                })
            }
        }
    }
}
