/*
 * Lets the user review a lecturer and, when the course has one, an organization: it loads who is
 * being reviewed, collects text, a star rating and up to nine images for each, then uploads the
 * images and submits the review. initView builds the two image grids, and initData seeds them,
 * wires the rating bars and fetches the details. updateData switches type to 1 when an
 * organization is present, which turns on the organization section. Tapping the right title button
 * validates the input and then runs the chain uploadFile, uploadOrganFile, orderEvaluate; each
 * upload step is skipped when its list is empty. selectList and selectOrganList hold the chosen
 * paths, and picList and picOrganList are display copies rebuilt through handler messages 0 and 1.
 */
package com.obnoria.zyeducation.activity.order

import android.app.Activity
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RatingBar

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.ToastUtils
import com.makeramen.roundedimageview.RoundedImageView
import com.obnoria.zyeducation.R
import com.obnoria.zyeducation.activity.BaseActivity
import com.obnoria.zyeducation.activity.BaseActivityPermissionsDispatcher
import com.obnoria.zyeducation.adapter.BaseRecyclerAdapter
import com.obnoria.zyeducation.bean.BaseBean
import com.obnoria.zyeducation.bean.BaseRequestParam
import com.obnoria.zyeducation.bean.ResultBean
import com.obnoria.zyeducation.callback.OnCallback
import com.obnoria.zyeducation.http.HttpManager
import com.obnoria.zyeducation.http.HttpRequest
import com.obnoria.zyeducation.http.MyObservableSubscriber
import com.obnoria.zyeducation.utils.ClickUtils
import com.obnoria.zyeducation.utils.ImageLoader
import com.obnoria.zyeducation.utils.ImageSelectUtils
import com.obnoria.zyeducation.utils.MyBarUtils
import com.obnoria.zyeducation.utils.TagUtils

import java.io.File

import kotlinx.android.synthetic.main.activity_evaluate.*

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import permissions.dispatcher.PermissionUtils

/**
 * Registered in initData as the click listener for the title's back and right-text buttons.
 */
class EvaluateActivity : BaseActivity(), View.OnClickListener {
    /**
     * imgAdapter renders picList into rvImgs, and imgOrganAdapter renders picOrganList into
     * rvImgs2.
     */
    var imgAdapter: BaseRecyclerAdapter<String>? = null
    var imgOrganAdapter: BaseRecyclerAdapter<String>? = null

    /**
     * margin and wid are pixel sizes set in initView from 5dp and 30dp, and they size every grid
     * cell as screenWidth / 3 - wid. For example, a 1080px screen at density 3 gives 360 - 90 =
     * 270px per side, plus 15px margin on each side, so three cells fit in a row.
     */
    var margin = 0
    /**
     * Stays 0 until updateData finds organization details; 1 makes the organization text required
     * and adds organJson to the submission.
     */
    private var type = 0
    var wid = 0

