/*
 * Shows one teacher's profile and lets the user set a commission ratio and a start and end date,
 * then submits them to the server. initView sets both date labels to today, reads the TeacherBean
 * from the intent extras and installs the ratio input filter. initData fills the views from that
 * bean, replacing the defaults with any stored commission and dates, and registers the click
 * listeners. Clicks open date pickers or validate and call submit, which posts the values and
 * finishes with RESULT_OK on success.
 */
package com.obnoria.zyeducation.activity.organ

import android.app.Activity
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.blankj.utilcode.util.ToastUtils
import com.obnoria.zyeducation.R
import com.obnoria.zyeducation.activity.BaseActivity
import com.obnoria.zyeducation.bean.ResultBean
import com.obnoria.zyeducation.bean.TeacherBean
import com.obnoria.zyeducation.http.HttpManager
import com.obnoria.zyeducation.http.HttpRequest
import com.obnoria.zyeducation.http.MyObservableSubscriber
import com.obnoria.zyeducation.utils.DateUtils
import com.obnoria.zyeducation.utils.DateUtils.toTime2
import com.obnoria.zyeducation.utils.DateUtils.toYMD
import com.obnoria.zyeducation.utils.ImageLoader
import com.obnoria.zyeducation.utils.MyBarUtils
import com.obnoria.zyeducation.utils.TagUtils
import com.obnoria.zyeducation.utils.TimeSelectUtils
import kotlinx.android.synthetic.main.activity_commission_setting.*
import java.util.Date

class CommissionSettingActivity : BaseActivity(), View.OnClickListener {
    /**
     * Starts as today in initView; the start-date click handler relies on it being non-null when
     * it syncs it from the label.
     */
    var startDate: Date? = null
    /**
     * Stays null until the end label is first clicked.
     */
    var endDate: Date? = null
    private var teacherBean: TeacherBean? = null
    /**
     * Kept as a field, so each submit overwrites the same four keys.
     */
    private val paramMap = HashMap<String, String>()
    override fun layoutId(): Int = R.layout.activity_commission_setting

