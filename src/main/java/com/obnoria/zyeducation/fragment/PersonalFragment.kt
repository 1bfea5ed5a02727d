/*
 * Shows the personal centre screen: a header with the user's name, avatar and background, plus a
 * fixed six-row menu that opens wallet, follows, lecturer or organisation certification,
 * organisation management and feedback screens. initView creates the adapter and customer popup,
 * and initData then fills funList from the parallel names and imgs arrays, fetches the customer
 * phone and attaches header click listeners. Each time the fragment resumes or is shown again, the
 * stored token decides between loading the user profile from the server and drawing the logged-out
 * placeholders. The profile is stored in BaseApp.userBean, and the menu's certification branches
 * read its type field to choose a screen or show a refusal.
 */
package com.obnoria.zyeducation.fragment

import android.Manifest
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.LogUtils
import com.obnoria.zyeducation.BaseApp
import com.obnoria.zyeducation.R
import com.obnoria.zyeducation.activity.organ.OrganAddAuthorActivity
import com.obnoria.zyeducation.activity.organ.OrganManagerActivity
import com.obnoria.zyeducation.activity.personal.FeedbackActivity
import com.obnoria.zyeducation.activity.personal.MyCollectionActivity
import com.obnoria.zyeducation.activity.personal.MyWalletActivity
import com.obnoria.zyeducation.activity.personal.PersonalIntroActivity
import com.obnoria.zyeducation.activity.personal.SettingActivity
import com.obnoria.zyeducation.activity.teacher.AddAuthorActivity
import com.obnoria.zyeducation.activity.teacher.TeacherAuthorActivity
import com.obnoria.zyeducation.adapter.BaseRecyclerAdapter
import com.obnoria.zyeducation.bean.OtherBean
import com.obnoria.zyeducation.bean.ResultBean
import com.obnoria.zyeducation.bean.UserBean
import com.obnoria.zyeducation.callback.OnCallback
import com.obnoria.zyeducation.custom.CusDialog
import com.obnoria.zyeducation.enumer.Constance
import com.obnoria.zyeducation.http.HttpManager
import com.obnoria.zyeducation.http.HttpRequest
import com.obnoria.zyeducation.http.MyObservableSubscriber
import com.obnoria.zyeducation.http.ShareUtils
import com.obnoria.zyeducation.popup.PopupCutomer
import com.obnoria.zyeducation.utils.ImageLoader
import com.obnoria.zyeducation.utils.MyBarUtils
import com.obnoria.zyeducation.utils.TokenUtils

import permissions.dispatcher.PermissionUtils

/**
 *    个人中心
 */
