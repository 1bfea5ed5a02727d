/*
 * Lets the user edit nickname, sex, avatar and profile background, then submit them in one
 * request. Every edit is staged in paramMap, which initData seeds with the user id. The picker
 * writes sex, and each picked image is uploaded at once with the returned value staged under
 * headImg or homeBackground. The save button adds the nickname, and changeInfo sends the whole
 * map. On success changeInfo copies the non-empty values into BaseApp.userBean, pushes them to the
 * NIM user service and closes the screen.
 */
package com.obnoria.zyeducation.activity.personal

import android.content.Intent
import android.text.TextUtils
import android.view.View
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.blankj.utilcode.util.ToastUtils
import com.makeramen.roundedimageview.RoundedImageView
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.uinfo.UserService
import com.netease.nimlib.sdk.uinfo.constant.UserInfoFieldEnum
import com.obnoria.zyeducation.BaseApp
import com.obnoria.zyeducation.R
import com.obnoria.zyeducation.activity.BaseActivity
import com.obnoria.zyeducation.activity.BaseActivityPermissionsDispatcher
import com.obnoria.zyeducation.bean.ResultBean
import com.obnoria.zyeducation.callback.OnCallback
import com.obnoria.zyeducation.http.HttpManager
import com.obnoria.zyeducation.http.HttpRequest
import com.obnoria.zyeducation.http.MyObservableSubscriber
import com.obnoria.zyeducation.utils.ImageLoader
import com.obnoria.zyeducation.utils.ImageSelectUtils
import com.obnoria.zyeducation.utils.MyBarUtils
import com.obnoria.zyeducation.utils.SexUtils
import kotlinx.android.synthetic.main.activity_personal_intro.*
import java.io.File
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import permissions.dispatcher.PermissionUtils

class PersonalIntroActivity : BaseActivity(), View.OnClickListener {

    override fun layoutId(): Int {
        return R.layout.activity_personal_intro
    }

