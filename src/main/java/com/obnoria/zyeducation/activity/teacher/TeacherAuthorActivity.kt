/*
 * Lists the user's qualification certification records in a paged list with pull-to-refresh and
 * load-more. It opens ContinueAddAuthorActivity either empty, from the add button, or with a
 * tapped record passed as the "data" extra. getAuthList is the single loading path: pageNum
 * chooses the page, the isLoad flag decides whether results replace or extend authorList, and the
 * response total toggles load-more. Both launches use request code 1, and an OK result from either
 * resets to page 1 and reloads.
 */
package com.obnoria.zyeducation.activity.teacher

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ToastUtils
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.obnoria.zyeducation.R
import com.obnoria.zyeducation.activity.BaseActivity
import com.obnoria.zyeducation.adapter.BaseRecyclerAdapter
import com.obnoria.zyeducation.bean.BaseBean
import com.obnoria.zyeducation.bean.PageBean
import com.obnoria.zyeducation.bean.ResultBean
import com.obnoria.zyeducation.bean.TeacherBean
import com.obnoria.zyeducation.http.HttpManager
import com.obnoria.zyeducation.http.HttpRequest
import com.obnoria.zyeducation.http.MyObservableSubscriber
import com.obnoria.zyeducation.utils.MyBarUtils

import kotlinx.android.synthetic.main.activity_teacher_author.*

/**
 * 资质认证记录页面
 */
class TeacherAuthorActivity : BaseActivity(), View.OnClickListener {
    private var authorAdapter: BaseRecyclerAdapter<TeacherBean>? = null
    var authorList = arrayListOf<TeacherBean>()
    // 1-based page requested next. Refresh resets it to 1, load-more bumps it before the request,
    // and a failed or rejected request rolls it back.
    private var pageNum = 1

    override fun layoutId(): Int {
        return R.layout.activity_teacher_author
    }

