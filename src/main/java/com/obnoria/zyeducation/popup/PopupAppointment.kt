/*
 * A bottom-anchored popup where the user picks one of the next seven days and selects one or more
 * time slots for a course; the selected slots are checked with the server before the order screen
 * opens. The caller starts it with updateData, which loads that day's slots into list. Tapping a
 * day sets selectWeekIndex and calls updateData again. Tapping a slot adds it to or removes it
 * from timeMap, keyed by its position in list. Confirm joins the date and slot ranges into one
 * string for orderTimeCheck, and on success passes the enriched course to OrderSubmitActivity.
 */
package com.obnoria.zyeducation.popup

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.animation.Animation
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ToastUtils
import com.obnoria.zyeducation.R
import com.obnoria.zyeducation.activity.order.OrderSubmitActivity
import com.obnoria.zyeducation.adapter.BaseRecyclerAdapter
import com.obnoria.zyeducation.bean.CourseBean
import com.obnoria.zyeducation.bean.ResultBean
import com.obnoria.zyeducation.bean.TimeBean
import com.obnoria.zyeducation.http.HttpManager
import com.obnoria.zyeducation.http.HttpRequest
import com.obnoria.zyeducation.http.MyObservableSubscriber
import com.obnoria.zyeducation.utils.DateUtils
import com.obnoria.zyeducation.utils.WeekUtils

import java.util.Calendar

import razerdp.basepopup.BasePopupWindow

class PopupAppointment : BasePopupWindow {
    /**
     * Seven Calendar instances built once in init: index i is today plus i days, so index 0 is
     * today.
     */
    private val weekList = arrayListOf<Calendar>()
    /**
     * Slots for the selected day only; courseTimes replaces the contents on each successful
     * response, and the time grid reads from it.
     */
    private val list = arrayListOf<TimeBean>()
    /**
     * Keys are positions in list, so they only make sense for the list currently loaded;
     * courseTimes clears this map whenever it reloads list.
     */
    private val timeMap = hashMapOf<Int, TimeBean>()//保存时间

    private var baseAdapter: BaseRecyclerAdapter<TimeBean>? = null
    private var weekAdapter: BaseRecyclerAdapter<Calendar>? = null

    /**
     * Index into weekList of the highlighted day; it starts at 0 (today).
     */
    private var selectWeekIndex = 0
    /**
     * Position of the last tapped slot, set back to -1 when the day changes.
     */
    private var selectTimeIndex = -1

    /**
     * Null until updateData runs; orderTimeCheck fills in its time map and date before handing it
     * on.
     */
    private var courseData: CourseBean? = null

    /**
     * Both constructors turn off dismissal by the back key and anchor the popup at the bottom
     * before init looks up the views.
     */
    constructor(context: Context, w: Int, h: Int) : super(context, w, h) {
        setBackPressEnable(false)
        setPopupGravity(Gravity.BOTTOM)
        init()
    }

    constructor(context: Context) : super(context) {
        setBackPressEnable(false)
        setPopupGravity(Gravity.BOTTOM)
        init()
    }