class PersonalFragment : BaseFragment(), View.OnClickListener {
    /**
     * Created in initView; the nullable type lets initData's notifyDataSetChanged become a no-op
     * if the adapter is not yet set.
     */
    private var functionAdapter: BaseRecyclerAdapter<OtherBean>? = null
    /**
     * Backs the menu adapter, so row positions 0 to 5 are the indexes the click handler switches
     * on.
     */
    val funList = arrayListOf<OtherBean>()
    private var popupCutomer: PopupCutomer? = null
    /**
     * Parallel to imgs by index. Reordering either array changes which screen a row opens, because
     * clicks dispatch on position, not on name.
     */
    private val names = arrayOf("我的钱包", "我的关注", "讲师认证（管理）", "机构认证", "机构管理", "意见反馈")
    private val imgs = arrayOf(R.mipmap.icon_wdqb, R.mipmap.icon_wdgz, R.mipmap.icon_jsrz, R.mipmap.icon_gsrz, R.mipmap.icon_gsgl, R.mipmap.icon_yjfk)
    /**
     * Stays empty until getCustomer succeeds, so a popup opened before then receives an empty
     * number.
     */
    private var cutomerPhone: String = ""
    /**
     * Re-read from ShareUtils in onResume and onHiddenChanged, with an empty default meaning
     * logged out.
     */
    private var token = ""

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.imgCustomer -> {
                // The customer popup opens only when CALL_PHONE is already granted. Otherwise this
                // click goes to showPermissionCallWithPermissionCheck and the popup is not shown.
                if (PermissionUtils.hasSelfPermissions(context, Manifest.permission.CALL_PHONE)) {
                    // The popup exists only after initView. The isShowing check keeps a second tap
                    // from reloading and re-showing a popup that is already visible.
                    if (popupCutomer != null) {
                        if (!popupCutomer!!.isShowing) {
                            popupCutomer?.updateData(cutomerPhone)
                            popupCutomer?.showPopupWindow()
                        }
                    }
                } else {
                    showPermissionCallWithPermissionCheck()
                }
            }
            R.id.linUserInfo -> {
                // When isEmptyToken reports no token, the click is ignored and the profile screen
                // does not open.
                if (TokenUtils.isEmptyToken(activity!!))
                    return
                startActivity(Intent(activity, PersonalIntroActivity::class.java))
            }
            R.id.rlSetting -> {
                if (TokenUtils.isEmptyToken(activity!!))
                    return
                startActivity(Intent(activity, SettingActivity::class.java))
            }
        }
    }

    override fun layoutId(): Int {
        return R.layout.fragment_personal
    }

    override fun initView() {
        MyBarUtils.setTitle(activity!!, false)
        requireView().findViewById<RecyclerView>(R.id.rvFun).isNestedScrollingEnabled = false
        requireView().findViewById<RecyclerView>(R.id.rvFun).layoutManager = LinearLayoutManager(activity)
        // Each bind fills one row from funList and attaches a click listener that captures that
        // row's position.
        functionAdapter = BaseRecyclerAdapter(funList, R.layout.view_personal_function_list, object : BaseRecyclerAdapter.OnBindViewListener<OtherBean> {
            override fun onItemViewBinding(viewHolder: RecyclerView.ViewHolder, position: Int) {
                val rlItem = viewHolder.itemView.findViewById<RelativeLayout>(R.id.rlItem)
                val imgTitle = viewHolder.itemView.findViewById<ImageView>(R.id.imgTitle)
                val tvName = viewHolder.itemView.findViewById<TextView>(R.id.tvTitle)
                tvName.text = funList[position].name
                ImageLoader.showImage(activity!!, funList[position].img, imgTitle)
                rlItem.setOnClickListener {
                    // Every menu row is gated on a token first; without one, none of the branches
                    // below run.
                    if (TokenUtils.isEmptyToken(activity!!))
                        return@setOnClickListener
                    when (position) {
                        0 -> {//我的钱包
                            startActivity(Intent(activity, MyWalletActivity::class.java))
                        }
                        1-> {//我的关注
                            startActivity(Intent(activity, MyCollectionActivity::class.java))
                        }
                        2 -> {//讲师认证
                            // Lecturer certification is chosen by user type. "mechanism" gets a
                            // refusal dialog, "user" opens AddAuthorActivity, and any other value,
                            // including a null userBean, opens TeacherAuthorActivity.
                            if (BaseApp.userBean?.type == "mechanism"){
                                // The callback is empty, so the dialog only informs and the click
                                // ends with the return below.
                                CusDialog.showAlert(activity!!,"您已认证为机构，不能继续认证讲师",true,false,object : OnCallback<Int> {
                                    override fun callback(t: Int?) {

                                    }

                                })
                                return@setOnClickListener
                            }
                            if (BaseApp.userBean?.type != "user") {
                                startActivity(Intent(activity, TeacherAuthorActivity::class.java))
                            } else {
                                startActivity(Intent(activity, AddAuthorActivity::class.java))
                            }

                        }
                        3 -> {//机构认证
                            // Users already certified as "teacher" or "organTeacher" are refused.
                            // Every other type, null included, opens OrganAddAuthorActivity.
                            if (BaseApp.userBean?.type == "teacher"||BaseApp.userBean?.type == "organTeacher"){
                                CusDialog.showAlert(activity!!,"您已认证为讲师，不能继续认证机构",true,false,object : OnCallback<Int> {
                                    override fun callback(t: Int?) {

                                    }

                                })
                                return@setOnClickListener
                            }
                            startActivity(Intent(activity, OrganAddAuthorActivity::class.java))
                        }
                        4 -> {//机构管理
                            // For "user", management falls back to certification first. "teacher"
                            // and "organTeacher" get a dialog, and any remaining type, such as
                            // "mechanism" or a null userBean, opens OrganManagerActivity.
                            if (BaseApp.userBean?.type == "user") {
                                startActivity(Intent(activity, OrganAddAuthorActivity::class.java))
                                return@setOnClickListener
                            }
                            if (BaseApp.userBean?.type == "teacher"||BaseApp.userBean?.type == "organTeacher"){
                                CusDialog.showAlert(activity!!,"请先认证为机构",true,false,object : OnCallback<Int> {
                                    override fun callback(t: Int?) {

                                    }

                                })
                                return@setOnClickListener
                            }
                            startActivity(Intent(activity, OrganManagerActivity::class.java))
                        }
                        5 -> {//意见反馈
                            startActivity(Intent(activity, FeedbackActivity::class.java))
                        }
                    }
                }
            }
        })
        requireView().findViewById<RecyclerView>(R.id.rvFun).adapter = functionAdapter
        // Built once per initView with the host activity and reused for every customer-icon tap.
        popupCutomer = PopupCutomer(activity!!)
    }

    override fun initData() {
        // Pairs names[i] with imgs[i]. imgs must be at least as long as names, or indexing it
        // throws here.
        for (index in names.indices) {
            val entity = OtherBean()
            entity.img = imgs[index]
            entity.name = names[index]
            funList.add(entity)
        }
        functionAdapter?.notifyDataSetChanged()
        // The customer phone is requested once per initData call, not on each resume.
        getCustomer()
        requireView().findViewById<LinearLayout>(R.id.linUserInfo).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.imgCustomer).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.rlSetting).setOnClickListener(this)
    }

    override fun onResume() {
        super.onResume()
        // A non-empty token triggers a server fetch. An empty one resets the header to the default
        // background, default avatar and a login prompt.
        token = ShareUtils.getStr(activity!!, Constance.TOKEN.label, Constance.TOKEN.key, "")
        if (!TextUtils.isEmpty(token)) {
            getUserInfo()
        } else {
            ImageLoader.showImage(activity!!, R.mipmap.img_txbj, requireView().findViewById(R.id.imgBg))
            ImageLoader.showImage(activity!!, R.drawable.icon_mrtx, requireView().findViewById(R.id.imgUserHead))
            requireView().findViewById<TextView>(R.id.tvUserName).text = "请登录"
        }
    }

    /**
     * Fragments switched with show and hide get this callback rather than onResume, so the title
     * bar and header are refreshed here too.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            MyBarUtils.setTitle(activity!!, false)
            token = ShareUtils.getStr(activity!!, Constance.TOKEN.label, Constance.TOKEN.key, "")
            // Logs only whether a token exists, masking its value as asterisks.
            LogUtils.e("===当前token ==" + (if (TextUtils.isEmpty(token)) "" else "***") + " ")
            if (!TextUtils.isEmpty(token)) {
                getUserInfo()

            } else {
                ImageLoader.showImage(activity!!, R.mipmap.img_txbj, requireView().findViewById(R.id.imgBg))
                ImageLoader.showImage(activity!!, R.drawable.icon_mrtx, requireView().findViewById(R.id.imgUserHead))
                requireView().findViewById<TextView>(R.id.tvUserName).text = "请登录"
            }
        }
    }

    /**
     * 获取个人信息
     */
    private fun getUserInfo() {
        // A successful response with data replaces the global BaseApp.userBean, which the menu's
        // type checks read, and redraws the header. Failures and null data leave both unchanged.
        HttpRequest<Any>().send(HttpManager.request().getUserInfo(), object : MyObservableSubscriber<ResultBean<UserBean>>() {
            override fun onFailed(msg: String?) {
            }

            override fun onSuccess(t: ResultBean<UserBean>) {
                if (t.data!=null){
                    BaseApp.userBean = t.data
                    updateInfo(t.data)
                }
            }
        })
    }

    private fun getCustomer() {
        HttpRequest<Any>().send(HttpManager.request().getCustomer(), object : MyObservableSubscriber<ResultBean<String>>() {
            override fun onFailed(msg: String?) {
            }

            override fun onSuccess(t: ResultBean<String>) {
                // A null data field is stored as an empty string.
                cutomerPhone = t.data?:""
            }

        })
    }


    private fun updateInfo(userBean: UserBean?) {
        // Each image falls back to the same default resource used in the logged-out state when the
        // user's URL is missing.
        requireView().findViewById<TextView>(R.id.tvUserName).text = userBean?.nickname
        ImageLoader.showImageUrl(activity!!, userBean?.headImg, R.drawable.icon_mrtx, requireView().findViewById(R.id.imgUserHead))
        ImageLoader.showImageUrl(activity!!, userBean?.homeBackground, R.mipmap.img_txbj, requireView().findViewById(R.id.imgBg))

    }
}
