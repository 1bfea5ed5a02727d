/*
 * A feedback screen where the user picks one feedback type from a fixed list, enters suggestion
 * text and may attach images chosen through an image picker. On submit, onClick writes the text
 * and type into paramMap. If images are selected, uploadFile sends them in one multipart request
 * and stores the returned value as "imgs" before calling feedback; otherwise feedback runs
 * directly. The image grid reads picList, which the handler rebuilds from selectList on message 0,
 * and an empty entry in it is drawn as the add tile.
 */
package com.obnoria.zyeducation.activity.personal

import android.graphics.Color
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.ToastUtils
import com.makeramen.roundedimageview.RoundedImageView
import com.obnoria.zyeducation.R
import com.obnoria.zyeducation.activity.BaseActivity
import com.obnoria.zyeducation.activity.BaseActivityPermissionsDispatcher
import com.obnoria.zyeducation.adapter.BaseRecyclerAdapter
import com.obnoria.zyeducation.bean.ResultBean
import com.obnoria.zyeducation.callback.OnCallback
import com.obnoria.zyeducation.http.HttpManager
import com.obnoria.zyeducation.http.HttpRequest
import com.obnoria.zyeducation.http.MyObservableSubscriber
import com.obnoria.zyeducation.utils.ImageLoader
import com.obnoria.zyeducation.utils.ImageSelectUtils
import com.obnoria.zyeducation.utils.MyBarUtils

import java.io.File

import kotlinx.android.synthetic.main.activity_feedback.*

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import permissions.dispatcher.PermissionUtils

class FeedbackActivity : BaseActivity(), View.OnClickListener {
    /**
     * Holds the parameters sent by feedback(). onClick sets "userContent" and "type", and
     * uploadFile sets "imgs". The map is never cleared, so an "imgs" value from an earlier
     * successful upload is still sent if a later submit has no images.
     */
    private val paramMap: HashMap<String, String> = HashMap()

