/*
 * Shows a teacher qualification form with a name, a description, a teaching type picked from
 * server categories and up to six certificate pictures, prefilled from a TeacherBean passed as the
 * "data" extra. The bean's state decides whether the form can be edited: "0" and "1" disable the
 * fields and hide the submit button and the picture delete and add controls, while "2" shows the
 * failure reason and sends the record id. Chosen pictures live in selectList, and the handler
 * copies them into picList, which the grid adapter draws, appending an empty placeholder as the
 * add tile. Submitting puts the fields into paramMap, uploads any local picture files first, then
 * joins the returned path with the existing server paths before calling submitAuth.
 */
package com.obnoria.zyeducation.activity.teacher

import android.app.Activity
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
import com.bigkoo.pickerview.view.OptionsPickerView
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.ToastUtils
import com.makeramen.roundedimageview.RoundedImageView
import com.obnoria.zyeducation.R
import com.obnoria.zyeducation.activity.BaseActivity
import com.obnoria.zyeducation.activity.showPermissionCAMERAWithPermissionCheck
import com.obnoria.zyeducation.adapter.BaseRecyclerAdapter
import com.obnoria.zyeducation.bean.CourseCategoryBean
import com.obnoria.zyeducation.bean.ResultBean
import com.obnoria.zyeducation.bean.TeacherBean
import com.obnoria.zyeducation.callback.OnCallback
import com.obnoria.zyeducation.http.HttpManager
import com.obnoria.zyeducation.http.HttpRequest
import com.obnoria.zyeducation.http.MyObservableSubscriber
import com.obnoria.zyeducation.utils.ImageLoader
import com.obnoria.zyeducation.utils.ImageSelectUtils
import com.obnoria.zyeducation.utils.MyBarUtils

import java.io.File

import kotlinx.android.synthetic.main.activity_continue_add_author.*

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import permissions.dispatcher.PermissionUtils

/**
 *  老师资格认证
 * **/
class ContinueAddAuthorActivity : BaseActivity(), View.OnClickListener {
    /**
     * Grid adapter over picList, where an empty entry is drawn as the add-picture tile and every
     * other entry as a picture.
     */
    var imgAdapter: BaseRecyclerAdapter<String>? = null
    /**
     * Set in initView to 5dp and 30dp. Each cell is a third of the screen width minus wid, with
     * margin on every side. For example, on a 1080px screen at density 3, wid is 90, so the cell
     * is 360 - 90 = 270px square with 15px margins.
     */
    var margin = 0
    var wid = 0
    /**
     * Source list of the chosen pictures. Entries that start with "uploadFile" are treated as
     * server paths and loaded as URLs; any other entry is treated as a local file path and
     * uploaded on submit.
     */
    var selectList = java.util.ArrayList<String>()
    /**
     * Display list derived from selectList by the handler; it is never edited directly apart from
     * the rebuild.
     */
    var picList = ArrayList<String>()
    private var authTeacher: TeacherBean? = null

