/*
 * Fills the three unread badges of the Messages tab and opens the matching message screens.
 * messageNum is the one place the counts are refreshed. It runs after initData wires the clicks,
 * each time the tab is shown again, and when a message screen returns RESULT_OK. With no stored
 * token, all badges are cleared and no request is sent. Otherwise the server's per-type counts are
 * summed, the IM unread total is added, and the grand total is posted on EventBus.
 */
package com.obnoria.zyeducation.fragment

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.msg.MsgService
import com.obnoria.zyeducation.R
import com.obnoria.zyeducation.activity.NoticeMessageActivity
import com.obnoria.zyeducation.activity.PlatformMessageActivity
import com.obnoria.zyeducation.activity.im.ConsultationActivity
import com.obnoria.zyeducation.bean.MessageBean
import com.obnoria.zyeducation.bean.MessageDataBean
import com.obnoria.zyeducation.bean.ResultBean
import com.obnoria.zyeducation.custom.TitleView
import com.obnoria.zyeducation.enumer.Constance
import com.obnoria.zyeducation.http.HttpManager
import com.obnoria.zyeducation.http.HttpRequest
import com.obnoria.zyeducation.http.MyObservableSubscriber
import com.obnoria.zyeducation.http.ShareUtils
import com.obnoria.zyeducation.utils.MyBarUtils
import com.obnoria.zyeducation.utils.TokenUtils
import org.greenrobot.eventbus.EventBus

/**
 * The Messages tab: notice messages (type "notice", NoticeMessageActivity), platform messages
 * (type "sys", PlatformMessageActivity) and consultations (IM, ConsultationActivity), each with
 * its unread count. The total also goes to MainActivity's tab badge as MessageBean(5).
 */
class MessageFragment : BaseFragment(), View.OnClickListener {

    override fun layoutId(): Int = R.layout.fragment_message

    /**
     * The back button is made INVISIBLE rather than GONE, so it still keeps its space in the title
     * bar.
     */
    override fun initView() {
        MyBarUtils.setTitle(requireActivity(), true, requireView().findViewById<TitleView>(R.id.titleView))
        requireView().findViewById<TitleView>(R.id.titleView).btnBack.visibility = View.INVISIBLE
    }

    override fun initData() {
        requireView().findViewById<LinearLayout>(R.id.linNotice).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.linPlatform).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.linConsult).setOnClickListener(this)
        messageNum()
    }

    override fun onClick(v: View?) {
        // Clicks do nothing while TokenUtils reports an empty token.
        if (TokenUtils.isEmptyToken(requireActivity())) return
        when (v?.id) {
            // Request codes 1 and 2 both end in onActivityResult, which only checks resultCode.
            // Consultations use plain startActivity, so coming back from them does not refresh the
            // counts here.
            R.id.linNotice -> startActivityForResult(Intent(requireActivity(), NoticeMessageActivity::class.java), 1)
            R.id.linPlatform -> startActivityForResult(Intent(requireActivity(), PlatformMessageActivity::class.java), 2)
            R.id.linConsult -> startActivity(Intent(requireActivity(), ConsultationActivity::class.java))
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // onHiddenChanged fires when the fragment is shown or hidden instead of recreated. The
        // status bar style and the counts are redone here each time it becomes visible.
        if (!hidden) {
            MyBarUtils.setTitle(requireActivity(), true, requireView().findViewById<TitleView>(R.id.titleView))
            messageNum()
        }
    }

    // Both message screens set RESULT_OK once they have loaded, read or deleted messages.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            messageNum()
        }
    }

    //获取消息数量
    private fun messageNum() {
        val token = ShareUtils.getStr(requireActivity(), Constance.TOKEN.label, Constance.TOKEN.key, "")
        // When logged out, all three badges are hidden, the request is skipped and no total is
        // posted.
        if (TextUtils.isEmpty(token)) {
            showNum(R.id.tvNoticeNum, 0)
            showNum(R.id.tvPlatformNum, 0)
            showNum(R.id.tvConsultNum, 0)
            return
        }
        HttpRequest().send(HttpManager.request().getMessageNum(), object : MyObservableSubscriber<ResultBean<MutableList<MessageDataBean>>>() {
            override fun onSuccess(t: ResultBean<MutableList<MessageDataBean>>) {
                // The reply can arrive after the view is gone. Without the view == null check,
                // requireView in showNum would throw.
                if (!t.isSuccess || view == null) return
                var notice = 0
                var platform = 0
                // Entries of other types, or with num of 0 or less, are ignored. Several entries
                // of one type add up: notice 2 and notice 3 give 5. A null data list leaves both
                // counts at 0.
                t.data?.forEach {
                    if (it.type == "notice" && it.num > 0) notice += it.num
                    if (it.type == "sys" && it.num > 0) platform += it.num
                }
                // The IM unread count comes from the IM SDK, not from the server reply, and is
                // read only when the request succeeds.
                val imNum = NIMClient.getService(MsgService::class.java).totalUnreadCount
                showNum(R.id.tvNoticeNum, notice)
                showNum(R.id.tvPlatformNum, platform)
                showNum(R.id.tvConsultNum, imNum)
                // The total is sent as a string: notice 5, platform 1 and IM 2 post "8".
                EventBus.getDefault().post(MessageBean(5, (notice + platform + imNum).toString()))
            }

            // A failed request leaves the badges as they were.
            override fun onFailed(msg: String?) {
            }
        })
    }

    // A count above 0 shows the badge with the number; 0 hides it.
    private fun showNum(id: Int, num: Int) {
        val tv = requireView().findViewById<TextView>(id)
        if (num > 0) {
            tv.visibility = View.VISIBLE
            tv.text = num.toString()
        } else {
            tv.visibility = View.GONE
        }
    }
}