    override fun layoutId(): Int {
        return R.layout.activity_evaluate
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btnBack -> finish()
            R.id.btnRightText -> {
                // Returns at once when ClickUtils.isMultiple reports true, so that tap starts no
                // validation or upload.
                if (ClickUtils.isMultiple)
                    return

                LogUtils.e("====执行3")

                val teacherContent = editTeacherContent.text.toString().trim()
                val organContent = editOrganContent.text.toString().trim()

                // The lecturer text is always required, while the organization text is checked
                // only when type is 1; either failure shows a toast and returns before anything is
                // sent.
                if (TextUtils.isEmpty(teacherContent)) {
                    ToastUtils.showShort("请输入对讲师的评价内容")
                    return
                }

                if (type == 1) {
                    if (TextUtils.isEmpty(organContent)) {
                        ToastUtils.showShort("请输入对机构的评价内容")
                        return
                    }
                    requestOrganParam.content = organContent
                }
                requestTeacherParam.content = teacherContent
                // id is the value read from the intent extras in initView, and it goes into the
                // same map that orderEvaluate later fills with the JSON fields.
                paramMap["id"] = id
                // Picks the first step of the chain: lecturer upload, then organization upload,
                // then submit. Each upload's success callback continues the chain, so only one
                // request is in flight at a time.
                if (selectList.isNotEmpty()) {
                    uploadFile()
                } else if (selectOrganList.isNotEmpty()) {
                    uploadOrganFile()
                } else {
                    orderEvaluate()
                }
            }
        }
    }

    // what 0 rebuilds the lecturer image grid, what 1 the organ image grid
    private val handler: Handler = object : Handler() {
        // Rebuilds the display list from the selection and appends an empty string as the add tile
        // while fewer than nine entries exist. So four chosen images give five cells, and nine
        // give nine cells with no add tile.
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                0 -> {
                    picList.clear()
                    for (path in selectList) {
                        picList.add(path)
                    }
                    if (picList.size < 9) {
                        picList.add("")
                    }
                    imgAdapter?.notifyDataSetChanged()
                }
                1 -> {
                    picOrganList.clear()
                    for (path in selectOrganList) {
                        picOrganList.add(path)
                    }
                    if (picOrganList.size < 9) {
                        picOrganList.add("")
                    }
                    imgOrganAdapter?.notifyDataSetChanged()
                }
            }
        }
    }

    /**
     * Image entries sit at the same indexes in selectList and picList because the empty add tile
     * is only ever appended at the end; the binders rely on this when they read
     * selectList[position].
     */
    var selectList = ArrayList<String>()
    var picList = ArrayList<String>()
    var selectOrganList = ArrayList<String>()
    var picOrganList = ArrayList<String>()

    /**
     * Course or order id taken from the launching intent and used both to fetch the details and as
     * the id of the submitted review.
     */
    private var id = ""


    override fun initView() {
        MyBarUtils.setTitle(this, true, titleView)
        titleView.btnRightText.visibility = View.VISIBLE

        // The !! throws when the intent carries no extras; a missing "id" key yields the empty
        // default.
        id = intent.extras?.getString("id", "")!!

        // Both grids use three columns with nested scrolling turned off.
        rvImgs.isNestedScrollingEnabled = false
        rvImgs2.isNestedScrollingEnabled = false
        rvImgs.layoutManager = GridLayoutManager(this, 3)
        rvImgs2.layoutManager = GridLayoutManager(this, 3)

        wid = SizeUtils.dp2px(30f)
        margin = SizeUtils.dp2px(5f)

        imgAdapter = BaseRecyclerAdapter<String>(picList, R.layout.view_evaluate_img_list,
                object : BaseRecyclerAdapter.OnBindViewListener<String> {
                    override fun onItemViewBinding(holder: RecyclerView.ViewHolder, position: Int) {
                        val flImg = holder.itemView.findViewById<FrameLayout>(R.id.flImg)
                        val linImg = holder.itemView.findViewById<LinearLayout>(R.id.linImg)
                        val imgHead = holder.itemView.findViewById<RoundedImageView>(R.id.img2)
                        val imgDel = holder.itemView.findViewById<ImageView>(R.id.img3)

                        // Every cell's image view gets the same square size, screenWidth / 3 -
                        // wid, with margin on all four sides.
                        val params = FrameLayout.LayoutParams(ScreenUtils.getScreenWidth() / 3 - wid, ScreenUtils.getScreenWidth() / 3 - wid)
                        params.setMargins(margin, margin, margin, margin)
                        imgHead.layoutParams = params

                        // An empty entry is the add tile: it shows the upload icon, hides the
                        // delete icon and opens the image picker on tap.
                        if (TextUtils.isEmpty(picList[position])) {
                            ImageLoader.showImage(this@EvaluateActivity, R.mipmap.icon_sctp, imgHead)
                            imgDel.visibility = View.INVISIBLE
                            linImg.setOnClickListener {
                                // Opens the picker only if the camera permissions are granted,
                                // otherwise asks for them through the dispatcher. The picker gets
                                // the current selection and a limit of 9, and its result replaces
                                // selectList completely before message 0 redraws the grid.
                                if (PermissionUtils.hasSelfPermissions(this@EvaluateActivity, *cameraPermiss)) {
                                    ImageSelectUtils.open2(this@EvaluateActivity, selectList, 9, object : OnCallback<List<String>> {
                                        override fun callback(t: List<String>) {
                                            selectList.clear()
                                            for (path in t) {
                                                selectList.add(path)
                                            }
                                            handler.sendEmptyMessage(0)
                                        }
                                    })
                                } else {
                                    BaseActivityPermissionsDispatcher.showPermissionCAMERAWithPermissionCheck(this@EvaluateActivity)
                                }
                            }

                        } else {
                            imgDel.visibility = View.VISIBLE
                            // Reads selectList rather than picList; both hold the same path at
                            // this index.
                            ImageLoader.showImage(this@EvaluateActivity, selectList[position], imgHead)
                            // Clears the click action this holder may still have from an earlier
                            // binding as the add tile.
                            linImg.setOnClickListener {}
                            imgDel.setOnClickListener {
                                // Removes the image by its bound position and lets message 0
                                // rebuild picList, which brings the add tile back if it was gone.
                                selectList.removeAt(position)
                                handler.sendEmptyMessage(0)
                            }
                        }
                    }
                })
        rvImgs.adapter = imgAdapter


        imgOrganAdapter = BaseRecyclerAdapter<String>(picOrganList, R.layout.view_evaluate_img_list,
                object : BaseRecyclerAdapter.OnBindViewListener<String> {
                    override fun onItemViewBinding(holder: RecyclerView.ViewHolder, position: Int) {
                        val flImg = holder.itemView.findViewById<FrameLayout>(R.id.flImg)
                        val linImg = holder.itemView.findViewById<LinearLayout>(R.id.linImg)
                        val imgHead = holder.itemView.findViewById<RoundedImageView>(R.id.img2)
                        val imgDel = holder.itemView.findViewById<ImageView>(R.id.img3)

                        val params = FrameLayout.LayoutParams(ScreenUtils.getScreenWidth() / 3 - wid, ScreenUtils.getScreenWidth() / 3 - wid)
                        params.setMargins(margin, margin, margin, margin)
                        imgHead.layoutParams = params

                        // Same cell logic as the lecturer grid, but the add tile opens the picker
                        // without checking permissions, and results go to selectOrganList and
                        // message 1.
                        if (TextUtils.isEmpty(picOrganList[position])) {
                            ImageLoader.showImage(this@EvaluateActivity, R.mipmap.icon_sctp, imgHead)
                            imgDel.visibility = View.INVISIBLE
                            linImg.setOnClickListener {
                                ImageSelectUtils.open2(this@EvaluateActivity, selectOrganList, 9, object : OnCallback<List<String>> {
                                    override fun callback(t: List<String>) {
                                        selectOrganList.clear()
                                        for (path in t) {
                                            selectOrganList.add(path)
                                        }
                                        handler.sendEmptyMessage(1)
                                    }
                                })
                            }

                        } else {
                            imgDel.visibility = View.VISIBLE
                            ImageLoader.showImage(this@EvaluateActivity, selectOrganList[position], imgHead)
                            linImg.setOnClickListener {}
                            imgDel.setOnClickListener {
                                selectOrganList.removeAt(position)
                                handler.sendEmptyMessage(1)
                            }
                        }
                    }
                })
        rvImgs2.adapter = imgOrganAdapter
    }

    override fun initData() {
        // The seeded placeholder is cleared and added again by the handler message, so the list
        // ends with a single empty add tile.
        picList.add("")
        handler.sendEmptyMessage(0)
        picOrganList.add("")
        handler.sendEmptyMessage(1)

        // Scores are the star rating times two. The initial value truncates the rating before
        // doubling, so 3.5 stars gives 6, while the listener doubles first, so 3.5 stars gives 7.
        requestTeacherParam.score = ratingBar.rating.toInt() * 2
        // Each change updates the stored score and the shown points label for its own bar.
        ratingBar.onRatingBarChangeListener = RatingBar.OnRatingBarChangeListener { ratingBar, rating, fromUser ->
            requestTeacherParam.score = (rating * 2).toInt()
            tvRat.text = String.format("%s分", (rating * 2).toInt())
        }

        requestOrganParam.score = ratingBar2.rating.toInt() * 2
        ratingBar2.onRatingBarChangeListener = RatingBar.OnRatingBarChangeListener { ratingBar, rating, fromUser ->
            requestOrganParam.score = (rating * 2).toInt()
            tvRat2.text = String.format("%s分", (rating * 2).toInt())
        }
        // The details request runs asynchronously; the title buttons are wired right after it is
        // sent, so a submit can happen before type is set.
        getSoldCourseDetail()
        titleView.btnBack.setOnClickListener(this)
        titleView.btnRightText.setOnClickListener(this)
    }

    /**
     * Fetches who is being evaluated for id. Success with data goes to updateData; an unsuccessful
     * result or a failure shows the message as a toast.
     */
    private fun getSoldCourseDetail() {
        HttpRequest<Any>().send(HttpManager.request().getCourseEvaluate(id), object : MyObservableSubscriber<ResultBean<BaseBean<String>>>() {
            override fun onSuccess(data: ResultBean<BaseBean<String>>) {
                if (data.isSuccess()) {
                    data.data?.let {
                        updateData(it)
                    }
                } else {
                    ToastUtils.showShort(data.msg)
                }
            }

            override fun onFailed(data: String?) {
                ToastUtils.showShort(data)
            }
        })
    }

    /**
     * Holds id, lecturerJson and organJson; it lives as long as the activity, so a retry
     * overwrites the same keys.
     */
    private val paramMap: MutableMap<String, String> = HashMap()
    private val requestTeacherParam = BaseRequestParam()
    private val requestOrganParam = BaseRequestParam()

    /**
     * Serializes the params as they are at call time, so the upload steps must store imgs before
     * calling this.
     */
    private fun orderEvaluate() {
        if (type == 1) {
            paramMap["organJson"] = GsonUtils.toJson(requestOrganParam)
        }
        paramMap["lecturerJson"] = GsonUtils.toJson(requestTeacherParam)

        HttpRequest<Any>().send(HttpManager.request().orderEvaluate(paramMap),
                object : MyObservableSubscriber<ResultBean<String>>(this) {
                    override fun onSuccess(data: ResultBean<String>) {
                        if (data.isSuccess()) {
                            ToastUtils.showShort("提交成功")
                            // Tells the caller the review was submitted before closing.
                            setResult(Activity.RESULT_OK)
                            finish()
                        } else {
                            ToastUtils.showShort(data.msg)
                        }
                    }

                    override fun onFailed(data: String?) {
                        ToastUtils.showShort(data)
                    }
                })
    }

    /**
     * Fills the lecturer views and records the lecturer's userId and name as the target of the
     * lecturer review; both are left null if the lecturer details are missing.
     */
    private fun updateData(baseBean: BaseBean<String>) {
        val teacherBean = baseBean.lecturerDetailsApiVo
        val organBean = baseBean.organDetailsApiVo
        ImageLoader.showImageUrl(this, teacherBean?.headImg, imgTeacherHead)

        requestTeacherParam.objId = teacherBean?.userId
        requestTeacherParam.objName = teacherBean?.name

        tvName.text = teacherBean?.name
        // Turns a comma-separated list into a display string, for example "a,b" becomes "a | b".
        tvType.text = teacherBean?.teachingType?.replace(",", " | ")

        TagUtils.showTag(this, teacherBean?.qualificationsName, linTag)

        val sex = teacherBean?.sex
        // 1 shows the boy icon and 0 the girl icon; any other value or null leaves the image
        // unchanged.
        if (sex == 1) {
            imgSex.setImageResource(R.mipmap.icon_boy)
        } else if (sex == 0) {
            imgSex.setImageResource(R.mipmap.icon_girl)
        }

        // Only here does type become 1, which reveals the organization section and sets the
        // organization as the target of the second review.
        if (organBean != null) {
            type = 1
            linOrgan.visibility = View.VISIBLE
            requestOrganParam.objId = organBean.userId
            requestOrganParam.objName = organBean.mechanismName
            ImageLoader.showImageUrl(this, organBean.mechanismLogo, imgOrganHead)
            tvOrganName.text = organBean.mechanismName
            // Area name and address are joined with no separator.
            tvOrganAddress.text = "${organBean.areaName}${organBean.mechanismAddress}"
        }
    }

    /**
     * Sends every selected lecturer image in one multipart form, each part named "uploadFile" with
     * the file's own name. The server's data string is stored as the lecturer imgs before the
     * chain moves on.
     */
    private fun uploadFile() {
        val builder: MultipartBody.Builder = MultipartBody.Builder()
        for (path in selectList) {
            val file = File(path)
            val requestBody: RequestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file)
            builder.setType(MultipartBody.FORM)
            builder.addFormDataPart("uploadFile", file.name, requestBody)
        }
        val body: MultipartBody = builder.build()
        HttpRequest<Any>().send(HttpManager.request().uploadFile(body), object : MyObservableSubscriber<ResultBean<String>>(this@EvaluateActivity) {
            override fun onSuccess(data: ResultBean<String>) {
                if (data.isSuccess()) {
                    LogUtils.e("img===" + data.data)
                    requestTeacherParam.imgs = data.data
                    // Continues with the organization upload if it has images, otherwise submits
                    // directly.
                    if (selectOrganList.isNotEmpty()) {
                        uploadOrganFile()
                    } else {
                        orderEvaluate()
                    }
                } else {
                    ToastUtils.showShort(data.msg)
                }
            }

            override fun onFailed(data: String?) {
                ToastUtils.showShort(data)
            }
        })
    }

    /**
     * Uploads the organization images in the same form layout and always finishes the chain with
     * orderEvaluate on success.
     */
    private fun uploadOrganFile() {

        val builder: MultipartBody.Builder = MultipartBody.Builder()
        for (path in selectOrganList) {
            val file = File(path)
            val requestBody: RequestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file)
            builder.setType(MultipartBody.FORM)
            builder.addFormDataPart("uploadFile", file.name, requestBody)
        }
        val body: MultipartBody = builder.build()
        HttpRequest<Any>().send(HttpManager.request().uploadFile(body), object : MyObservableSubscriber<ResultBean<String>>(this@EvaluateActivity) {
            override fun onSuccess(data: ResultBean<String>) {
                if (data.isSuccess()) {
                    LogUtils.e("img===" + data.data)
                    // Stored on the organization params, so it goes into organJson when
                    // orderEvaluate runs.
                    requestOrganParam.imgs = data.data
                    orderEvaluate()
                } else {
                    ToastUtils.showShort(data.msg)
                }
            }

            override fun onFailed(data: String?) {
                ToastUtils.showShort(data)
            }
        })
    }
}