    override fun layoutId(): Int {
        return R.layout.activity_feedback
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btnBack -> {
                finish()
            }

            //提交
            R.id.btnRightText -> {
                val edit = findViewById<EditText>(R.id.editContent)
                val content = edit.text.toString()

                // TextUtils.isEmpty only rejects an empty string, so whitespace-only text is still
                // accepted.
                if (TextUtils.isEmpty(content)) {
                    ToastUtils.showShort("请输入您的建议")
                    return
                }

                paramMap["userContent"] = content

                //反馈类型
                paramMap["type"] = typeList[typeIndex]

                // The upload must finish first because its result becomes the "imgs" parameter, so
                // in that branch uploadFile's success handler makes the feedback() call.
                if (selectList.isNotEmpty()) {
                    uploadFile()
                } else {
                    feedback()
                }
            }
        }
    }

    override fun initView() {
        MyBarUtils.setTitleRL(this, true, titleView)

        rvImgs.isNestedScrollingEnabled = false
        rvImgs.layoutManager = GridLayoutManager(this, 3)

        rvType.isNestedScrollingEnabled = false
        rvType.layoutManager = LinearLayoutManager(this)

        // These pixel values size each grid tile to a square whose side is screen width / 3 −
        // 30dp, with a 5dp margin on every side. For example, at a width of 1080px and 3 px per
        // dp, 30dp is 90px, so the side is 360 − 90 = 270px and the margin is 15px.
        wid = SizeUtils.dp2px(30f)
        margin = SizeUtils.dp2px(5f)

        imgAdapter = BaseRecyclerAdapter(picList, R.layout.view_evaluate_img_list, object : BaseRecyclerAdapter.OnBindViewListener<String> {
            override fun onItemViewBinding(viewHolder: RecyclerView.ViewHolder, position: Int) {
                val rel = viewHolder.itemView.findViewById(R.id.flImg) as FrameLayout
                val linImg = viewHolder.itemView.findViewById(R.id.linImg) as LinearLayout
                val img = viewHolder.itemView.findViewById(R.id.img2) as RoundedImageView
                val imgDel = viewHolder.itemView.findViewById(R.id.del) as ImageView
                val params = FrameLayout.LayoutParams(ScreenUtils.getScreenWidth() / 3 - wid, ScreenUtils.getScreenWidth() / 3 - wid)
                params.setMargins(margin,margin,margin,margin)
                img.layoutParams = params

                // An empty entry is the add tile. It shows the placeholder, hides the delete icon,
                // and opens the picker on tap if the camera permissions are held; otherwise it
                // asks for them.
                if (TextUtils.isEmpty(picList[position])) {
                    ImageLoader.showImage(this@FeedbackActivity, R.mipmap.icon_sctp, img)
                    imgDel.visibility = View.INVISIBLE

                    linImg.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View) {
                            if (PermissionUtils.hasSelfPermissions(this@FeedbackActivity, *getCameraPermiss())) {
                                ImageSelectUtils.open(this@FeedbackActivity, selectList, 6, object : OnCallback<List<String>> {
                                    override fun callback(t: List<String>) {
                                        // The picker result replaces the whole selection rather
                                        // than adding to it. Message 0 then rebuilds picList and
                                        // the grid.
                                        selectList.clear()
                                        for (i in t) {
                                            selectList.add(i)
                                        }
                                        handler.sendEmptyMessage(0)
                                    }

                                })
                            } else {
                                BaseActivityPermissionsDispatcher.showPermissionCAMERAWithPermissionCheck(this@FeedbackActivity)
                            }
                        }
                    })
                } else {
                    imgDel.visibility = View.VISIBLE
                    // Non-empty tiles load from selectList rather than picList. The indexes match
                    // because the handler copies selectList into picList in order and puts the add
                    // tile only after them. A tap anywhere on the tile removes that image.
                    ImageLoader.showImage(this@FeedbackActivity, selectList[position], img)

                    linImg.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View) {
                            // The position is captured at bind time. This works because each
                            // removal triggers a rebuild and notifyDataSetChanged, which rebinds
                            // every tile with its new position.
                            selectList.removeAt(position)
                            handler.sendEmptyMessage(0)
                        }
                    })
                }
            }
        })

        rvImgs.adapter = imgAdapter

        typeAdapter = BaseRecyclerAdapter(typeList, R.layout.view_feedback_list, object : BaseRecyclerAdapter.OnBindViewListener<String> {
            override fun onItemViewBinding(viewHolder: RecyclerView.ViewHolder, position: Int) {
                val linFeedback = viewHolder.itemView.findViewById(R.id.linFeedback) as LinearLayout
                val typeName = viewHolder.itemView.findViewById(R.id.tvTypeName) as TextView
                val cb = viewHolder.itemView.findViewById(R.id.cbSelect1) as CheckBox

                typeName.text = typeList[position]

                // The row at typeIndex is drawn checked in the darker colour, and every other row
                // is drawn unchecked in the lighter one.
                if (typeIndex == position) {
                    cb.isChecked = true
                    typeName.setTextColor(Color.parseColor("#333333"))
                } else {
                    typeName.setTextColor(Color.parseColor("#666666"))
                    cb.isChecked = false
                }

                linFeedback.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        // Redrawing the whole list is what unchecks the previously selected row,
                        // since each row's state is derived only from typeIndex.
                        typeIndex = position

                        typeAdapter?.notifyDataSetChanged()
                    }

                })
            }

        })
        rvType.adapter = typeAdapter
    }

    override fun initData() {
        // The camera permission check also runs once at launch, not only when the add tile is
        // tapped.
        if (PermissionUtils.hasSelfPermissions(this, *getCameraPermiss())) {
            initLocation()
        } else {
            BaseActivityPermissionsDispatcher.showPermissionCAMERAWithPermissionCheck(this)
        }

        // The empty seed is overwritten at once: message 0 rebuilds picList from the still-empty
        // selectList, giving [""], so a single add tile shows.
        picList.add("")
        handler.sendEmptyMessage(0)

        titleView.btnBack.setOnClickListener(this)
        titleView.btnRightText.setOnClickListener(this)
    }

    //意见反馈
    private fun feedback() {
        val call = HttpManager.request().feedback(paramMap)

        HttpRequest<ResultBean<String>>().send(call, object : MyObservableSubscriber<ResultBean<String>>(this) {

            override fun onSuccess(t: ResultBean<String>) {
                // Only a success flag shows the toast and closes the screen; otherwise the server
                // message is shown and the text stays for another try.
                if (t.isSuccess) {
                    ToastUtils.showShort("提交成功")

                    finish()
                } else {
                    ToastUtils.showShort(t.msg)
                }
            }

            override fun onFailed(t: String) {

            }

        })
    }

    private fun uploadFile() {
        val builder = MultipartBody.Builder()

        // Each selected path becomes a separate "uploadFile" part in the same form body. This is
        // never reached with an empty list because onClick only calls uploadFile when selectList
        // is non-empty.
        selectList.forEach {
            var file = File(it)

            val requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file)
            builder.setType(MultipartBody.FORM)
            builder.addFormDataPart("uploadFile", file.name, requestFile)
        }

        val body = builder.build()

        val call = HttpManager.request().uploadFile(body)
        HttpRequest<ResultBean<String>>().send(call, object : MyObservableSubscriber<ResultBean<String>>(this) {
            override fun onSuccess(t: ResultBean<String>) {
                if (t.isSuccess) {
                    // A null data value is stored as an empty string, and then the feedback
                    // request is sent.
                    paramMap["imgs"] = t.data?:""

                    feedback()
                } else {
                    ToastUtils.showShort(t.msg)
                }
            }

            override fun onFailed(t: String) {
                ToastUtils.showShort(t)
            }

        })
    }

    var wid = 0
    var margin = 0
    var imgAdapter: BaseRecyclerAdapter<String>? = null
    var selectList = ArrayList<String>()
    var picList = ArrayList<String>()

    // Rebuilds picList from the selected images, adding an empty "add" slot while below 6
    val handler = object : Handler() {
        // The handler is created during field initialisation, so it uses that thread's looper.
        // Each sendEmptyMessage(0) therefore runs the rebuild on a later pass of that looper
        // instead of inside the click or picker callback.
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)

            if (msg.what == 0) {
                picList.clear()

                selectList.forEach {
                    picList.add(it)
                }

                // With 6 or more images there is no add tile, so the picker can only be reopened
                // after an image is removed.
                if (picList.size < 6) {
                    picList.add("")
                }

                imgAdapter?.notifyDataSetChanged()
            }
        }
    }

    //反馈类型
    var typeIndex = 0
    var typeAdapter: BaseRecyclerAdapter<String>? = null
    /**
     * typeIndex indexes into this list, and the chosen string itself is sent as "type". The
     * default index 0 selects the first entry.
     */
    var typeList = arrayListOf("投诉", "功能建议", "购买遇到问题", "性能建议", "其他")
}