    /**
     * Fills weekList, attaches both grids and wires the confirm button; it runs once per popup.
     */
    private fun init() {
        val rvTime: RecyclerView = findViewById(R.id.rvTime)
        val rvWeek: RecyclerView = findViewById(R.id.rvWeeks)
        val tvSure: TextView = findViewById(R.id.tvSure)
        val tvAppointment: TextView = findViewById(R.id.tvAppointment)
        // The range 0..6 is inclusive, giving seven days; each entry is a fresh Calendar moved
        // forward i days, so if today is Monday, index 2 is Wednesday.
        for (i in 0..6) {
            val instance = Calendar.getInstance()
            instance.add(Calendar.DATE, i)
            weekList.add(instance)
        }
        // Seven columns put the whole week in one row; slots use three columns.
        rvWeek.layoutManager = GridLayoutManager(context, 7)
        rvTime.layoutManager = GridLayoutManager(context, 3)
        baseAdapter = BaseRecyclerAdapter(list, R.layout.popup_appointment_time, object : BaseRecyclerAdapter.OnBindViewListener<TimeBean> {
            override fun onItemViewBinding(viewHolder: RecyclerView.ViewHolder, position: Int) {
                val tvTimeSlot = viewHolder.itemView.findViewById<TextView>(R.id.tvTimeSlot)
                val linTimeSlot = viewHolder.itemView.findViewById<LinearLayout>(R.id.linTimeSlot)

                tvTimeSlot.text = String.format("%s - %s", list[position].startTime, list[position].endTime)
                // Colour order: a purchased slot ("1") is grey even if it is in timeMap, then a
                // selected slot is red, and any other slot is white.
                if (selectTimeIndex == position) {
                    if (list[position].isPurchase == "1") {
                        tvTimeSlot.setTextColor(Color.parseColor("#999999"))
                        tvTimeSlot.setBackgroundResource(R.drawable.bg_arc_3_eee)
                    } else if (timeMap[position] != null) {
                        tvTimeSlot.setTextColor(Color.parseColor("#ffffff"))
                        tvTimeSlot.setBackgroundResource(R.drawable.bg_arc_3_red)
                    } else {
                        tvTimeSlot.setTextColor(Color.parseColor("#333333"))
                        tvTimeSlot.setBackgroundResource(R.drawable.bg_arc_3_fff)
                    }
                } else {
                    if (list[position].isPurchase == "1") {
                        tvTimeSlot.setTextColor(Color.parseColor("#999999"))
                        tvTimeSlot.setBackgroundResource(R.drawable.bg_arc_3_eee)
                    } else if (timeMap[position] != null) {
                        tvTimeSlot.setTextColor(Color.parseColor("#ffffff"))
                        tvTimeSlot.setBackgroundResource(R.drawable.bg_arc_3_red)
                    } else {
                        tvTimeSlot.setTextColor(Color.parseColor("#333333"))
                        tvTimeSlot.setBackgroundResource(R.drawable.bg_arc_3_fff)
                    }
                }

                // Tapping a purchased slot only shows a toast. Any other tap toggles the slot in
                // timeMap, redraws the whole grid and restyles the confirm button.
                linTimeSlot.setOnClickListener {
                    selectTimeIndex = position
                    if (list[position].isPurchase == "1") {
                        ToastUtils.showShort("该时间已被预约！")
                    } else {
                        if (timeMap[position] != null) {
                            timeMap.remove(position)
                        } else {
                            timeMap[position] = list[position]
                        }
                        baseAdapter?.notifyDataSetChanged()
                        updateStatus(tvSure)
                    }
                }
            }

        })
        rvTime.adapter = baseAdapter

        weekAdapter = BaseRecyclerAdapter(weekList, R.layout.popup_appointment_week_item, object : BaseRecyclerAdapter.OnBindViewListener<Calendar> {
            override fun onItemViewBinding(viewHolder: RecyclerView.ViewHolder, position: Int) {
                val tvWeek = viewHolder.itemView.findViewById<TextView>(R.id.tvWeek)
                val tvMonthDay = viewHolder.itemView.findViewById<TextView>(R.id.tvMonthDay)
                val linWeek = viewHolder.itemView.findViewById<LinearLayout>(R.id.linWeek)
                tvMonthDay.text = DateUtils.toYearMonth(weekList[position].time.time)
                // The first two days are labelled today and tomorrow; later days take their
                // weekday name.
                when (position) {
                    0 -> {
                        tvWeek.text = "今天"
                    }
                    1 -> {
                        tvWeek.text = "明天"
                    }
                    else -> {
                        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting 1 gives
                        // 0–6 with Sunday as 0; Wednesday (4) maps to 3.
                        val index = weekList[position].get(Calendar.DAY_OF_WEEK) - 1
                        tvWeek.text = WeekUtils.toWeek(index)
                    }
                }

                if (selectWeekIndex == position) {
                    tvWeek.setTextColor(Color.parseColor("#ffffff"))
                    tvMonthDay.setTextColor(Color.parseColor("#ffffff"))
                    linWeek.setBackgroundResource(R.drawable.bg_arc_3_red)
                } else {
                    tvWeek.setTextColor(Color.parseColor("#333333"))
                    tvMonthDay.setTextColor(Color.parseColor("#999999"))
                    linWeek.setBackgroundColor(Color.parseColor("#00000000"))
                }

                // Switching day clears the tap index and reloads slots; the old selections in
                // timeMap are dropped only when the new response arrives.
                linWeek.setOnClickListener {
                    selectWeekIndex = position
                    selectTimeIndex = -1
                    weekAdapter?.notifyDataSetChanged()

                    updateData(courseData, selectWeekIndex)
                }
            }

        })
        rvWeek.adapter = weekAdapter

        tvSure.setOnClickListener {
            // Nothing is selected, so the tap is ignored.
            if (timeMap.isEmpty()) {
                return@setOnClickListener
            }

            // Every selected slot takes the date of the selected day.
            var datePre = DateUtils.toYMD(weekList[selectWeekIndex].time.time)
            var time = ""
            // A HashMap does not keep position order, so slots can come out in any order, for
            // example "<date> 14:00-15:00,<date> 09:00-10:00,".
            for (entry in timeMap.entries) {
                val value = entry.value
                val concat = String.format("%s %s-%s", datePre, value.startTime, value.endTime)
                time += "$concat,"
            }
            if (!TextUtils.isEmpty(time)) {
                // Removes the trailing comma that the loop adds after each entry.
                time = time.substring(0, time.length - 1)
                orderTimeCheck(time)
            } else {
                ToastUtils.showShort("未获取到时间")
            }
        }
    }

