/*
 * Lists platform messages in a RecyclerView with pull-to-refresh, load-more paging and per-row
 * deletion. initView builds the adapter over msgList; each row formats its time relative to today
 * and wires a delete button that asks for confirmation first. initData connects the refresh layout
 * to messageList and loads the first page. messageList and messageDel both change msgList inside
 * their success callbacks and then redraw through msgAdapter, so that one list is the only source
 * of rows.
 */
package com.obnoria.zyeducation.activity

import android.app.Activity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ToastUtils
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.obnoria.zyeducation.R
import com.obnoria.zyeducation.adapter.BaseRecyclerAdapter
import com.obnoria.zyeducation.bean.BaseBean
import com.obnoria.zyeducation.bean.MessageDataBean
import com.obnoria.zyeducation.bean.PageBean
import com.obnoria.zyeducation.bean.ResultBean
import com.obnoria.zyeducation.callback.OnCallback
import com.obnoria.zyeducation.custom.CusDialog
import com.obnoria.zyeducation.custom.TitleView
import com.obnoria.zyeducation.http.HttpManager
import com.obnoria.zyeducation.http.HttpRequest
import com.obnoria.zyeducation.http.MyObservableSubscriber
import com.obnoria.zyeducation.utils.DateUtils
import com.obnoria.zyeducation.utils.MyBarUtils

