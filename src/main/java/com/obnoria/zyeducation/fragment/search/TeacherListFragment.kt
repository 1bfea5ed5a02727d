/*
 * Shows paged teacher search results in a pull-to-refresh list, and a tap opens the teacher's
 * detail screen. initData reads the query from SearchDataActivity, binds refresh and load-more to
 * loadData, and starts the first load, while reload reruns the search with new text. loadData sets
 * pageNum and isLoad before teacherDataList sends the request. The success callback then replaces
 * or extends teacherList, which GoldTeacherListAdapter draws from, and load-more is switched off
 * once the reported total matches the list size.
 */
package com.obnoria.zyeducation.fragment.search

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils

import androidx.recyclerview.widget.LinearLayoutManager

import com.blankj.utilcode.util.ToastUtils
import com.obnoria.zyeducation.BaseApp
import com.obnoria.zyeducation.R
import com.obnoria.zyeducation.activity.SearchDataActivity
import com.obnoria.zyeducation.activity.teacher.TeacherDetailActivity
import com.obnoria.zyeducation.adapter.home.GoldTeacherListAdapter
import com.obnoria.zyeducation.bean.BaseBean
import com.obnoria.zyeducation.bean.PageBean
import com.obnoria.zyeducation.bean.ResultBean
import com.obnoria.zyeducation.bean.TeacherBean
import com.obnoria.zyeducation.callback.OnItemClickListener
import com.obnoria.zyeducation.fragment.BaseFragment
import com.obnoria.zyeducation.http.HttpManager
import com.obnoria.zyeducation.http.HttpRequest
import com.obnoria.zyeducation.http.MyObservableSubscriber

import kotlinx.android.synthetic.main.fragment_teacher_list.*

/**
 * 教师列表
 */
class TeacherListFragment : BaseFragment() {
    private val ARG_PARAM1 = "param1"
    private var param1: Int = 0
    private var searchContent: String = ""
    private val paramMap = hashMapOf<String, String>()
    private var goldTeacherListAdapter: GoldTeacherListAdapter? = null
    private val teacherList = arrayListOf<TeacherBean>()
    // Marks whether the current request is a load-more. The callbacks use it to decide whether to
    // append and whether to roll back pageNum.
    private var isLoad: Boolean = false
    override fun layoutId(): Int {
        return R.layout.fragment_teacher_list
    }

    override fun initView() {
        rvTeacherList.layoutManager = LinearLayoutManager(activity)
        goldTeacherListAdapter = GoldTeacherListAdapter(
            activity!!,
            teacherList,
            object : OnItemClickListener<Int> {
                // data is used as an index into teacherList to find the id of the tapped teacher.
                override fun onClick(data: Int) {
                    startActivity(
                        Intent(activity, TeacherDetailActivity::class.java)
                            .putExtra(
                                "id",
                                teacherList[data].getId()
                            )
                    )
                }
            })
        rvTeacherList.adapter = goldTeacherListAdapter
    }

    override fun initData() {
        // Throws if the fragment is hosted by anything other than SearchDataActivity.
        searchContent = (activity as SearchDataActivity).searchName
        refresh.setOnRefreshListener { loadData(false) }
        refresh.setOnLoadMoreListener { loadData(true) }
        loadData(false)
    }

    private var pageNum = PageBean.defPageNum
    private fun loadData(isloader: Boolean) {
        // Refresh resets this list's page counter to 1, and load-more adds one before
        // teacherDataList reads it (a failed request takes it back).
        if (isloader) pageNum += 1 else pageNum = 1
        this.isLoad = isloader
        teacherDataList()
    }

    /**
     * 重新搜索
     */
    fun reload(content: String) {
        this.searchContent = content
        loadData(false)
    }

    private fun teacherDataList() {
        // The request sends an empty areaName when no city is set.
        val areaName = BaseApp.cityBean?.getAreaName() ?: ""
        paramMap["areaName"] = areaName
        paramMap["name"] = searchContent
        // paramMap is shared between calls, and every key is rewritten each time.
        paramMap["pageNum"] = pageNum.toString()
        paramMap["pageSize"] = PageBean.defPageSize.toString()
        HttpRequest().send(HttpManager.request().getTeacherList(paramMap),
            object :
                MyObservableSubscriber<ResultBean<BaseBean<List<TeacherBean>>>>(activity) {
                override fun onSuccess(t: ResultBean<BaseBean<List<TeacherBean>>>) {
                    // The indicator stops before the success check, so it stops on either outcome.
                    finishRefresh(refresh)
                    if (t.isSuccess()) {
                        if (!isLoad) teacherList.clear()
                        // A null data or list adds nothing, but a cleared list is still shown.
                        t.getData()?.getList()?.run {
                            teacherList.addAll(this)
                        }
                        goldTeacherListAdapter?.notifyDataSetChanged()
                        // Example: with a total of 30 and 20 teachers held, load-more stays on.
                        // When the list reaches 30, load-more turns off. A null total leaves it
                        // on.
                        if (t.getData()?.getTotal() == null || t.getData()?.getTotal() != teacherList.size) {
                            refresh.setEnableLoadMore(true)
                        } else {
                            refresh.setEnableLoadMore(false)
                        }
                    } else {
                        ToastUtils.showShort(t.getMsg())
                        // A server-reported error on load-more rolls the page back, so the same
                        // page is retried next time.
                        if (isLoad) pageNum--
                    }
                }

                override fun onFailed(t: String?) {
                    // A network failure also undoes the page step. A null or empty message
                    // produces no toast.
                    if (isLoad) pageNum--
                    t?.run {
                        if (!TextUtils.isEmpty(this))
                            ToastUtils.showShort(this)
                    }
                    finishRefresh(refresh)
                }
            })

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // param1 is stored here, and nothing else in this class reads it.
            param1 = it.getInt(ARG_PARAM1)
        }
    }

    companion object {
        /**
         * newInstance stores param1 in the arguments bundle, and onCreate reads it back under the
         * same key.
         */
        @JvmStatic
        fun newInstance(param1: Int) =
            TeacherListFragment().apply {
                arguments = Bundle().apply {
                    putInt(ARG_PARAM1, param1)
                }
            }
    }
}