    /**
     * Styling only: red when any slot is selected, grey when none is. The click handler checks for
     * an empty selection on its own.
     */
    private fun updateStatus(tvSure: TextView) {
        if (timeMap.isEmpty()) {
            tvSure.setBackgroundResource(R.drawable.bg_arc_3_eee)
            tvSure.setTextColor(Color.parseColor("#999999"))
        } else {
            tvSure.setBackgroundResource(R.drawable.bg_arc_3_red)
            tvSure.setTextColor(Color.parseColor("#ffffff"))
        }
    }

    /**
     * position indexes weekList and must be 0–6. The same index supplies both the date and the
     * English weekday name, and a null course sends an empty id.
     */
    fun updateData(course: CourseBean?, position: Int) {
        this.courseData = course
        courseTimes(
            courseData?.id ?: "",
            DateUtils.toYMD(weekList[position].time.time),
            WeekUtils.toWeekEng2(weekList[position].get(Calendar.DAY_OF_WEEK) - 1)
        )
    }

    /**
     * Slides up from below over 500 ms; the dismiss animation reverses it.
     */
    override fun onCreateShowAnimation(): Animation? {
        return getTranslateVerticalAnimation(1f, 0f, 500)
    }

    override fun onCreateDismissAnimation(): Animation? {
        return getTranslateVerticalAnimation(0f, 1f, 500)
    }

    override fun onCreateContentView(): View {
        return createPopupById(R.layout.popup_appointment)
    }

    /**
     * On success, list is replaced and timeMap is cleared, so selections never carry over a
     * reload. A failure flag or a failed request only shows the message and leaves the old slots
     * in place.
     */
    fun courseTimes(id: String, time: String, weekType: String) {
        HttpRequest<ResultBean<List<TimeBean>>>().send(HttpManager.request().getWeekCourseList(id, time, weekType), object : MyObservableSubscriber<ResultBean<List<TimeBean>>>(context) {
            override fun onSuccess(t: ResultBean<List<TimeBean>>) {
                if (t.isSuccess) {
                    list.clear()
                    timeMap.clear()
                    t.data?.let {
                        list.addAll(it)
                    }
                    baseAdapter?.notifyDataSetChanged()
                } else {
                    ToastUtils.showShort(t.msg)
                }
            }

            override fun onFailed(msg: String?) {
                ToastUtils.showShort(msg)
            }
        })
    }

    /**
     * Only a successful check writes timeMap and the selected date into courseData. The course is
     * then sent in a Bundle under "course" to OrderSubmitActivity, and the popup closes. A refusal
     * leaves the popup open with the selection kept.
     */
    private fun orderTimeCheck(time: String) {
        HttpRequest<ResultBean<String>>().send(HttpManager.request().orderTimeCheck(courseData?.id ?: "", time), object : MyObservableSubscriber<ResultBean<String>>(context) {
            override fun onSuccess(t: ResultBean<String>) {
                if (t.isSuccess) {
                    courseData?.courseTimeMap = timeMap
                    courseData?.courseDate = DateUtils.toYMD(weekList[selectWeekIndex].time.time)
                    val bundle = Bundle()
                    bundle.putSerializable("course", courseData)
                    context.startActivity(Intent(context, OrderSubmitActivity::class.java).putExtras(bundle))
                    dismiss()
                } else {
                    ToastUtils.showShort(t.msg)
                }
            }

            override fun onFailed(msg: String?) {
                ToastUtils.showShort(msg)
            }
        })
    }

}