class PlatformMessageActivity : BaseActivity(), View.OnClickListener {

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btnBack -> finish()
        }
    }

    override fun initView() {
        MyBarUtils.setTitle(this, true, findViewById(R.id.titleView))

        findViewById<RecyclerView>(R.id.rvPlatformMsg).layoutManager = LinearLayoutManager(this)
        msgAdapter = BaseRecyclerAdapter(msgList, R.layout.view_platform_msg_list, object : BaseRecyclerAdapter.OnBindViewListener<MessageDataBean> {
            override fun onItemViewBinding(viewHolder: RecyclerView.ViewHolder, position: Int) {

                var contenView = viewHolder.itemView.findViewById<LinearLayout>(R.id.linContent)
                var tvState = viewHolder.itemView.findViewById<TextView>(R.id.tvState)
                var tvTime = viewHolder.itemView.findViewById<TextView>(R.id.tvTime)
                var tvAlert = viewHolder.itemView.findViewById<TextView>(R.id.tvAlert)
                var tvMsg = viewHolder.itemView.findViewById<TextView>(R.id.tvMsg)
                var tvDel = viewHolder.itemView.findViewById<TextView>(R.id.tvDel)

                // createDate is null only when createTime is null, because split always yields at
                // least one element. The first element is the date part that is compared with
                // today's date.
                var createDate = msgList[position].createTime?.split(" ")
                if (createDate != null && createDate.isNotEmpty()) {
                    // Messages from today show "今天" plus a minute-level time, and older ones show
                    // month, day, hour and minute.
                    if (createDate[0] == DateUtils.toYMD(System.currentTimeMillis())) {
                        var mTime = DateUtils.toMinute(DateUtils.toTime(msgList[position].createTime))
                        tvTime.text = String.format("%s %s", "今天", mTime)
                    } else {
                        var mTime = DateUtils.toMDHM(DateUtils.toTime(msgList[position].createTime))
                        tvTime.text = "$mTime"
                    }

                } else {
                    // A row with no createTime shows the current time instead.
                    var mTime = DateUtils.toMDHM(System.currentTimeMillis())
                    tvTime.text = "$mTime"
                }

                tvMsg.text = msgList[position].content

                tvDel.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        CusDialog.showAlert(this@PlatformMessageActivity, "确定要删除该条消息吗？", false, false, object : OnCallback<Int> {
                            override fun callback(t: Int?) {
                                // Only a callback value of 1 goes on to deletion; null or any
                                // other value leaves the row in place.
                                if (t != null && t == 1) {
                                    // position is the index captured when the row was bound. After
                                    // a deletion, notifyDataSetChanged rebinds every row, so each
                                    // listener picks up its new index.
                                    var id = msgList[position].id
                                    messageDel(id, position)
                                }
                            }
                        })
                    }
                })

            }
        })
        findViewById<RecyclerView>(R.id.rvPlatformMsg).adapter = msgAdapter

    }

    /**
     * msgList is shared by the adapter, the paging loader and the delete handler. msgAdapter stays
     * null until initView creates it, which is why the callbacks use safe calls on it.
     */
    var msgList = arrayListOf<MessageDataBean>()
    var msgAdapter: BaseRecyclerAdapter<MessageDataBean>? = null
    override fun layoutId(): Int {
        return R.layout.activity_platform_message
    }

    override fun initData() {
        findViewById<SmartRefreshLayout>(R.id.refresh).setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                messageList(false)
            }

        })
        findViewById<SmartRefreshLayout>(R.id.refresh).setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                messageList(true)
            }

        })

        // The first load runs as a refresh, so it requests page 1.
        messageList(false)

        findViewById<TitleView>(R.id.titleView).btnBack.setOnClickListener(this)
    }

    /**
     * This activity's own page number, starting from PageBean's default. Load-more increments it
     * before the request and takes it back when the request fails, and refresh resets it to 1.
     */
    private var pageNum = PageBean.defPageNum
    private fun messageList(isLoad: Boolean) {
        if (isLoad) {
            pageNum++
        } else {
            pageNum = 1
        }
        HttpRequest<ResultBean<BaseBean<List<MessageDataBean>>>>().send(HttpManager.request().getMessageList("all", pageNum.toString(), PageBean.defPageSize.toString()), object : MyObservableSubscriber<ResultBean<BaseBean<List<MessageDataBean>>>>(this) {
            override fun onSuccess(t: ResultBean<BaseBean<List<MessageDataBean>>>) {
                // This runs before the isSuccess check, so the refresh layout is finished even
                // when the server reports an error; onFailed does the same.
                finishRefresh(findViewById<SmartRefreshLayout>(R.id.refresh))
                if (t.isSuccess) {
                    // A refresh clears the old rows only once a response arrives, so a refresh
                    // that fails in transport leaves the previous list showing.
                    if (!isLoad) {
                        msgList.clear()
                    }
                    t.data?.list?.let { msgList.addAll(it) }
                    msgAdapter?.notifyDataSetChanged()
                    var total = t.data?.total
                    // Load-more is switched off once the list holds as many rows as the server
                    // total. For example, with a total of 25 and pages of 10, the third page
                    // brings the size to 25. A null total leaves load-more on.
                    if (total != null && total == msgList.size) {
                        findViewById<SmartRefreshLayout>(R.id.refresh).setEnableLoadMore(false)
                    } else {
                        findViewById<SmartRefreshLayout>(R.id.refresh).setEnableLoadMore(true)
                    }
                    // The result is set to OK after any successful fetch, whether it was a refresh
                    // or a load-more.
                    setResult(Activity.RESULT_OK)
                } else {
                    ToastUtils.showShort(t.msg)
                    // Taking the page number back means the next load-more asks for the same page
                    // again.
                    if (isLoad) pageNum--
                }
            }

            override fun onFailed(t: String?) {
                ToastUtils.showShort(t)
                finishRefresh(findViewById<SmartRefreshLayout>(R.id.refresh))
                if (isLoad) pageNum--
            }

        })
    }

    //删除消息
    fun messageDel(id: String?, position: Int) {
        // Without an id no request is sent.
        if (id == null) {
            ToastUtils.showShort("数据错误")
            return
        }
        HttpRequest<ResultBean<String>>().send(HttpManager.request().messageDel("1", id), object : MyObservableSubscriber<ResultBean<String>>(this) {
            override fun onSuccess(t: ResultBean<String>) {
                if (t.isSuccess) {
                    ToastUtils.showShort("删除成功")
                    // The row is removed by the index passed in rather than by id, and then the
                    // whole list is redrawn.
                    msgList.removeAt(position)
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
}
