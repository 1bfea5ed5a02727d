/*
 * Shows an editable list of time slots for one key of CourseEditActivity.weekTimeMap, where each
 * slot runs a fixed number of minutes from a picked start. The fragment arguments supply the key
 * and the duration. initData seeds the list from the shared map and binds each row. Outside edit
 * mode, tapping a row opens a time picker and stores the slot; in edit mode, taps toggle rows into
 * timeMap for bulk deletion. Every change to the list that is kept, whether a picked time or a
 * deletion, is broadcast as a TimeMessageBean on EventBus.
 */
package com.obnoria.zyeducation.fragment.course

import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.blankj.utilcode.util.ToastUtils
import com.obnoria.zyeducation.R
import com.obnoria.zyeducation.activity.organ.CourseEditActivity
import com.obnoria.zyeducation.adapter.BaseRecyclerAdapter
import com.obnoria.zyeducation.bean.TimeBean
import com.obnoria.zyeducation.bean.TimeMessageBean
import com.obnoria.zyeducation.callback.OnCallback
import com.obnoria.zyeducation.custom.CusDialog
import com.obnoria.zyeducation.fragment.BaseFragment
import com.obnoria.zyeducation.utils.DateUtils
import com.obnoria.zyeducation.utils.TimeSelectUtils

import java.util.Date

import kotlinx.android.synthetic.main.fragment_time_select.*

import org.greenrobot.eventbus.EventBus

class TimeSelectFragment : BaseFragment(), View.OnClickListener {

    override fun layoutId(): Int {
        return R.layout.fragment_time_select
    }

    /**
     * Bundle keys shared by newInstance and onCreate, so both sides must use these same
     * properties.
     */
    private val ARG_PARAM1 = "param1"
    private val ARG_PARAM2 = "param2"
    /**
     * Key into weekTimeMap and the first field of each posted TimeMessageBean.
     */
    private var index: Int = 0
    /**
     * Slot length in minutes; multiplied by 60000 to get milliseconds.
     */
    private var minute = 0
    private var timeList = ArrayList<TimeBean>()
    private var timeAdapter: BaseRecyclerAdapter<TimeBean>? = null
    private var isEdit = false
    private var selectTime = -1
    /**
     * Rows picked for deletion in edit mode, keyed by adapter position, with the row's TimeBean as
     * the value.
     */
    private var timeMap = HashMap<Int, TimeBean>()
    override fun initView() {
        rvTimes.layoutManager = LinearLayoutManager(activity)
    }

