/*
 * Shows the user's notification messages in a paged pull-to-refresh list and lets them delete
 * messages, mark them read, and answer invitation-type messages. initView builds a RecyclerView
 * adapter over msgList, and initData wires the refresh and load-more listeners and then loads the
 * first page. msgList is the state everything shares: the adapter reads rows from it by position,
 * and each network callback changes it and then calls notifyDataSetChanged. Row taps and delete
 * buttons open confirmation dialogs, and confirming sends a request carrying the message id and
 * the row position, which is used to update the list on success.
 */
package com.obnoria.zyeducation.activity

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ToastUtils
import com.obnoria.zyeducation.R
import com.obnoria.zyeducation.adapter.BaseRecyclerAdapter
import com.obnoria.zyeducation.bean.BaseBean
import com.obnoria.zyeducation.bean.MessageDataBean
import com.obnoria.zyeducation.bean.PageBean
import com.obnoria.zyeducation.bean.ResultBean
import com.obnoria.zyeducation.callback.OnCallback
import com.obnoria.zyeducation.custom.CusDialog
import com.obnoria.zyeducation.http.HttpManager
import com.obnoria.zyeducation.http.HttpRequest
import com.obnoria.zyeducation.http.MyObservableSubscriber
import com.obnoria.zyeducation.utils.DateUtils
import com.obnoria.zyeducation.utils.ImageLoader
import com.obnoria.zyeducation.utils.MyBarUtils
import kotlinx.android.synthetic.main.activity_notice_message.*

class NoticeMessageActivity : BaseActivity(), View.OnClickListener {
    // Backing list read by the adapter and changed by every request callback. Each change is
    // followed by notifyDataSetChanged, so rows are rebound and their captured positions match the
    // list again.
    var msgList = arrayListOf<MessageDataBean>()
    // Created in initView. Callbacks reach it through ?., so a response arriving before the
    // adapter exists only changes msgList.
    var msgAdapter: BaseRecyclerAdapter<MessageDataBean>? = null
    override fun layoutId(): Int {
        return R.layout.activity_notice_message
    }