    override fun initView() {
        MyBarUtils.setTitleRL(this, true, titleView)

        rvAuthor.layoutManager = LinearLayoutManager(this)
        authorAdapter = BaseRecyclerAdapter(authorList, R.layout.view_teacher_author_list,
            object : BaseRecyclerAdapter.OnBindViewListener<TeacherBean> {
                override fun onItemViewBinding(viewHolder: RecyclerView.ViewHolder, position: Int) {
                    val tvState = viewHolder.itemView.findViewById<TextView>(R.id.tvState)
                    val tvQuaName = viewHolder.itemView.findViewById<TextView>(R.id.tvQuaName)
                    val tvTime = viewHolder.itemView.findViewById<TextView>(R.id.tvTime)
                    val linContent = viewHolder.itemView.findViewById<LinearLayout>(R.id.linContent)

                    // Rows read authorList directly by adapter position, so the list must match
                    // what the adapter was last notified about.
                    tvQuaName.text = authorList[position].qualificationsName
                    tvTime.text =
                        String.format(
                            "申请时间: %s",
                            authorList[position].createTime
                        )

                    // state is a string code. "0" shows under review on yellow, "1" shows approved
                    // on red, and "2" shows rejected in grey text. Any other value, including
                    // null, shows an empty label on white.
                    when (authorList[position].state) {
                        "0" -> {
                            tvState.setTextColor(Color.parseColor("#FFFFFF"))
                            tvState.text = "审核中"
                            tvState.setBackgroundResource(R.drawable.bg_arc_8_yellow)
                        }
                        "1" -> {
                            tvState.setTextColor(Color.parseColor("#FFFFFF"))
                            tvState.text = "审核成功"
                            tvState.setBackgroundResource(R.drawable.bg_arc_9_red)
                        }
                        "2" -> {
                            tvState.setTextColor(Color.parseColor("#999999"))
                            tvState.text = "审核失败"
                            tvState.setBackgroundResource(R.drawable.bg_arc_9_eee)
                        }
                        else -> {
                            tvState.setTextColor(Color.parseColor("#FFFFFF"))
                            tvState.text = ""
                            tvState.setBackgroundResource(R.drawable.bg_arc_white_10)
                        }
                    }

                    linContent.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            val bundle = Bundle()
                            // Sends the record at this row's bound position as the "data" extra,
                            // and request code 1 makes an OK result reload the list in
                            // onActivityResult.
                            bundle.putSerializable("data", authorList[position])

                            startActivityForResult(
                                Intent(this@TeacherAuthorActivity, ContinueAddAuthorActivity::class.java)
                                    .putExtras(bundle),
                                1
                            )
                        }
                    })
                }
            })
        rvAuthor.adapter = authorAdapter
    }

    override fun initData() {

        // Loads page 1 once on entry, replacing whatever authorList holds.
        getAuthList(false)

        smartRefresh.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(it: RefreshLayout) {
                pageNum = 1
                getAuthList(false)
            }
        })
        smartRefresh.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(it: RefreshLayout) {
                // Incremented before the call, and getAuthList undoes it on failure so a retry
                // asks for the same page.
                pageNum += 1
                getAuthList(true)
            }
        })

        titleView.btnBack.setOnClickListener(this)
        tvAddAuthor.setOnClickListener(this)
        tvTeacherInfo.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btnBack -> {
                finish()
            }
            R.id.tvAddAuthor -> {
                startActivityForResult(
                    Intent(this@TeacherAuthorActivity, ContinueAddAuthorActivity::class.java),
                    1
                )
            }
            R.id.tvTeacherInfo -> {
                startActivity(Intent(this, TeacherAuthorInfoActivity::class.java))
            }
        }
    }


    private fun getAuthList(isLoad: Boolean) {
        // The result wraps a BaseBean whose list holds this page's records and whose total is
        // compared with the accumulated list size.
        HttpRequest<ResultBean<BaseBean<List<TeacherBean>>>>()
            .send(
                HttpManager.request().getAuthList(pageNum.toString(), PageBean.defPageSize.toString()),
                object : MyObservableSubscriber<ResultBean<BaseBean<List<TeacherBean>>>>() {
                    override fun onSuccess(t: ResultBean<BaseBean<List<TeacherBean>>>) {
                        if (t.isSuccess) {
                            // A refresh or a first load replaces the list, while load-more appends
                            // to it.
                            if (!isLoad) {
                                authorList.clear()
                            }

                            // A null data or list adds nothing, but the adapter is still notified
                            // and the total is still rechecked.
                            t.data?.list?.let { authorList.addAll(it) }

                            authorAdapter?.notifyDataSetChanged()
                            // Load-more turns off once every record is held. For example, a total
                            // of 25 with pages of 10 stops after the third page returns 5. A null
                            // total never equals the size, so load-more stays enabled.
                            if (authorList.size == t.data?.total) {
                                smartRefresh.setEnableLoadMore(false)
                            } else {
                                smartRefresh.setEnableLoadMore(true)
                            }

                        } else {
                            // A server-side rejection rolls back the page bump the same way a
                            // network failure does. On page 1 nothing changes.
                            if (pageNum > 1) {
                                pageNum--
                            }
                            ToastUtils.showShort(t.msg)
                        }
                        // Ends both spinners, whichever gesture started the request.
                        finishRefresh()
                    }

                    override fun onFailed(t: String?) {
                        finishRefresh()
                        if (pageNum > 1) {
                            pageNum--
                        }
                        ToastUtils.showShort(t)
                    }
                }
            )
    }

    // Finishes both refresh and load-more because callers do not track which of the two is in
    // progress.
    fun finishRefresh() {
        smartRefresh.finishRefresh()
        smartRefresh.finishLoadMore()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK returns from the two ContinueAddAuthorActivity launches trigger a full
        // reload from page 1. Cancelled returns keep the current list and page.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            pageNum = 1
            getAuthList(false)
        }
    }
}