    override fun initData() {
        // Copies only a non-empty list stored under this fragment's index; otherwise the blank row
        // added in onCreate stays.
        if (CourseEditActivity.weekTimeMap.isNotEmpty()) {
            for ((k, v) in CourseEditActivity.weekTimeMap) {
                if (index == k) {
                    if (v != null && v.isNotEmpty()) {
                        timeList.clear()
                        timeList.addAll(v)
                    }
                }
            }
        }
        timeAdapter =
            BaseRecyclerAdapter(timeList, R.layout.view_course_time_select_list, object :
                BaseRecyclerAdapter.OnBindViewListener<TimeBean> {
                override fun onItemViewBinding(holder: RecyclerView.ViewHolder, position: Int) {
                    val linTime = holder.itemView.findViewById<LinearLayout>(R.id.linTime)
                    val tvTime = holder.itemView.findViewById<TextView>(R.id.tvTime)
                    val tvTimeTitle = holder.itemView.findViewById<TextView>(R.id.tvTimeTitle)

                    // A row with neither start nor end shows no time text, which is how newly
                    // added blank rows appear.
                    if (TextUtils.isEmpty(timeList[position].startTime) && TextUtils.isEmpty(
                            timeList[position].endTime
                        )
                    ) {
                        tvTime.text = ""
                    } else {
                        tvTime.text = timeList[position].startTime + " - " + timeList[position].endTime
                    }
                    // In edit mode, rows present in timeMap are drawn with white text on the red
                    // background; every other row gets dark text on the light background.
                    if (isEdit) {
                        if (timeMap[position] != null) {
                            tvTime.setTextColor(Color.parseColor("#FFFFFF"))
                            tvTimeTitle.setTextColor(Color.parseColor("#FFFFFF"))
                            linTime.setBackgroundResource(R.drawable.bg_arc_3_red)
                        } else {
                            tvTime.setTextColor(Color.parseColor("#333333"))
                            tvTimeTitle.setTextColor(Color.parseColor("#333333"))
                            linTime.setBackgroundResource(R.drawable.bg_arc_3_trans_e9)
                        }
                    } else {
                        tvTime.setTextColor(Color.parseColor("#333333"))
                        tvTimeTitle.setTextColor(Color.parseColor("#333333"))
                        linTime.setBackgroundResource(R.drawable.bg_arc_3_trans_e9)
                    }
                    // The listener captures the position at bind time, so it is rebound on each
                    // notifyDataSetChanged.
                    linTime.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            if (isEdit) {
                                // Toggles membership in timeMap and redraws so the highlight
                                // follows the selection.
                                if (timeMap[position] != null) {
                                    timeMap.remove(position)
                                    timeAdapter?.notifyDataSetChanged()
                                } else {
                                    timeMap[position] = timeList[position]
                                    timeAdapter?.notifyDataSetChanged()
                                }
                            } else {
                                // Outside edit mode, a tap opens the picker, and the picked date
                                // drives the overlap check and the stored times below.
                                TimeSelectUtils.selectTime(activity!!,
                                    object : OnTimeSelectListener {
                                        override fun onTimeSelect(date: Date?, v: View?) {
                                            // Reject a time that overlaps another row's chosen slot
                                            for (bean in timeList) {
                                                // Compares against every other row that already has
                                                // a start time; rows still blank are skipped. The
                                                // `!==` identity check leaves out the row being
                                                // edited even when another row holds equal values.
                                                if (bean !== timeList[position] && !TextUtils.isEmpty(bean.startTime)) {
                                                    // First check: rejects when the value built from the
                                                    // picked time lies within another row's start and
                                                    // end, bounds included.
                                                    if (bean.startTime!! <= DateUtils.toMinute(
                                                            date!!.time
                                                        ) + minute * 60000 && DateUtils.toMinute(
                                                            date.time
                                                        ) + minute * 60000 <= bean.endTime!!
                                                    ) {
                                                        ToastUtils.showShort("时间段已重复")
                                                        return
                                                    }
                                                    // Second check: rejects when the computed end falls
                                                    // within another row's range, so a slot running into
                                                    // the next one is refused too.
                                                    if (DateUtils.toMinute(date.time + minute * 60000) >= bean.startTime!! && bean.endTime!! >= DateUtils.toMinute(
                                                            date.time + minute * 60000
                                                        )
                                                    ) {
                                                        ToastUtils.showShort("时间段已重复")
                                                        return
                                                    }
                                                }
                                            }
                                            // End equals start plus minute × 60000 ms; for
                                            // example, minute = 45 adds 2,700,000 ms, so the end
                                            // lies 45 minutes after the picked start.
                                            timeList[position].startTime =
                                                DateUtils.toMinute(date!!.time)
                                            timeList[position].endTime =
                                                DateUtils.toMinute(date.time + minute * 60000)
                                            // Sets the text straight on this holder rather than
                                            // calling notifyDataSetChanged.
                                            tvTime.text =
                                                timeList[position].startTime + " - " + timeList[position].endTime
                                            // Posts the whole list together with its index so
                                            // listeners can store it under the matching key.
                                            EventBus.getDefault().post(
                                                TimeMessageBean(index, timeList)
                                            )
                                        }
                                    })
                            }
                        }
                    })
                }
            })
        rvTimes.adapter = timeAdapter
        tvEdit.setOnClickListener(this)
        tvAddTime.setOnClickListener(this)

    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tvEdit -> {
                // The edit button's label carries the mode: "删除" means edit mode is on, so a tap
                // here asks to delete the selected rows.
                if (tvEdit.text.toString() == "删除") {
                    if (timeMap.isEmpty()) {
                        ToastUtils.showShort("请选择删除上课时间")
                    } else {
                        CusDialog.showBaseView(activity!!, "是否删除选中项?", object :
                            OnCallback<Int> {
                            override fun callback(state: Int?) {
                                // Only state 1 from the dialog confirms; any other value leaves
                                // the list unchanged.
                                if (state == 1) {
                                    for (item in timeMap) {
                                        // Removes by value, since positions shift as rows go.
                                        // timeMap is cleared afterwards because its position keys
                                        // no longer match the list.
                                        timeList.remove(item.value)
                                    }
                                    EventBus.getDefault().post(TimeMessageBean(index, timeList))
                                    timeMap.clear()
                                    selectTime = -1
                                    timeAdapter?.notifyDataSetChanged()
                                }
                            }
                        })
                    }
                } else {
                    // Toggles edit mode. Entering it also relabels the add button to "完成", which
                    // turns that button into the way to leave edit mode.
                    if (isEdit) {
                        isEdit = false
                        tvEdit.text = "编辑"
                    } else {
                        isEdit = true
                        tvEdit.text = "删除"
                        tvAddTime.text = "完成"
                    }
                    timeAdapter?.notifyDataSetChanged()
                }
            }
            R.id.tvAddTime -> {
                // "完成" leaves edit mode and restores both labels. timeMap is not cleared, so
                // earlier selections show highlighted again when edit mode is re-entered.
                if (tvAddTime.text.toString() == "完成") {
                    tvAddTime.text = "添加"
                    tvEdit.text = "编辑"
                    selectTime = -1
                    isEdit = false
                    timeAdapter?.notifyDataSetChanged()
                } else {
                    // Appends a blank slot; it is not posted until a time is picked for it.
                    timeList.add(TimeBean())
                    timeAdapter?.notifyDataSetChanged()
                }
            }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without arguments, index and minute stay 0, so the start and end computed from a pick
        // use the same time.
        arguments?.let {
            index = it.getInt(ARG_PARAM1)
            minute = it.getInt(ARG_PARAM2)
        }
        // Seeds one blank row; initData clears and replaces it when weekTimeMap holds a non-empty
        // list for this index.
        timeList.add(TimeBean())
    }

    companion object {
        @JvmStatic
        fun newInstance(param1: Int, param2: Int) =
            TimeSelectFragment().apply {
                // Packs the key and duration under the keys read back in onCreate.
                arguments = Bundle().apply {
                    putInt(ARG_PARAM1, param1)
                    putInt(ARG_PARAM2, param2)
                }
            }
    }
}
