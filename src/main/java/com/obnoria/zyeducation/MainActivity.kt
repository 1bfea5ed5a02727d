package com.obnoria.zyeducation

import android.content.Intent
import android.content.IntentFilter
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View

import androidx.fragment.app.FragmentTransaction

import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.netease.nim.avchatkit.AVChatKit
import com.netease.nim.avchatkit.activity.AVChatActivity
import com.netease.nim.avchatkit.controll.OnAVChatStatusCallback
import com.netease.nim.avchatkit.module.TimeStatusData
import com.netease.nim.uikit.api.NimUIKit
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.RequestCallback
import com.netease.nimlib.sdk.auth.LoginInfo
import com.netease.nimlib.sdk.msg.MsgService
import com.obnoria.zyeducation.activity.BaseActivity
import com.obnoria.zyeducation.activity.showPermissionAUDIOWithPermissionCheck
import com.obnoria.zyeducation.activity.showPermissionLocationWithPermissionCheck
import com.obnoria.zyeducation.bean.CityBean
import com.obnoria.zyeducation.bean.MessageBean
import com.obnoria.zyeducation.bean.MessageDataBean
import com.obnoria.zyeducation.bean.ResultBean
import com.obnoria.zyeducation.bean.SystemBean
import com.obnoria.zyeducation.bean.UserBean
import com.obnoria.zyeducation.callback.OnCallback
import com.obnoria.zyeducation.custom.CusDialog
import com.obnoria.zyeducation.enumer.Constance
import com.obnoria.zyeducation.fragment.HomeFragment
import com.obnoria.zyeducation.fragment.MessageFragment
import com.obnoria.zyeducation.fragment.PersonalFragment
import com.obnoria.zyeducation.fragment.PurchasedFragment
import com.obnoria.zyeducation.fragment.TeachFragment
import com.obnoria.zyeducation.http.HttpManager
import com.obnoria.zyeducation.http.HttpRequest
import com.obnoria.zyeducation.http.MyObservableSubscriber
import com.obnoria.zyeducation.http.ShareUtils
import com.obnoria.zyeducation.receiver.AppReceiver
import com.obnoria.zyeducation.update.UpdataAPP

import kotlinx.android.synthetic.main.activity_main.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import permissions.dispatcher.PermissionUtils

class MainActivity : BaseActivity(), View.OnClickListener {
    private var homeFragment: HomeFragment? = null
    private var purchasedFragment: PurchasedFragment? = null
    private var messageFragment: MessageFragment? = null
    private var teachFragment: TeachFragment? = null
    private var personalFragment: PersonalFragment? = null
    private lateinit var fragmentTransaction: FragmentTransaction
    private lateinit var appReceiver: AppReceiver
    private var endAlertTime = 0L
    override fun layoutId(): Int = R.layout.activity_main

    override fun onClick(v: View?) {
        when (v?.id) {

        }
    }

