/*
 * Lists stored search history entries of type 2 and starts searches from them or from the search
 * field. Both paths save the term through DBHistoryUtils.put with type 2, then open
 * SearchOrderDataActivity with the term as the "name" extra. historyList is the one list shared
 * with the adapter, so each change to it is followed by notifyDataSetChanged. The list is refilled
 * from the database in onResume, so terms saved before leaving show up on return.
 */
package com.obnoria.zyeducation.activity

import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.view.inputmethod.EditorInfo
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.ToastUtils
import com.obnoria.zyeducation.R
import com.obnoria.zyeducation.adapter.HistorySearchAdapter
import com.obnoria.zyeducation.bean.HistoryBean
import com.obnoria.zyeducation.callback.OnCallback
import com.obnoria.zyeducation.callback.OnItemClickListener
import com.obnoria.zyeducation.custom.CusDialog
import com.obnoria.zyeducation.utils.DBHistoryUtils
import com.obnoria.zyeducation.utils.MyBarUtils
import kotlinx.android.synthetic.main.activity_search_order.*

class SearchOrderActivity : BaseActivity(), View.OnClickListener {

    // Backing list handed to HistorySearchAdapter by reference; it is cleared and refilled in
    // place rather than replaced, so the adapter keeps seeing it.
    private val historyList = ArrayList<HistoryBean>()
    private var historySearchAdapter: HistorySearchAdapter? = null

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btnBack -> finish()
            R.id.imgDelAll -> {
                //删除所有数据
                CusDialog.showAlert(this, "是否清除所有搜索历史记录？", false, false, object :
                    OnCallback<Int> {
                    override fun callback(t: Int?) {
                        if (t == 1) {
                            // Runs only when the dialog's callback passes 1; any other value
                            // leaves the database and the list untouched. Rows are removed from
                            // the database first, so the next onResume does not bring them back.
                            DBHistoryUtils.removeAllOfType(2)
                            historyList.clear()
                            historySearchAdapter?.notifyDataSetChanged()
                        }
                    }
                })
            }
            R.id.tvCancel -> KeyboardUtils.hideSoftInput(this)
        }
    }

    override fun initView() {
        MyBarUtils.setTitle(this, true, titleView)

        rvSearchList.layoutManager = LinearLayoutManager(this)
        historySearchAdapter = HistorySearchAdapter(this, historyList)
        rvSearchList.adapter = historySearchAdapter

        historySearchAdapter?.setOnItemClickListener(object : OnItemClickListener<Int> {
            // data is the clicked row's position in historyList; the term is saved again before
            // the next screen opens.
            override fun onClick(data: Int) {
                val bean = HistoryBean()
                bean.name = historyList[data].name
                bean.type = 2
                DBHistoryUtils.put(bean)
                startActivity(
                    Intent(
                        this@SearchOrderActivity,
                        SearchOrderDataActivity::class.java
                    )
                        .putExtra("name", historyList[data].name)
                )
            }
        })
    }

    override fun initData() {
        // Input that is blank after trimming only shows a toast and opens nothing. Returning true for every action keeps the keyboard from
        // handling it further.
        editSearch.setOnEditorActionListener { v, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                val search = v?.text?.toString()?.trim()
                if (TextUtils.isEmpty(search)) {
                    ToastUtils.showShort("请输入搜索内容")
                    return@setOnEditorActionListener true
                }
                val bean = HistoryBean()
                bean.name = search
                bean.type = 2
                DBHistoryUtils.put(bean)
                startActivity(
                    Intent(this, SearchOrderDataActivity::class.java)
                        .putExtra("name", search)
                )
            }
            true
        }
        titleView.btnBack.setOnClickListener(this)

        imgDelAll.setOnClickListener(this)
        tvCancel.setOnClickListener(this)
    }

    override fun onResume() {
        super.onResume()
        // A null result leaves the current list and adapter as they were, while an empty list
        // clears them.
        val list = DBHistoryUtils.queryAll(2)
        if (list != null) {
            historyList.clear()
            for (bean in list) {
                historyList.add(bean)
            }
            historySearchAdapter?.notifyDataSetChanged()
        }
    }

    override fun layoutId(): Int {
        return R.layout.activity_search_order
    }
}
