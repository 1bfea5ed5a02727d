/*
 * Runs a search screen where a search can start from typed text, a tapped hot-keyword tag or a
 * tapped history row. Each of these saves a type-1 HistoryBean through DBHistoryUtils and then
 * opens SearchDataActivity with the term in the "name" extra. The history rows are rebuilt from
 * the database in onResume, so terms saved here appear when the user returns. Hot keywords are
 * fetched from the server once in initData and added as tags.
 */
package com.obnoria.zyeducation.activity

import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import co.lujun.androidtagview.TagView

import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.ToastUtils
import com.obnoria.zyeducation.R
import com.obnoria.zyeducation.adapter.HistorySearchAdapter
import com.obnoria.zyeducation.bean.BaseBean
import com.obnoria.zyeducation.bean.HistoryBean
import com.obnoria.zyeducation.bean.HotKeyBean
import com.obnoria.zyeducation.bean.ResultBean
import com.obnoria.zyeducation.callback.OnCallback
import com.obnoria.zyeducation.callback.OnItemClickListener
import com.obnoria.zyeducation.custom.CusDialog
import com.obnoria.zyeducation.http.HttpManager
import com.obnoria.zyeducation.http.HttpRequest
import com.obnoria.zyeducation.http.MyObservableSubscriber
import com.obnoria.zyeducation.utils.DBHistoryUtils
import com.obnoria.zyeducation.utils.MyBarUtils
import kotlinx.android.synthetic.main.activity_search.*

class SearchActivity : BaseActivity(), View.OnClickListener {

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btnBack -> {
                finish()
            }
            R.id.tvCancel -> {
                KeyboardUtils.hideSoftInput(this)
            }
            R.id.imgDelAll -> {
                // The alert's callback clears history only when it reports 1; any other value
                // leaves the database and the list untouched.
                CusDialog.showAlert(this, "是否清除所有搜索历史记录？", false, false, object : OnCallback<Int> {
                    override fun callback(value: Int?) {
                        if (value == 1) {
                            // The database, backing list and adapter are cleared together, so the
                            // screen matches what is stored without waiting for the next onResume.
                            DBHistoryUtils.removeAllOfType(1)
                            historyList.clear()
                            historySearchAdapter?.notifyDataSetChanged()
                        }
                    }
                })
            }
        }
    }

    override fun layoutId(): Int {
        return R.layout.activity_search
    }

    override fun initView() {
        MyBarUtils.setTitle(this, true, titleView)
        titleView.tvTitle.text = "搜索"

        rvSearchList.layoutManager = LinearLayoutManager(this)
        // The adapter is given historyList itself, so onResume and the clear-all path update the
        // rows by changing this list and calling notifyDataSetChanged.
        historySearchAdapter = HistorySearchAdapter(this, historyList)
        rvSearchList.adapter = historySearchAdapter
        historySearchAdapter?.setOnItemClickListener(object : OnItemClickListener<Int> {
            override fun onClick(data: Int) {
                // Tapping a history row stores that term again as type 1 before opening results
                // for it.
                val history = HistoryBean()
                history.name = historyList[data].name
                history.type = 1
                DBHistoryUtils.put(history)
                startActivity(Intent(this@SearchActivity, SearchDataActivity::class.java)
                    .putExtra("name", historyList[data].name)
                )
            }
        })
    }

    private var historySearchAdapter: HistorySearchAdapter? = null
    private val historyList = ArrayList<HistoryBean>()
    override fun onResume() {
        super.onResume()
        // The list is reloaded on every resume, so terms saved by this screen or by
        // SearchDataActivity are listed after returning; a null result keeps the current rows.
        val list = DBHistoryUtils.queryAll(1)
        if (list != null) {
            // Clearing first keeps rows from appearing twice across repeated resumes.
            historyList.clear()
            for (history in list) {
                historyList.add(history)
            }
            historySearchAdapter?.notifyDataSetChanged()
        }
    }

    override fun initData() {
        tag.setOnTagClickListener(object : TagView.OnTagClickListener {
            override fun onTagClick(position: Int, text: String?) {
                val history = HistoryBean()
                history.name = text
                history.type = 1
                DBHistoryUtils.put(history)
                startActivity(Intent(this@SearchActivity, SearchDataActivity::class.java)
                    .putExtra("name", text)
                )
            }

            override fun onTagLongClick(position: Int, text: String?) {
            }

            override fun onSelectedTagDrag(position: Int, text: String?) {
            }

            override fun onTagCrossClick(position: Int) {
            }

        })

        // Every editor action is consumed by returning true, but only IME_ACTION_SEARCH does any
        // work.
        editSearch.setOnEditorActionListener(TextView.OnEditorActionListener { v, actionId, event ->
            when (actionId) {
                EditorInfo.IME_ACTION_SEARCH -> {
                    val name = v?.text?.toString()?.trim()
                    // A blank or whitespace-only entry shows a toast and is neither saved nor
                    // searched.
                    if (TextUtils.isEmpty(name)) {
                        ToastUtils.showShort("请输入搜索内容")
                        return@OnEditorActionListener true
                    }

                    val history = HistoryBean()
                    history.name = name
                    history.type = 1
                    DBHistoryUtils.put(history)

                    startActivity(Intent(this@SearchActivity, SearchDataActivity::class.java)
                        .putExtra("name", name)
                    )
                }
            }
            return@OnEditorActionListener true
        })

        // Hot keywords are requested once, here; tags are appended rather than replaced, so
        // another call would add duplicates.
        getHotKeyList()
        tvCancel.setOnClickListener(this)
        imgDelAll.setOnClickListener(this)
        titleView.btnBack.setOnClickListener(this)
    }

    fun getHotKeyList() {
        HttpRequest<ResultBean<BaseBean<List<HotKeyBean>>>>().send(HttpManager.request().getHotKeyList(), object : MyObservableSubscriber<ResultBean<BaseBean<List<HotKeyBean>>>>() {
            override fun onSuccess(t: ResultBean<BaseBean<List<HotKeyBean>>>) {
                // Tags are added only for a successful result: each cruxName in data.list becomes
                // one tag, and a null data or list adds nothing.
                if (t.isSuccess) {
                    t.data?.list?.let {
                        for (item in it) {
                            tag.addTag(item.cruxName)
                        }
                    }
                } else {
                    ToastUtils.showShort(t.msg)
                }
            }

            // On failure, a short toast shows the given message and no tags are added.
            override fun onFailed(t: String?) {
                ToastUtils.showShort(t)
            }
        })
    }
}