    override fun initView() {
        show(0)
        rbGroup.setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                R.id.rb1 -> {
                    rb3.isChecked = false
                    show(0)
                }
                R.id.rb2 -> {
                    rb3.isChecked = false
                    show(1)
                }
                R.id.rb3 -> {
                    //获取音视频权限
                    if (!PermissionUtils.hasSelfPermissions(this, *audioPermiss)) {
                        showPermissionAUDIOWithPermissionCheck()
                    }
                    show(2)
                }
                R.id.rb4 -> {
                    rb3.isChecked = false
                    show(3)
                }
                R.id.rb5 -> {
                    rb3.isChecked = false
                    show(4)

                }
            }
        }
    }

    override fun initData() {
        initReceiver()
        if (PermissionUtils.hasSelfPermissions(this, *localPermiss)) {
            LogUtils.e("===获取权限成功==")
            initLocation()
        } else {
            showPermissionLocationWithPermissionCheck()
        }
        //获取参数表课程结束前提示时长
        getEndTime()
        var lastCourseId = ""
        AVChatActivity.setStatusCallback(object : OnAVChatStatusCallback<TimeStatusData> {
            override fun callback(t: TimeStatusData?) {
                LogUtils.e("====首页回调了==$t")
                //课程id
                if (t?.courseId != null) {
                    // Another course gets its own end reminder.
                    if (t.courseId != lastCourseId) isAlert = false
                    lastCourseId = t.courseId
                }
                if (t?.type == 1) {
                } else if (t?.type == 3) {
                    if (t.second <= 0) {
                        return
                    }
                    endCourse(t.courseId, t.second.toString())
                } else if (t?.type == 2) {
                    if (t.second <= 0) {
                        return
                    }
                }
            }
        })
        AVChatActivity.setTimeCallback(object : OnAVChatStatusCallback<TimeStatusData> {
            override fun callback(t: TimeStatusData?) {
                if (t != null && !TextUtils.isEmpty(t.second.toString())) {
                    if (t.second <= endAlertTime && !isAlert) {
                        CusDialog.showAlert(this@MainActivity, "距离课程结束时间还有" + endAlertTime + "秒", true, false, object : OnCallback<Int> {
                            override fun callback(t: Int?) {
                            }
                        })
                        isAlert = true
                    }
                }
            }
        })
        getAPPInfo()
    }

    private fun endCourse(id: String, time: String) {
        HttpRequest().send(HttpManager.request().endCourse(id, time), object : MyObservableSubscriber<ResultBean<String>>() {
            override fun onSuccess(result: ResultBean<String>) {
                if (result.isSuccess) {
                    LogUtils.e("====main,结束了")
                } else {
                    ToastUtils.showShort(result.msg)
                }
            }

            override fun onFailed(msg: String?) {
                ToastUtils.showShort(msg)
            }
        })
    }

    private fun show(position: Int) {
        fragmentTransaction = supportFragmentManager.beginTransaction()
        hide()
        when (position) {
            0 -> {
                homeFragment = supportFragmentManager.findFragmentByTag("tag1") as HomeFragment?
                if (null == homeFragment) {
                    homeFragment = HomeFragment()
                    fragmentTransaction.add(R.id.linHomeRootView, homeFragment!!, "tag1")
                } else {
                    fragmentTransaction.show(homeFragment!!)
                }
            }

            1 -> {
                purchasedFragment = supportFragmentManager.findFragmentByTag("tag2") as PurchasedFragment?
                if (null == purchasedFragment) {
                    purchasedFragment = PurchasedFragment()
                    fragmentTransaction.add(R.id.linHomeRootView, purchasedFragment!!, "tag2")
                } else {
                    fragmentTransaction.show(purchasedFragment!!)
                }

            }

            2 -> {
                messageFragment = supportFragmentManager.findFragmentByTag("tag3") as MessageFragment?
                if (null == messageFragment) {
                    messageFragment = MessageFragment()
                    fragmentTransaction.add(R.id.linHomeRootView, messageFragment!!, "tag3")
                } else {
                    fragmentTransaction.show(messageFragment!!)
                }
            }

            3 -> {
                teachFragment = supportFragmentManager.findFragmentByTag("tag4") as TeachFragment?
                if (null == teachFragment) {
                    teachFragment = TeachFragment()
                    fragmentTransaction.add(R.id.linHomeRootView, teachFragment!!, "tag4")
                } else {
                    fragmentTransaction.show(teachFragment!!)
                }
            }

            4 -> {
                personalFragment = supportFragmentManager.findFragmentByTag("tag5") as PersonalFragment?
                if (null == personalFragment) {
                    personalFragment = PersonalFragment()
                    fragmentTransaction.add(R.id.linHomeRootView, personalFragment!!, "tag5")
                } else {
                    fragmentTransaction.show(personalFragment!!)
                }
            }
        }
        fragmentTransaction.commitAllowingStateLoss()

    }

    fun hide() {
        if (homeFragment != null) {
            fragmentTransaction.hide(homeFragment!!)
        }
        if (purchasedFragment != null) {
            fragmentTransaction.hide(purchasedFragment!!)
        }
        if (messageFragment != null) {
            fragmentTransaction.hide(messageFragment!!)
        }
        if (teachFragment != null) {
            fragmentTransaction.hide(teachFragment!!)
        }
        if (personalFragment != null) {
            fragmentTransaction.hide(personalFragment!!)
        }
    }

    override fun onResume() {
        super.onResume()
        val token = ShareUtils.getStr(this, Constance.TOKEN.label, Constance.TOKEN.key, "")
        if (!TextUtils.isEmpty(token)) {
            getUserInfo()
        }
    }

    var curTime: Long = 0
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (System.currentTimeMillis() - curTime > 2000) {
                curTime = System.currentTimeMillis()
                ToastUtils.showShort("再按一次退出")
            } else {
                finish()
            }
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    private fun getUserInfo() {
        HttpRequest().send(HttpManager.request().getUserInfo(), object : MyObservableSubscriber<ResultBean<UserBean>>() {
            override fun onSuccess(result: ResultBean<UserBean>) {
                if (result.data != null) {
                    BaseApp.userBean = result.data
                    loginIm()
                }
            }

            override fun onFailed(msg: String?) {
            }
        })
    }

    //IM登录
    private fun loginIm() {
        val account = ShareUtils.getStr(this@MainActivity, Constance.IM_USERNAME.label, Constance.IM_USERNAME.key, "")
        val token = ShareUtils.getStr(this@MainActivity, Constance.IM_PASSWORD.label, Constance.IM_PASSWORD.key, "")
        NimUIKit.login(LoginInfo(account, token), object : RequestCallback<LoginInfo?> {
            override fun onSuccess(param: LoginInfo?) {
                LogUtils.e("IM登录成功---" + param?.appKey)
                NimUIKit.setAccount(account)
                AVChatKit.setAccount(account)
                //获取消息数量
                messageNum()
            }

            override fun onFailed(code: Int) {
                LogUtils.e("IM登录失败")
            }

            override fun onException(exception: Throwable?) {
                LogUtils.e("IM登录异常==${exception.toString()}")
            }
        })
    }

    //获取消息数量
    private fun messageNum() {
        HttpRequest().send(HttpManager.request().getMessageNum(), object : MyObservableSubscriber<ResultBean<MutableList<MessageDataBean>>>() {
            override fun onSuccess(t: ResultBean<MutableList<MessageDataBean>>) {
                if (t.isSuccess) {
                    var sum = 0
                    if (t.data != null) {
                        val messageService = NIMClient.getService(MsgService::class.java)
                        val allUnreadCount: Int = messageService.totalUnreadCount
                        LogUtils.e("网易未读数==" + allUnreadCount)
                        sum = allUnreadCount + sum
                        for (item in t.data!!) {
                            if (item.type == "sys" && item.num > 0) {
                                sum += item.num
                            }
                            if (item.type == "notice" && item.num > 0)
                                sum += item.num
                        }
                    }
                    EventBus.getDefault().post(MessageBean(5, sum.toString() + ""))
                }
            }

            override fun onFailed(msg: String?) {
                EventBus.getDefault().post(MessageBean(5, "0"))
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        unregisterReceiver(appReceiver)
    }

    override fun onStart() {
        super.onStart()
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(messageEvent: MessageBean) {
        if (messageEvent.type == 2) {//定位的城市
            if (BaseApp.cityBean != null) {
                LogUtils.e("===通知首页更新=" + messageEvent.data)
                if (homeFragment != null) {
                    homeFragment?.updateCity(messageEvent.data ?: "成都市")
                }
            } else {
                val city = messageEvent.data ?: "成都市"
                getOpenCity(city)
            }
        }
        if (messageEvent.type == 5) { //消息数量
            if (!messageEvent.data.isNullOrEmpty()) {
                if (messageEvent.data != null && Integer.parseInt(messageEvent.data) > 0) {
                    tvMsgNum.visibility = View.VISIBLE
                    tvMsgNum.text = messageEvent.data
                } else {
                    tvMsgNum.visibility = View.GONE
                }
            } else {
                tvMsgNum.visibility = View.GONE
            }

        }
    }

    private fun getOpenCity(city: String) {
        HttpRequest().send(HttpManager.request().getOPenCity(city), object : MyObservableSubscriber<ResultBean<CityBean>>() {
            override fun onSuccess(result: ResultBean<CityBean>) {
                // No city comes back, e.g. for a city not served: the city stays unset.
                if (result.data == null) return
                BaseApp.cityBean = result.data
                if (homeFragment != null) {
                    homeFragment?.updateCity(result.data?.areaName ?: city)
                }
            }

            override fun onFailed(msg: String?) {
            }

        })
    }

    //获取APP信息
    private fun getAPPInfo() {
        UpdataAPP.updataApp(this, com.obnoria.zyeducation.http.HttpUrl.BASEURL + com.obnoria.zyeducation.http.HttpUrl.API_APP_INFO)
    }

    private fun initReceiver() {
        appReceiver = AppReceiver()
        val intentFilter = IntentFilter("ACTION_LOGOUT")
        registerReceiver(appReceiver, intentFilter)
    }

    //获取参数表课程结束前提示时长
    private fun getEndTime() {
        HttpRequest().send(HttpManager.request().getSystemParam("courseEndTime","课程结束前提醒时长"),
                object : MyObservableSubscriber<ResultBean<SystemBean>>() {
                    override fun onSuccess(result: ResultBean<SystemBean>) {
                        if (result.isSuccess) {
                            val second = if (result.data?.codeValue != null) result.data?.codeValue!!.toLong() else 0L
                            if (second > 0) {
                                endAlertTime = second * 60
                            }
                        }
                    }

                    override fun onFailed(msg: String?) {
                    }

                })
    }

    private var isAlert = false

}