    /**
     * Each list holds a single picked path. It is handed to the selector, replaced by the
     * selector's result, and then read back from index 0.
     */
    private var selectList = ArrayList<String>()
    private var bgList = ArrayList<String>()
    val sexList = arrayListOf("男","女")
    /**
     * Request body shared by all edits. Keys are only ever added or overwritten, so a value staged
     * earlier is still sent on save.
     */
    private var paramMap=HashMap<String,String>()

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btnBack->{
                finish()
            }
            R.id.btnRightText->{
                val nameStr=editName.text.toString().trim()
                // A blank name is not staged, so the nickname key is sent only if some save had a
                // non-blank name.
                if (!TextUtils.isEmpty(nameStr)){
                    paramMap["nickname"]=nameStr
                }
                changeInfo(paramMap)
            }
            R.id.imgHead->{
                // Permission is checked on each tap even though initData already asked for it. If
                // it is missing, the request is raised again and the selector is not opened.
                if (PermissionUtils.hasSelfPermissions(this,*getCameraPermiss())){
                    ImageSelectUtils.openSingle(this,selectList,object :OnCallback<List<String>>{
                        override fun callback(photoList: List<String>) {
                            selectList.clear()
                            selectList.addAll(photoList)
                            // With type 1, uploadFile stages the result as headImg and refreshes
                            // the avatar view.
                            uploadFile(1,selectList[0])
                        }
                    })
                }else {
                    BaseActivityPermissionsDispatcher.showPermissionCAMERAWithPermissionCheck(this)
                }
            }
            R.id.imgBg->{
                if (PermissionUtils.hasSelfPermissions(this,*getCameraPermiss())){
                    ImageSelectUtils.openSingle(this,bgList,object :OnCallback<List<String>>{
                        override fun callback(photoList: List<String>) {
                            bgList.clear()
                            bgList.addAll(photoList)
                            uploadFile(2,bgList[0])
                        }
                    })
                }else {
                    BaseActivityPermissionsDispatcher.showPermissionCAMERAWithPermissionCheck(this)
                }
            }
            R.id.linSex->{
                // Picking index options1 stages the SexUtils.toSexInt value as a string under sex
                // and shows the chosen entry. Nothing is sent until save.
                val pickerView = OptionsPickerBuilder(this, OnOptionsSelectListener { options1, option2, options3, v ->
                    paramMap["sex"]=SexUtils.toSexInt(sexList[options1]).toString()
                    tvSex.text = sexList[options1]

                }).build<String>()
                pickerView.setPicker(sexList, null, null);
                pickerView.show()
            }
            R.id.linName->{
                // onActivityResult matches on request code 1. The current text is passed as
                // content.
                startActivityForResult(Intent(this, UserInfoChangeActivity::class.java).putExtra("type", 0).putExtra("content", editName.text.toString()), 1)
            }
        }
    }

    override fun initView() {
        MyBarUtils.setTitleRL(this, true, titleView)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The nickname is reloaded from BaseApp.userBean rather than from the returned Intent.
        // This happens for any resultCode, including a cancel.
        if (requestCode == 1) BaseApp.userBean?.let { editName.setText(it.nickname) }
    }

    override fun onResume() {
        super.onResume()

    }

    override fun initData() {
        BaseActivityPermissionsDispatcher.showPermissionCAMERAWithPermissionCheck(this)
        if (BaseApp.userBean!=null){
            // A missing id is sent as an empty string rather than left out of the map.
            paramMap["id"] = BaseApp.userBean?.id?:""
            tvSex.text=SexUtils.toSexStr(BaseApp.userBean?.sex)
            editName.setText(BaseApp.userBean?.nickname)
            ImageLoader.showImageUrl(this,BaseApp.userBean?.headImg,R.drawable.icon_mrtx,imgHead)
            ImageLoader.showImageUrl(this,BaseApp.userBean?.homeBackground,R.mipmap.icon_tjtp_personal,imgBg)
        }

        imgHead.setOnClickListener(this)
        imgBg.setOnClickListener(this)
        linSex.setOnClickListener(this)
        linName.setOnClickListener(this)
        titleView.btnBack.setOnClickListener(this)
        titleView.btnRightText.setOnClickListener(this)
    }

    private fun changeInfo(map:Map<String,String>){
        HttpRequest<ResultBean<String>>().send(HttpManager.request().changeUserInfo(map), object :MyObservableSubscriber<ResultBean<String>>(this){
            override fun onSuccess(data: ResultBean<String>) {
                if (data.isSuccess){
                    // Each block runs only for a non-empty value. An upload that returned null is
                    // staged as "", so it updates neither the bean nor the NIM avatar.
                    if (!TextUtils.isEmpty(map["headImg"])){
                        BaseApp.userBean?.headImg = map["headImg"]
                        val fields = HashMap<UserInfoFieldEnum, Any>(1)
                        // The NIM avatar gets BASE_IMG_URL followed by the stored headImg value,
                        // while the bean keeps the value as the server returned it.
                        val avatar = com.obnoria.zyeducation.http.HttpUrl.BASE_IMG_URL + map["headImg"]
                        fields[UserInfoFieldEnum.AVATAR] = avatar
                        NIMClient.getService(UserService::class.java).updateUserInfo(fields)
                    }
                    if (!TextUtils.isEmpty(map["homeBackground"])){
                        BaseApp.userBean?.homeBackground = map["homeBackground"]
                    }
                    if (!TextUtils.isEmpty(map["sex"])){
                        BaseApp.userBean?.sex=map["sex"]?.toInt()
                    }
                    if (!TextUtils.isEmpty(paramMap["nickname"])){
                        BaseApp.userBean?.nickname=map["nickname"]
                        // Only accounts whose type is "user" get their NIM name changed; other
                        // types update the local bean only.
                        if (BaseApp.userBean?.type=="user"){
                            val fields = HashMap<UserInfoFieldEnum, Any>(1)
                            map["nickname"]?.let { fields[UserInfoFieldEnum.Name] = it }
                            NIMClient.getService(UserService::class.java).updateUserInfo(fields)
                        }
                    }
                    ToastUtils.showShort("提交成功")
                    // On failure the screen stays open with paramMap intact, so the user can save
                    // again.
                    finish()
                }else{
                    ToastUtils.showShort(data.msg)
                }
            }

            override fun onFailed(error: String) {
                ToastUtils.showShort(error)
            }

        })
    }

    /**
     * Sends the file at url as a multipart form part named uploadFile. On success it stages the
     * returned value by type (1 avatar, 2 background) and shows the local image in the matching
     * view; any other type stages nothing.
     */
    private fun uploadFile(type:Int,url: String) {
        val file = File(url)
        val requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file)
        val builder = MultipartBody.Builder();
        builder.setType(MultipartBody.FORM)
        builder.addFormDataPart("uploadFile", file.name, requestFile);
        val body = builder.build()
        HttpRequest<ResultBean<String>>().send(HttpManager.request().uploadFile(body), object :MyObservableSubscriber<ResultBean<String>>(this){
            override fun onSuccess(data: ResultBean<String>) {
                if (data.isSuccess){
                    when(type){
                        1->{
                            paramMap["headImg"]=data.data?:""
                            ImageLoader.showImage(this@PersonalIntroActivity,selectList[0],findViewById<RoundedImageView>(R.id.imgHead))
                        }
                        2->{
                            paramMap["homeBackground"]=data.data?:""
                            ImageLoader.showImage(this@PersonalIntroActivity,bgList[0],imgBg)
                        }
                    }
                }else{
                    ToastUtils.showShort(data.msg)
                }
            }

            override fun onFailed(error: String) {
                ToastUtils.showShort(error)
            }

        })
    }
}
