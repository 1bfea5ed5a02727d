/*
 * Lets the user pick one teacher from a paged server list and hands the choice back to the calling
 * screen. Each request fills a shared query map, then either replaces the list (refresh) or
 * appends to it (load more), after which the adapter redraws every row. Tapping a row stores its
 * position in selectIndex. The title bar's right text button returns that teacher under the
 * "teacher" extra with RESULT_OK and finishes.
 */
package com.obnoria.zyeducation.activity.organ

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ToastUtils
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.obnoria.zyeducation.BaseApp
import com.obnoria.zyeducation.R
import com.obnoria.zyeducation.activity.BaseActivity
import com.obnoria.zyeducation.adapter.BaseRecyclerAdapter
import com.obnoria.zyeducation.bean.BaseBean
import com.obnoria.zyeducation.bean.PageBean
import com.obnoria.zyeducation.bean.ResultBean
import com.obnoria.zyeducation.bean.TeacherBean
import com.obnoria.zyeducation.custom.TitleView
import com.obnoria.zyeducation.http.HttpManager
import com.obnoria.zyeducation.http.HttpRequest
import com.obnoria.zyeducation.http.MyObservableSubscriber
import com.obnoria.zyeducation.utils.MyBarUtils

class TeacherListActivity : BaseActivity(), View.OnClickListener {
    /**
     * Built in initView from teacherList; every successful response changes the list and then
     * calls notifyDataSetChanged on this adapter.
     */
    var teacherAdapter: BaseRecyclerAdapter<TeacherBean>? = null
    var teacherList = ArrayList<TeacherBean>()
    /**
     * Position of the checked row, with -1 meaning none; a refresh that replaces the list does not
     * reset it, so it then refers to whichever teacher now sits at that position.
     */
    var selectIndex = -1

    /**
     * Reused by every request: each call overwrites the same four keys before sending, so values
     * from an earlier page do not linger.
     */
    private val paramMap: HashMap<String, String> = hashMapOf()

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btnBack -> {
                finish()
            }
            R.id.btnRightText -> {
                // Confirming does nothing unless the stored position lies within the current list,
                // as with -1 before any row is tapped.
                if (teacherList.isEmpty() || selectIndex !in teacherList.indices) {
                    return
                }
                val bundle = Bundle()
                bundle.putSerializable("teacher", teacherList[selectIndex])
                setResult(Activity.RESULT_OK, Intent().putExtras(bundle))
                finish()
            }
        }
    }

    override fun initView() {
        MyBarUtils.setTitle(this, true, findViewById(R.id.titleView))
        findViewById<RecyclerView>(R.id.rvTeachers).layoutManager = LinearLayoutManager(this)
        teacherAdapter = BaseRecyclerAdapter(teacherList, R.layout.view_single_name_check_list,
                object : BaseRecyclerAdapter.OnBindViewListener<TeacherBean> {
                    override fun onItemViewBinding(viewHolder: RecyclerView.ViewHolder, position: Int) {
                        val ll = viewHolder.itemView.findViewById<LinearLayout>(R.id.ll)
                        val tvName = viewHolder.itemView.findViewById<TextView>(R.id.tvName)
                        val cbSelect = viewHolder.itemView.findViewById<CheckBox>(R.id.cbSelect)
                        tvName.text = teacherList[position].nickname
                        // Only the row whose position equals selectIndex is checked, so at most
                        // one checkbox is on.
                        cbSelect.isChecked = selectIndex == position

                        ll.setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View?) {
                                // Redrawing all rows is what clears the previously checked box,
                                // because each row's checked state is recomputed from selectIndex
                                // during binding.
                                selectIndex = position
                                teacherAdapter?.notifyDataSetChanged()
                            }
                        })
                    }
                })
        findViewById<RecyclerView>(R.id.rvTeachers).adapter = teacherAdapter

    }

    override fun initData() {
        // Pull to refresh reloads from page 1 and pulling up requests the next page; both go
        // through teacherDataList.
        findViewById<SmartRefreshLayout>(R.id.refresh).setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(it: RefreshLayout) {
                teacherDataList(false)
            }
        })
        findViewById<SmartRefreshLayout>(R.id.refresh).setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(it: RefreshLayout) {
                teacherDataList(true)
            }
        })
        teacherDataList(false)
        findViewById<TitleView>(R.id.titleView).btnBack.setOnClickListener(this)
        findViewById<TitleView>(R.id.titleView).btnRightText.setOnClickListener(this);
    }

    /**
     * The starting value is never sent, because the first call from initData sets the counter to 1
     * before building the request.
     */
    private var pageNum = PageBean.defPageNum
    private fun teacherDataList(isLoad: Boolean) {
        // The page counter is this screen's own. A refresh resets it to 1, and each load-more
        // advances it (a failed one takes it back), so two load-mores after a refresh request page 3.
        if (isLoad) pageNum++ else pageNum = 1
        // Falls back to an empty area name when BaseApp.cityBean is null.
        paramMap["areaName"] = BaseApp.cityBean?.areaName ?: ""
        paramMap["type"] = "already"
        paramMap["pageNum"] = pageNum.toString()
        paramMap["pageSize"] = PageBean.defPageSize.toString()
        HttpRequest<ResultBean<BaseBean<List<TeacherBean>>>>().send(HttpManager.request().getOrganManTeacherList(paramMap), object : MyObservableSubscriber<ResultBean<BaseBean<List<TeacherBean>>>>(this) {
            override fun onSuccess(t: ResultBean<BaseBean<List<TeacherBean>>>) {
                // The refresh or load-more indicator is stopped first, whether the result is
                // accepted or rejected.
                finishRefresh(findViewById<SmartRefreshLayout>(R.id.refresh))
                if (t.isSuccess) {
                    // Only a refresh discards the old rows; a load-more appends the new page after
                    // them.
                    if (!isLoad) {
                        teacherList.clear()
                    }
                    t.data?.list?.run {
                        teacherList.addAll(this)
                    }
                    teacherAdapter?.notifyDataSetChanged()
                    // Load-more stays enabled only while the server's total exceeds the rows held,
                    // e.g. a total of 25 with 20 rows keeps it on, and with 25 rows turns it off.
                    if (t.data?.total!! <= teacherList.size) {
                        findViewById<SmartRefreshLayout>(R.id.refresh).setEnableLoadMore(false)
                    } else {
                        findViewById<SmartRefreshLayout>(R.id.refresh).setEnableLoadMore(true)
                    }
                } else {
                    ToastUtils.showShort(t.msg)
                    if (isLoad) pageNum--
                }
            }

            override fun onFailed(t: String) {
                ToastUtils.showShort(t)
                if (isLoad) pageNum--
                finishRefresh(findViewById<SmartRefreshLayout>(R.id.refresh))
            }
        })
    }

    override fun layoutId() = R.layout.activity_teacher_list
}