    override fun initView() {
        MyBarUtils.setTitleRL(this, true, titleView)
        startDate = Date()
        tvStartTime.text = DateUtils.toYMD(System.currentTimeMillis())
        tvEndTime.text = DateUtils.toYMD(System.currentTimeMillis())
        val bundle = intent.extras
        teacherBean = bundle?.getSerializable("data") as TeacherBean
        // Keeps the ratio below 100 with at most two decimal places
        editRatio.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // A single character is left alone unless it is a lone dot, which is cleared.
                if (s != null && s.length <= 1) {
                    if (s.toString() == ".") {
                        s.clear()
                    }
                    return
                }
                val temp = s.toString()
                if (temp.contains(".")) {
                    val substring = temp.substring(temp.indexOf(".") + 1, temp.length)
                    // More than two digits after the dot drops the last character, so "12.345"
                    // becomes "12.34".
                    if (substring.length > 2) {
                        s?.delete(temp.length - 1, temp.length)
                    }
                } else {
                    // Without a dot, a value of 100 or more loses its last digit, so "100" becomes
                    // "10".
                    if (temp.toDouble() >= 100) {
                        if (temp.contains(".") && s != null) {
                            s.delete(s.toString().indexOf(".") - 1, s.toString().indexOf("."))
                        }
                        s?.delete(s.toString().length - 1, s.toString().length)
                    }
                    if (temp.length >= 6 && s != null) {
                        s.delete(5, 6)
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
    }

    override fun initData() {
        teacherBean?.let {
            ImageLoader.showImageUrl(this, it.headImg, imgTeacherHead)
            // Score is halved after conversion to float, so 9 gives 4.5 stars; avgScore is the
            // fallback and 0 stars the last resort.
            if (it.score != null && it.score!! > 0) {
                ratingBar.rating = (it.score!!.toFloat() / 2)
            } else {
                if (it.avgScore != null && it.avgScore!! > 0) {
                    ratingBar.rating = (it.avgScore!! / 2).toFloat()
                } else {
                    ratingBar.rating = 0f
                }
            }
            tvName.text = it.nickname
            if (it.sex != null) {
                imgSex.visibility = View.VISIBLE
                if (it.sex == 1)
                    imgSex.setImageResource(R.mipmap.icon_boy)
                else if (it.sex == 0)
                    imgSex.setImageResource(R.mipmap.icon_girl)
            } else {
                imgSex.visibility = View.GONE
            }
            TagUtils.showTag(this, it.qualificationsName, linTag)
            tvType.text = it.teachingType?.replace(",", " | ")
            // A missing commission shows "0", while a stored 10 shows as "10.0"; setText also runs
            // the ratio watcher.
            editRatio.setText((if (it.commission != null) it.commission!!.toDouble() else 0).toString())
            // Keeps only the text before the first space, the date part of a date-time string.
            it.startTime?.let { startTime ->
                val split = startTime.split(" ")
                tvStartTime.text = split[0]
            }
            it.endTime?.let { endTime ->
                val split = endTime.split(" ")
                tvEndTime.text = split[0]
            }
        }
        titleView.btnBack.setOnClickListener(this)
        tvStartTime.setOnClickListener(this)
        tvEndTime.setOnClickListener(this)
        tvComplete.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btnBack -> {
                finish()
            }
            R.id.tvStartTime -> {
                // Resyncs startDate from the label, which initData may have changed, before
                // opening the picker with endDate.
                startDate?.let { it.time = toTime2(tvStartTime.text.toString()) }
                TimeSelectUtils.selectYMD(this, startDate, null, endDate, object : OnTimeSelectListener {
                    override fun onTimeSelect(date: Date?, v: View?) {
                        startDate = date
                        tvStartTime.text = toYMD(date?.time)
                        // If the new start is after the shown end, the end label moves to the
                        // start, so the range stays ordered; endDate itself is resynced from that
                        // label on its next click.
                        if (toTime2(tvEndTime.text.toString()) < startDate!!.time) {
                            tvEndTime.text = toYMD(startDate!!.time)
                        }
                    }
                })
            }
            R.id.tvEndTime -> {
                if (endDate == null)
                    endDate = Date()
                // Reads the current label into endDate, so a value moved by the start picker is
                // picked up.
                endDate?.let { it.time = toTime2(tvEndTime.text.toString()) }
                TimeSelectUtils.selectYMD(this, endDate, startDate, null, object : OnTimeSelectListener {
                    override fun onTimeSelect(date: Date?, v: View?) {
                        endDate = date
                        tvEndTime.text = toYMD(date?.time)
                    }
                })
            }
            R.id.tvComplete -> {
                val string = editRatio.text.toString().trim()
                if (TextUtils.isEmpty(string)) {
                    ToastUtils.showShort("请输入佣金比例")
                    return
                }
                // Truncates before comparing, so "99.99" passes as 99 and "100" is rejected.
                if (string.toDouble().toInt() >= 100) {
                    ToastUtils.showShort("佣金比例不能大于100")
                    return
                }
                submit()
            }
        }
    }

    /**
     * Requires a teacher id, then sends the trimmed ratio and the date range to the server.
     */
    private fun submit() {
        if (TextUtils.isEmpty(teacherBean?.id)) {
            ToastUtils.showShort("数据错误")
            return
        }
        paramMap["id"] = teacherBean?.id ?: ""
        paramMap["commission"] = editRatio.text.toString().trim()
        // The start is padded to 00:00:00 and the end to 23:59:59, so both whole days fall inside
        // the range.
        paramMap["startTime"] = "${tvStartTime.text}" + " 00:00:00"
        paramMap["endTime"] = "${tvEndTime.text}" + " 23:59:59"
        HttpRequest().send(HttpManager.request().submitChangeAuth(paramMap), object : MyObservableSubscriber<ResultBean<String>>(this) {
            override fun onSuccess(t: ResultBean<String>) {
                // Only a success flag in the body closes the screen with RESULT_OK; otherwise the
                // server message is shown and the user can retry.
                if (t.isSuccess) {
                    ToastUtils.showShort("提交成功")
                    setResult(Activity.RESULT_OK)
                    finish()
                } else {
                    ToastUtils.showShort(t.msg)
                }
            }

            // Transport failures only show the error text and leave the screen open.
            override fun onFailed(t: String?) {
                ToastUtils.showShort(t)
            }
        })
    }
}