    override fun initView() {
        MyBarUtils.setTitle(this, true, titleView)
        rvNoticeMsg.layoutManager = LinearLayoutManager(this)
        // Rows are bound through this listener, which reads msgList[pos] directly instead of
        // receiving the item, so the list and the adapter must always hold the same data.
        msgAdapter = BaseRecyclerAdapter<MessageDataBean>(
            msgList,
            R.layout.view_notice_msg_list,
            object : BaseRecyclerAdapter.OnBindViewListener<MessageDataBean> {
                override fun onItemViewBinding(
                    holder: RecyclerView.ViewHolder,
                    pos: Int
                ) {
                    val linContent =
                        holder.itemView.findViewById<LinearLayout>(R.id.linContent)
                    val imgNotice = holder.itemView.findViewById<ImageView>(R.id.imgNotice)
                    val tvType = holder.itemView.findViewById<TextView>(R.id.tvType)
                    val tvTime = holder.itemView.findViewById<TextView>(R.id.tvTime)
                    val tvContent = holder.itemView.findViewById<TextView>(R.id.tvContent)
                    val tvDel = holder.itemView.findViewById<TextView>(R.id.tvDel)
                    val vAlert = holder.itemView.findViewById<View>(R.id.vAlert)
                    // createTime is split on a space, and the first piece is treated as the date
                    // part. A null createTime skips to the fallback branch below.
                    val timelst = msgList[pos].createTime?.split(" ")
                    if (timelst != null && timelst.isNotEmpty()) {
                        // If the date part equals today's date as produced by DateUtils.toYMD, the
                        // row shows the today prefix plus a minute-level time. For example, a
                        // message from this morning shows the prefix and its clock time, while
                        // yesterday's message shows month, day, hour and minute through toMDHM.
                        if (timelst[0] == DateUtils.toYMD(
                                System.currentTimeMillis()
                            )
                        ) {
                            val timestr =
                                DateUtils.toMinute(
                                    DateUtils.toTime(
                                        msgList[pos].createTime
                                    )
                                )
                            tvTime.text = String.format("今天 %s", timestr)
                        } else {
                            val timestr =
                                DateUtils.toMDHM(DateUtils.toTime(msgList[pos].createTime))
                            tvTime.text = timestr
                        }
                    } else {
                        // A message without createTime shows the current moment, formatted like an
                        // older message.
                        val timestr =
                            DateUtils.toMDHM(System.currentTimeMillis())
                        tvTime.text = timestr
                    }
                    tvContent.text = msgList[pos].content
                    // An unread dot appears only for state 0. A null or any other state hides it,
                    // and a successful messageRead sets state to 1 so the dot disappears on the
                    // next rebind.
                    if (msgList[pos].state != null && msgList[pos].state == 0) {
                        vAlert.visibility = View.VISIBLE
                    } else {
                        vAlert.visibility = View.GONE
                    }
                    // Picks the label and icon from sysType. A null or unlisted type falls to the
                    // generic reminder label with the course icon. Several types share the same
                    // invitation icon.
                    when (msgList[pos].sysType) {
                        "mechanism" -> {
                            tvType.text = "机构消息"
                            ImageLoader.showImage(
                                this@NoticeMessageActivity,
                                R.mipmap.icon_jgxx,
                                imgNotice
                            )
                        }
                        "orders" -> {
                            tvType.text = "订单消息"
                            ImageLoader.showImage(
                                this@NoticeMessageActivity,
                                R.mipmap.icon_ddxx,
                                imgNotice
                            )
                        }
                        "withdrawal" -> {
                            tvType.text = "提现消息"
                            ImageLoader.showImage(
                                this@NoticeMessageActivity,
                                R.mipmap.icon_yqxx,
                                imgNotice
                            )
                        }
                        "invitation" -> {
                            tvType.text = "邀请消息"
                            ImageLoader.showImage(
                                this@NoticeMessageActivity,
                                R.mipmap.icon_yqxx,
                                imgNotice
                            )
                        }
                        "course" -> {
                            tvType.text = "课程提醒"
                            ImageLoader.showImage(
                                this@NoticeMessageActivity,
                                R.mipmap.icon_ktx,
                                imgNotice
                            )
                        }
                        "deleteInvite" -> {
                            tvType.text = "删除邀请"
                            ImageLoader.showImage(
                                this@NoticeMessageActivity,
                                R.mipmap.icon_yqxx,
                                imgNotice
                            )
                        }
                        else -> {
                            tvType.text = "提醒"
                            ImageLoader.showImage(
                                this@NoticeMessageActivity,
                                R.mipmap.icon_ktx,
                                imgNotice
                            )
                        }
                    }
                    // Listeners are reset on every bind, so pos is the position at bind time. This
                    // stays correct because every removal triggers a full rebind.
                    tvDel.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            CusDialog.showAlert(
                                this@NoticeMessageActivity,
                                "确定要删除该条消息吗？",
                                false,
                                false,
                                object : OnCallback<Int> {
                                    override fun callback(t: Int?) {
                                        if (t != null) {
                                            // Only a callback value of 1 counts as confirmation. A
                                            // null or any other value closes the dialog without a
                                            // request.
                                            if (t == 1) {
                                                messageDel(msgList[pos].id, pos)
                                            }
                                        }
                                    }
                                })
                        }

                    })
                    // Tapping the content area of an invitation or delete-invite message first
                    // shows an accept dialog. Every other type goes straight to marking the
                    // message read.
                    linContent.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            when (msgList[pos].sysType) {
                                "invitation" -> {
                                    CusDialog.showAlert(
                                        this@NoticeMessageActivity,
                                        "同意入驻该机构后所有的课程都将由该机构为您发布安排，并且该机构可以对您抽取一定佣金，如有事宜可以和该机构提前沟通。是否接受？",
                                        false,
                                        false,
                                        object : OnCallback<Int> {
                                            override fun callback(t: Int?) {
                                                if (t != null) {
                                                    if (t == 1) {
                                                        receiveInvitation(msgList[pos].id, pos)
                                                    }
                                                }

                                            }
                                        })
                                }
                                "deleteInvite" -> {
                                    CusDialog.showAlert(
                                        this@NoticeMessageActivity,
                                        "是否接受？",
                                        false,
                                        false,
                                        object : OnCallback<Int> {
                                            override fun callback(t: Int?) {
                                                if (t != null) {
                                                    if (t == 1) {
                                                        receiveDel(msgList[pos].id, pos)
                                                    }
                                                }

                                            }
                                        })
                                }
                            }
                            // Runs right after the dialog is shown, without waiting for the
                            // answer. Any tapped row is therefore marked read, including
                            // invitations that are later declined or left unanswered.
                            messageRead(msgList[pos].id, pos)
                        }

                    })
                }

            })
        rvNoticeMsg.adapter = msgAdapter
    }

    override fun initData() {
        // Pull-to-refresh reloads from page 1 and replaces the list. Load-more fetches the next
        // page and appends it.
        refresh.setOnRefreshListener {
            messageList(false)
        }
        refresh.setOnLoadMoreListener {
            messageList(true)
        }
        messageList(false)
        // The back button shares the activity's onClick, which finishes the screen.
        titleView.btnBack.setOnClickListener(this)
    }

    // This screen's own page counter, starting from PageBean's default. Load-more increments it
    // before the request and takes it back when the request fails, and a refresh resets it to 1,
    // so page 1 is always what a refresh fetches.
    private var pageNum = PageBean.defPageNum
    // Fetches one page of messages of size PageBean.defPageSize. The page number it sends is set
    // by isLoad before the request goes out.
    private fun messageList(isLoad: Boolean) {
        if (isLoad) {
            pageNum++
        } else {
            pageNum = 1
        }
        HttpRequest<Any>().send(
            HttpManager.request().getMessageList(
                "one",
                pageNum.toString(),
                PageBean.defPageSize.toString()
            ),
            object :
                MyObservableSubscriber<ResultBean<BaseBean<List<MessageDataBean>>>>(this@NoticeMessageActivity) {
                override fun onSuccess(t: ResultBean<BaseBean<List<MessageDataBean>>>) {
                    // Called before the success check, so the refresh or load-more state is ended
                    // even when the server reports an error.
                    finishRefresh(refresh)
                    if (t.isSuccess) {
                        // Only a refresh clears the old rows, so a failed refresh keeps the
                        // previous list on screen.
                        if (!isLoad) {
                            msgList.clear()
                        }
                        t.data?.list?.let { msgList.addAll(it) }
                        msgAdapter?.notifyDataSetChanged()
                        // Stop offering "load more" once every message is in the list
                        val total = t?.data?.total
                        // For example, with a total of 25, after two pages of 10 the list holds 20
                        // and load-more stays on. Once a third page brings it to 25, load-more is
                        // turned off. A missing total always leaves it on.
                        if (total == null || total != msgList.size) {
                            refresh.setEnableLoadMore(true)
                        } else {
                            refresh.setEnableLoadMore(false)
                        }
                    } else {
                        ToastUtils.showShort(t.msg)
                        // A rejected load-more rolls the page back, so the next attempt asks for
                        // the same page again.
                        if (isLoad) pageNum--
                    }
                }

                override fun onFailed(t: String?) {
                    ToastUtils.showShort(t)
                    finishRefresh(refresh)
                    if (isLoad) pageNum--
                }
            })
    }

    // Deletes one message on the server and, on success, drops it from the list by position. A
    // null id shows an error toast and sends nothing.
    fun messageDel(id: String?, pos: Int) {
        if (id == null) {
            ToastUtils.showShort("数据错误")
            return
        }
        HttpRequest<Any>().send(
            HttpManager.request().messageDel("1", id),
            object : MyObservableSubscriber<ResultBean<String>>(this@NoticeMessageActivity) {
                override fun onSuccess(t: ResultBean<String>) {
                    if (t.isSuccess) {
                        ToastUtils.showShort("删除成功")
                        // Removes by the position captured at bind time rather than by id, so the
                        // list must not have changed between binding and this response.
                        msgList.removeAt(pos)
                        msgAdapter?.notifyDataSetChanged()
                        // Marks the screen's result as OK, so whichever screen started it can see
                        // that messages changed.
                        setResult(Activity.RESULT_OK)
                    } else {
                        ToastUtils.showShort(t.msg)
                    }
                }

                override fun onFailed(t: String?) {
                    ToastUtils.showShort(t)
                }

            })
    }

    // Marks a message read on the server. On success it updates the local state instead of
    // reloading, so the unread dot goes away without a new page request.
    fun messageRead(id: String?, pos: Int) {
        if (id == null) {
            ToastUtils.showShort("数据错误")
            return
        }
        HttpRequest<Any>().send(HttpManager.request().messageRead(id),
            object : MyObservableSubscriber<ResultBean<String>>() {
                override fun onSuccess(t: ResultBean<String>) {
                    if (t.isSuccess) {
                        // Setting state to 1 moves the row out of the state-0 case checked when
                        // rows are bound.
                        msgList[pos].state = 1
                        msgAdapter?.notifyDataSetChanged()
                        setResult(Activity.RESULT_OK)
                    } else {
                        ToastUtils.showShort(t.msg)
                    }
                }

                override fun onFailed(t: String?) {
                    ToastUtils.showShort(t)
                }
            })
    }

    // Accepts an invitation message by id. On success the message is removed from the list by
    // position; on failure the server message or error text is shown.
    fun receiveInvitation(id: String?, pos: Int) {
        if (id == null) {
            ToastUtils.showShort("数据错误")
            return
        }
        HttpRequest<Any>().send(HttpManager.request().receiveInvitation(id),
            object : MyObservableSubscriber<ResultBean<String>>() {
                override fun onSuccess(t: ResultBean<String>) {
                    if (t.isSuccess) {
                        msgList.removeAt(pos)
                        msgAdapter?.notifyDataSetChanged()
                    } else {
                        ToastUtils.showShort(t.msg)
                    }
                }

                override fun onFailed(t: String?) {
                    ToastUtils.showShort(t)
                }
            })
    }

    // Accepts a delete-invite message by id and, like receiveInvitation, removes the row by
    // position only when the server reports success.
    fun receiveDel(id: String?, pos: Int) {
        if (id == null) {
            ToastUtils.showShort("数据错误")
            return
        }
        HttpRequest<Any>().send(HttpManager.request().receiveDEL(id),
            object : MyObservableSubscriber<ResultBean<String>>() {
                override fun onSuccess(t: ResultBean<String>) {
                    if (t.isSuccess) {
                        msgList.removeAt(pos)
                        msgAdapter?.notifyDataSetChanged()
                    } else {
                        ToastUtils.showShort(t.msg)
                    }
                }

                override fun onFailed(t: String?) {
                    ToastUtils.showShort(t)
                }
            })
    }

    // Only the back button is registered with this listener, so any other view id does nothing.
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btnBack -> {
                finish()
            }
        }
    }
}
