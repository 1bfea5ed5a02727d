/*
 * Shows the signed-in user's income records in a paged list with pull-to-refresh and load-more.
 * Each request goes through getIncomeList, which sets the page counter, sends the request and, on
 * success, either replaces or extends incomeList before telling the adapter to redraw. The row
 * binder reads incomeList by position, so the list and the adapter must change together. Load-more
 * stays on until the list holds as many rows as the server's total.
 */
package com.obnoria.zyeducation.activity.personal

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ToastUtils
import com.obnoria.zyeducation.BaseApp
import com.obnoria.zyeducation.R
import com.obnoria.zyeducation.activity.BaseActivity
import com.obnoria.zyeducation.adapter.BaseRecyclerAdapter
import com.obnoria.zyeducation.bean.BaseBean
import com.obnoria.zyeducation.bean.IncomeBean
import com.obnoria.zyeducation.bean.PageBean
import com.obnoria.zyeducation.bean.ResultBean
import com.obnoria.zyeducation.http.HttpManager
import com.obnoria.zyeducation.http.HttpRequest
import com.obnoria.zyeducation.http.MyObservableSubscriber
import com.obnoria.zyeducation.utils.MyBarUtils
import kotlinx.android.synthetic.main.activity_income_list.*

class IncomeListActivity: BaseActivity(), View.OnClickListener {

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btnBack -> {
                finish()
            }
        }
    }

    override fun layoutId(): Int {
        return R.layout.activity_income_list
    }

    // Backing list for the adapter. It is only changed in place with clear and addAll, so the
    // adapter and the binder keep reading the same instance.
    private var incomeList = ArrayList<IncomeBean>()

    private var incomeListAdapter: BaseRecyclerAdapter<IncomeBean> ?= null

    override fun initView() {
        MyBarUtils.setTitle(this, true, titleView)

        rvIncomeList.layoutManager = LinearLayoutManager(this)

        incomeListAdapter = BaseRecyclerAdapter(incomeList, R.layout.view_income_list, object : BaseRecyclerAdapter.OnBindViewListener<IncomeBean> {
            override fun onItemViewBinding(viewHolder: RecyclerView.ViewHolder, position: Int) {
                val tvTitle = viewHolder.itemView.findViewById<TextView>(R.id.tvTitle)
                val tvPrice = viewHolder.itemView.findViewById<TextView>(R.id.tvPrice)
                val tvTime = viewHolder.itemView.findViewById<TextView>(R.id.tvTime)

                tvTitle.text = incomeList[position].title
                tvTime.text = incomeList[position].createTime

                // Teachers see their own share, everyone else the organisation's share
                when (BaseApp.userBean?.type) {
                    "teacher", "organTeacher" -> {
                        // The amount is signed and rounded to two places, so 12.5 becomes
                        // "+12.50".
                        tvPrice.text = String.format("+%.2f", incomeList[position].teacherIncomeMoney)
                    }

                    else -> {
                        tvPrice.text = String.format("+%.2f", incomeList[position].organIncomeMoney)
                    }
                }
            }
        })

        rvIncomeList.adapter = incomeListAdapter
    }

    override fun initData() {
        refresh.setOnRefreshListener {
            getIncomeList(false)
        }

        refresh.setOnLoadMoreListener {
            getIncomeList(true)
        }

        // The first load counts as a refresh, so it always asks for page 1 whatever pageNum starts
        // as.
        getIncomeList(false)

        titleView.btnBack.setOnClickListener(this)
    }

    // Holds the last page requested; load-more counts on from here and a refresh resets it.
    private var pageNum = PageBean.defPageNum
    fun getIncomeList(isLoad: Boolean) {
        if (isLoad) {
            // Load-more moves this screen's page counter forward before the request (a failed
            // request moves it back), and a refresh resets it to 1, so the page sent is whatever
            // the counter holds after this step.
            pageNum += 1
        } else {
            pageNum = 1
        }
        HttpRequest<ResultBean<BaseBean<List<IncomeBean>>>>().send(HttpManager.request().getIncomeList(pageNum.toString(), PageBean.defPageSize.toString()), object : MyObservableSubscriber<ResultBean<BaseBean<List<IncomeBean>>>>() {
            override fun onSuccess(t: ResultBean<BaseBean<List<IncomeBean>>>) {
                // The refresh or load-more spinner is stopped before the result is checked, so it
                // stops whether or not the server reports success.
                finishRefresh(refresh)
                if (t.isSuccess) {
                    // A refresh replaces the whole list with page 1, while a load-more appends
                    // after the rows already shown.
                    if (!isLoad) {
                        incomeList.clear()
                    }
                    t.data?.list?.let {
                        incomeList.addAll(it)
                    }
                    incomeListAdapter?.notifyDataSetChanged()

                    // With total 23, load-more turns off once 23 rows have arrived. If data is
                    // null, null never equals the size, so load-more stays on.
                    if (t.data?.total == incomeList.size) {
                        refresh.setEnableLoadMore(false)
                    } else {
                        refresh.setEnableLoadMore(true)
                    }
                } else {
                    ToastUtils.showShort(t.msg)
                    // Undoes the earlier increment, so the next load-more asks for the same page
                    // again instead of skipping it.
                    if (isLoad) pageNum--
                }
            }

            override fun onFailed(t: String) {
                ToastUtils.showShort(t)
                if (isLoad) pageNum--
                finishRefresh(refresh)
            }
        })
    }
}