    /**
     * Category names from categoryList, with a null name stored as "". Only the first picker
     * column uses them.
     */
    private var cateList = ArrayList<String>()
    /**
     * Request fields for submitAuth, kept across taps. A key set earlier stays until it is
     * overwritten or removed; for example, represent is only written when the intro is non-empty.
     */
    private var paramMap = HashMap<String, String>()
    /**
     * Message 0 rebuilds picList from selectList and refreshes the grid. It is sent after the
     * picker returns, after a delete, and once at the end of initData.
     */
    val handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == 0) {
                picList.clear()
                for (sub in selectList) {
                    picList.add(sub)
                }
                // Adds the add tile only when there is still room and the form is editable. For
                // example, with 4 pictures and status "2" the grid shows 5 cells with the add tile
                // last; with 6 pictures, or with status "0", no add tile is shown.
                if (picList.size < 6 && status != "1" && status != "0") {
                    picList.add("")
                }
                imgAdapter?.notifyDataSetChanged()
            }
        }
    }

    override fun layoutId(): Int {
        return R.layout.activity_continue_add_author
    }

    override fun initView() {
        MyBarUtils.setTitleRL(this, true, titleView)
        titleView.btnRightText.visibility = View.VISIBLE
        val intent = intent
        if (intent.extras != null) {
            // The bean prefills the form in initData. Without extras, authTeacher stays null and
            // the form starts empty with the default status "2".
            authTeacher = intent.extras!!.getSerializable("data") as TeacherBean
        }

        // Three columns, matching the screen-width / 3 cell size used in the binder.
        rvImgs.layoutManager = GridLayoutManager(this, 3)

        wid = SizeUtils.dp2px(30f)
        margin = SizeUtils.dp2px(5f)
        imgAdapter = BaseRecyclerAdapter<String>(
            picList,
            R.layout.view_evaluate_img_list,
            object : BaseRecyclerAdapter.OnBindViewListener<String> {
                override fun onItemViewBinding(viewHolder: RecyclerView.ViewHolder, pos: Int) {
                    val flImg =
                        viewHolder.itemView.findViewById<FrameLayout>(R.id.flImg)
                    val linImg = viewHolder.itemView.findViewById<LinearLayout>(R.id.linImg)
                    val imgPic =
                        viewHolder.itemView.findViewById<RoundedImageView>(R.id.img2)
                    val imgDel =
                        viewHolder.itemView.findViewById<ImageView>(R.id.img4)
                    val params = FrameLayout.LayoutParams(
                        ScreenUtils.getScreenWidth() / 3 - wid,
                        ScreenUtils.getScreenWidth() / 3 - wid
                    )
                    params.setMargins(margin, margin, margin, margin)
                    imgPic.layoutParams = params

                    if (status == "0" || status == "1") {
                        imgDel.visibility = View.GONE
                    } else {
                        imgDel.visibility = View.VISIBLE
                    }

                    // The empty placeholder shows the add icon, hides the delete button and opens
                    // the picture picker on tap.
                    if (TextUtils.isEmpty(picList[pos])) {
                        ImageLoader.showImage(
                            this@ContinueAddAuthorActivity,
                            R.mipmap.icon_sctp,
                            imgPic
                        )
                        imgDel.visibility = View.INVISIBLE
                        linImg.setOnClickListener {
                            if (status == "0" || status == "1") {

                            } else {
                                // Without the camera permissions the tap does nothing; the
                                // permission request is made from initData.
                                if (PermissionUtils.hasSelfPermissions(
                                        this@ContinueAddAuthorActivity,
                                        *cameraPermiss
                                    )
                                ) {
                                    // The current selectList is passed as the preselection with a
                                    // limit of 6. The callback replaces selectList with the
                                    // returned list and then triggers a rebuild.
                                    ImageSelectUtils.open(
                                        this@ContinueAddAuthorActivity,
                                        selectList,
                                        6,
                                        object : OnCallback<List<String>> {
                                            override fun callback(t: List<String>) {
                                                selectList.clear()
                                                for (sub in t) {
                                                    selectList.add(sub)
                                                }

                                                handler.sendEmptyMessage(0)
                                            }
                                        })
                                }
                            }

                        }
                    } else {

                        if (status == "1" || status == "0") {
                            imgDel.visibility = View.INVISIBLE
                        } else {
                            imgDel.visibility = View.VISIBLE
                        }

                        // Indexes selectList with the adapter position. This lines up because the
                        // placeholder, when present, is always the last entry of picList, so every
                        // earlier position matches selectList.
                        if (selectList[pos].startsWith("uploadFile")) {
                            ImageLoader.showImageUrl(
                                this@ContinueAddAuthorActivity,
                                selectList[pos],
                                imgPic
                            )
                        } else {
                            ImageLoader.showImage(
                                this@ContinueAddAuthorActivity,
                                selectList[pos],
                                imgPic
                            )
                        }
                        imgDel.setOnClickListener {
                            if (status == "0" || status == "1") {

                            } else {
                                // Removes by the position captured at bind time. The rebuild calls
                                // notifyDataSetChanged, so every cell is rebound and its listener
                                // gets a fresh position.
                                selectList.removeAt(pos)
                                handler.sendEmptyMessage(0)
                            }

                        }
                        // Replaces any add-picture listener left on this recycled view from when
                        // it showed the placeholder, so tapping a picture does not open the
                        // picker.
                        linImg.setOnClickListener {

                        }
                    }
                }

            })
        rvImgs.adapter = imgAdapter

    }

    /**
     * Defaults to "2" so a form opened without a bean can be edited. initData replaces it with the
     * bean's state, using "2" when that state is null.
     */
    var status = "2"
    override fun initData() {
        //多个权限申请
        if (PermissionUtils.hasSelfPermissions(this, *cameraPermiss)) {
            initLocation()
        } else {
            showPermissionCAMERAWithPermissionCheck()
        }

        // Fills cateList asynchronously. If the type picker opens before this returns, it shows no
        // options and confirming it selects nothing.
        categoryList()

        authTeacher?.let {
            tvCourseType.setText(it.teachingType)
            // The shown type is submitted unless the picker changes or clears it.
            it.teachingType?.let { type -> paramMap["teachingType"] = type }
            editName.setText(it.qualificationsName)
            // Splits a comma-separated list of certificate paths and skips empty pieces; for
            // example, "a,,b" gives a and b. A value without a comma is added whole.
            if (!TextUtils.isEmpty(it.qualificationsCertificate)) {
                if (it.qualificationsCertificate!!.contains(",")) {
                    val split = it.qualificationsCertificate!!.split(",")
                    for (sub in split) {
                        if (!TextUtils.isEmpty(sub)) {
                            selectList.add(sub)
                        }
                    }
                } else {
                    selectList.add(it.qualificationsCertificate!!)
                }

            }
            editIntro.setText(it.represent)
            status = it.state ?: "2"
            when (status) {
                "0" -> {
                    tvCourseType.isEnabled = false
                    editName.isEnabled = false
                    editIntro.isEnabled = false
                    titleView.btnRightText.visibility = View.INVISIBLE
                }
                "1" -> {
                    tvCourseType.isEnabled = false
                    editName.isEnabled = false
                    editIntro.isEnabled = false
                    titleView.btnRightText.visibility = View.INVISIBLE
                }
                "2" -> {//已驳回
                    // Only state "2" puts the bean's id into paramMap, using "" when the id is
                    // null. Other states send no id.
                    paramMap["id"] = it.id ?: ""
                    tvStatus.text = "审核失败"
                    tvFailReason.text = it.reason
                    tvFailReason.visibility = View.VISIBLE
                    linStatus.visibility = View.VISIBLE
                }
            }
        }

        if (picList.size < 6) {
            picList.add("")
        }

        // Rebuilds picList from the prefilled selectList. The handler clears picList first, so the
        // placeholder added just above is replaced by the one the rebuild decides on.
        handler.sendEmptyMessage(0)

        // The listeners are attached only after prefilling, and the submit button is hidden for
        // states "0" and "1".
        titleView.btnBack.setOnClickListener(this)
        titleView.btnRightText.setOnClickListener(this)
        tvCourseType.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btnBack -> {
                finish()
            }
            R.id.btnRightText -> {
                // The name is required; the intro is optional and is only sent when non-empty
                // after trimming.
                val intro = editIntro.text.toString().trim()
                val name = editName.text.toString().trim()
                if (TextUtils.isEmpty(name)) {
                    ToastUtils.showShort("请输入资质名称")
                    return
                }

                if (!TextUtils.isEmpty(intro)) {
                    paramMap["represent"] = intro
                }
                // isFirst "0" and type "teacher" are fixed values sent with every submission.
                paramMap["isFirst"] = "0"
                paramMap["type"] = "teacher"
                paramMap["qualificationsName"] = name
                uploadFile()
            }
            R.id.tvCourseType -> {
                val builder =
                    OptionsPickerBuilder(this@ContinueAddAuthorActivity, object : OnOptionsSelectListener {
                        override fun onOptionsSelect(option1: Int, option2: Int, options3: Int, v: View?) {
                            // The categories may not have loaded yet; with no entries there is
                            // nothing to select.
                            if (cateList.isEmpty()) {
                                return
                            }
                            // Only the first column is set up, so option1 indexes cateList
                            // directly.
                            tvCourseType.text = cateList[option1]
                            paramMap["teachingType"] = cateList[option1]
                        }
                    }).addOnCancelClickListener {
                        paramMap.remove("teachingType")
                        tvCourseType.text = ""
                    }
                val build: OptionsPickerView<String> = builder.build()
                // The picker is rebuilt on every tap from the current cateList, so it shows the
                // categories that have loaded by that time.
                build.setPicker(cateList, null, null)
                build.show()
            }
        }
    }

    /**
     * Comma-joined certificate paths: first the server paths already in selectList, then the path
     * returned by the upload.
     */
    var img: String = ""
    private fun uploadFile() {
        //创建MultipartBody.Builder，用于添加请求的数据
        val builder = MultipartBody.Builder()
        var count = 0
        // Reset on every call, so retrying after a failed upload or submit does not duplicate
        // paths. For example, ["uploadFile/a.jpg", "/sdcard/b.jpg"] gives img "uploadFile/a.jpg"
        // and one file part; if the upload returns X, img becomes "uploadFile/a.jpg,X".
        img = ""
        for (sub in selectList) {
            if (sub.startsWith("uploadFile")) {
                img = if (TextUtils.isEmpty(img)) sub else "$img,$sub"
            } else {
                count++
                val file = File(sub) //生成文件
                val fileType = "multipart/form-data"
                val requestBody = RequestBody.create(MediaType.parse(fileType), file)
                builder.setType(MultipartBody.FORM)
                // Every local file goes under the same form field name "uploadFile" in one
                // multipart request.
                builder.addFormDataPart(
                    "uploadFile",
                    file.getName(),
                    requestBody
                ) //添加图片信息的参数
            }
        }

        // With no local files there is no upload request, and the submission goes out directly
        // with the pictures already on the server.
        if (count <= 0) {
            paramMap["qualificationsCertificate"] = img
            submit()
            return
        }

        // A single request carries all local files, and the response data is treated as one string
        // and appended once.
        val parts = builder.build()
        HttpRequest<ResultBean<String>>().send(
            HttpManager.request().uploadFile(parts),
            object : MyObservableSubscriber<ResultBean<String>>(this@ContinueAddAuthorActivity) {
                override fun onSuccess(t: ResultBean<String>) {
                    // When isSuccess is false or the request fails, only a toast is shown and
                    // nothing is submitted, so the user can tap submit again.
                    if (t.isSuccess) {
                        LogUtils.e("img===" + t.data)
                        // With no server paths before it, a null data becomes ""; otherwise data
                        // is appended after a comma as it is.
                        img = if (TextUtils.isEmpty(img)) t.data ?: "" else img + "," + t.data
                        paramMap["qualificationsCertificate"] = img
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

    /**
     * Sends the accumulated paramMap. On success it returns RESULT_OK to the caller and closes; on
     * failure it shows the message and leaves the form open for another try.
     */
    private fun submit() {
        HttpRequest<ResultBean<String>>().send(
            HttpManager.request().submitAuth(paramMap),
            object : MyObservableSubscriber<ResultBean<String>>(this@ContinueAddAuthorActivity) {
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
     * Appends to cateList without clearing it; the shown code calls this once, from initData. A
     * failure only shows a toast and leaves the list empty.
     */
    private fun categoryList() {
        HttpRequest<ResultBean<List<CourseCategoryBean>>>().send(
            HttpManager.request().getCourseCategoryList(),
            object :
                MyObservableSubscriber<ResultBean<List<CourseCategoryBean>>>(
                    this@ContinueAddAuthorActivity
                ) {
                override fun onSuccess(t: ResultBean<List<CourseCategoryBean>>) {
                    if (t.isSuccess) {
                        if (t.data != null) {
                            for (sub in t.data!!) {
                                cateList.add(sub.name ?: "")
                            }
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
}
