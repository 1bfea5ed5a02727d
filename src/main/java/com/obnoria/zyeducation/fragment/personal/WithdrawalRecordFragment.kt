/*
 * Shows a paged list of withdrawal records for one state value, with pull-to-refresh and
 * load-more. newInstance stores the state in the arguments and onCreate reads it back. initView
 * binds recordList to the RecyclerView through BaseRecyclerAdapter, and initData wires the refresh
 * layout to getWithawalRecordList and fetches the first page. Each successful response either
 * replaces recordList (refresh) or appends to it (load-more), then notifies the adapter and uses
 * the server total to decide whether more pages can be loaded. The adapter was built around this
 * same list object, so the list is changed in place and never reassigned.
 */
package com.obnoria.zyeducation.fragment.personal

import android.os.Bundle
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ToastUtils
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.obnoria.zyeducation.R
import com.obnoria.zyeducation.adapter.BaseRecyclerAdapter
import com.obnoria.zyeducation.bean.BaseBean
import com.obnoria.zyeducation.bean.IncomeBean
import com.obnoria.zyeducation.bean.PageBean
import com.obnoria.zyeducation.bean.ResultBean
import com.obnoria.zyeducation.fragment.BaseFragment
import com.obnoria.zyeducation.http.HttpManager
import com.obnoria.zyeducation.http.HttpRequest
import com.obnoria.zyeducation.http.MyObservableSubscriber

/**
 *
 * 提现记录
 */
class WithdrawalRecordFragment : BaseFragment() {
    /**
     * Filter sent with every request; it stays "0" unless the arguments carry another value.
     */
    private var state: String? = "0"

    override fun initView() {
        requireView().findViewById<RecyclerView>(R.id.rvRecords).layoutManager = LinearLayoutManager(activity)
        // Each row shows the record's createTime and its cashMoney with two decimals, e.g. 12.5
        // becomes "¥12.50".
        recordAdapter = BaseRecyclerAdapter(recordList, R.layout.view_withdrawal_record_list,
            object : BaseRecyclerAdapter.OnBindViewListener<IncomeBean> {
                override fun onItemViewBinding(viewHolder: RecyclerView.ViewHolder, position: Int) {
                    val tvCreateTime = viewHolder.itemView.findViewById<TextView>(R.id.tvCreateTime)
                    val tvCashMoney = viewHolder.itemView.findViewById<TextView>(R.id.tvPrice)
                    tvCreateTime.text = recordList[position].createTime
                    tvCashMoney.text = String.format("¥%.2f", recordList[position].cashMoney)

                }
            })
        requireView().findViewById<RecyclerView>(R.id.rvRecords).adapter = recordAdapter

    }

    override fun initData() {
        // Pull-to-refresh reloads from page 1, and pull-up asks for the next page.
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh).setOnRefreshListener{getWithawalRecordList(false)}
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh).setOnLoadMoreListener { getWithawalRecordList(true) }
        // The first load is treated as a refresh, so pageNum starts at 1.
        getWithawalRecordList(false)
    }

    /**
     * 提现记录
     * @param loaded 是否加载更多
     */
    private var pageNum = PageBean.defPageNum
    fun getWithawalRecordList(loaded: Boolean) {
        // The page number is this fragment's own. It changes before the request is sent, and a
        // failed load-more takes it back.
        if (loaded) {
            pageNum++
        } else {
            pageNum = 1
        }

        // The state, the page number and the page size are all sent as strings.
        HttpRequest().send(HttpManager.request().getWithawalRecordList(state, pageNum.toString(), PageBean.defPageSize.toString()),
            object : MyObservableSubscriber<ResultBean<BaseBean<List<IncomeBean>>>>() {
                override fun onSuccess(t: ResultBean<BaseBean<List<IncomeBean>>>) {
                    finishRefresh(requireView().findViewById<SmartRefreshLayout>(R.id.refresh))
                    if (t.isSuccess) {
                        // A refresh discards the old rows only once the new page has arrived, so a
                        // failed refresh leaves the current list on screen.
                        if (!loaded) {
                            recordList.clear()
                        }
                        t.data?.list?.let {
                            recordList.addAll(it)
                        }
                        recordAdapter?.notifyDataSetChanged()
                        // Load-more stays on while the held count differs from the server total:
                        // with a total of 25 and 20 rows held it is enabled, and with 25 held it
                        // is disabled. A missing data object gives a null total, which also counts
                        // as different.
                        if (t.data?.total != recordList.size) {
                            requireView().findViewById<SmartRefreshLayout>(R.id.refresh)
                                .setEnableLoadMore(true)
                        } else requireView().findViewById<SmartRefreshLayout>(R.id.refresh)
                            .setEnableLoadMore(false)

                    } else {
                        ToastUtils.showShort(t.msg)
                        // Undoes the earlier advance, so the next pull-up asks for the same page
                        // again.
                        if (loaded) pageNum--
                    }
                }

                override fun onFailed(t: String?) {
                    ToastUtils.showShort(t)
                    if (loaded) pageNum--
                    finishRefresh(requireView().findViewById<SmartRefreshLayout>(R.id.refresh))
                }
            })

    }

    private var recordAdapter: BaseRecyclerAdapter<IncomeBean>? = null
    private var recordList = arrayListOf<IncomeBean>()


    override fun layoutId(): Int = R.layout.fragment_withdrawal_record
    /**
     * Bundle key shared by newInstance and onCreate.
     */
    private val ARG_PARAM1 = "param1"

    companion object {
        @JvmStatic
        fun newInstance(state: String) =
            WithdrawalRecordFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, state)
                }
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // A missing or null argument falls back to "0".
            state = it.getString(ARG_PARAM1)?:"0"
        }
    }
}
