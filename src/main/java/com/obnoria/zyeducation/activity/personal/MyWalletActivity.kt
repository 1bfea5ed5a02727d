/*
 * Shows the user's wallet balance, fetched from the server on every resume, stored into the shared
 * BaseApp.userBean and displayed with two decimals. initData computes the weekday once and stores
 * it in week. That value styles the withdrawal button and also gates its click, so withdrawal
 * opens only if the screen was set up on a Monday.
 */
package com.obnoria.zyeducation.activity.personal

import android.content.Intent
import android.graphics.Color
import android.view.View
import com.blankj.utilcode.util.ToastUtils
import com.obnoria.zyeducation.BaseApp
import com.obnoria.zyeducation.R
import com.obnoria.zyeducation.activity.BaseActivity
import com.obnoria.zyeducation.bean.ResultBean
import com.obnoria.zyeducation.http.HttpManager
import com.obnoria.zyeducation.http.HttpRequest
import com.obnoria.zyeducation.http.MyObservableSubscriber
import com.obnoria.zyeducation.utils.ImageLoader
import com.obnoria.zyeducation.utils.MyBarUtils
import kotlinx.android.synthetic.main.activity_my_wallet.*
import java.util.Calendar

class MyWalletActivity : BaseActivity(), View.OnClickListener {

    override fun layoutId(): Int {
        return R.layout.activity_my_wallet
    }

    /**
     * Holds DAY_OF_WEEK minus one as set in initData, so 1 means Monday and 0 means Sunday; it is
     * not recomputed while the screen stays open.
     */
    private var week = 0

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btnBack -> {
                finish()
            }
            R.id.tvToWithdrawal -> {
                // On any other day the tap does nothing and shows no message.
                if (week == 1) {
                    startActivity(Intent(this, WalletWithdrawalActivity::class.java))
                }
            }
            R.id.tvToIncome -> {//收益明细
                startActivity(Intent(this, IncomeListActivity::class.java))
            }
            R.id.tvWithdrawalRecord -> {//提现记录
                startActivity(Intent(this, WithdrawalRecordActivity::class.java))
            }
        }
    }

    override fun initView() {
        MyBarUtils.setTitle(this, true, titleView)
        ImageLoader.showImage(this, R.mipmap.img_qb_bag_wallet, imgBG1)
        ImageLoader.showImage(this, R.mipmap.img_zz, imgBG2)
    }

    override fun initData() {
        //判断今天是否周一
        val calendar = Calendar.getInstance()
        calendar.add(Calendar.DATE, 0)//+1今天的时间加一天
        // Calendar numbers days from SUNDAY = 1, so a Monday (2) yields 1 and a Saturday (7)
        // yields 6.
        week = calendar[Calendar.DAY_OF_WEEK] - 1
        if (week == 1) {
            tvToWithdrawal.setBackgroundResource(R.drawable.bg_arc_4_fff)
            tvToWithdrawal.setTextColor(Color.parseColor("#FF5339"))
        } else {
            tvToWithdrawal.setBackgroundResource(R.drawable.bg_arc_4_66fff)
            tvToWithdrawal.setTextColor(Color.parseColor("#FFFFFF"))
        }

        titleView.btnBack.setOnClickListener(this)
        tvToWithdrawal.setOnClickListener(this)
        tvWithdrawalRecord.setOnClickListener(this)
        tvToIncome.setOnClickListener(this)
    }

    override fun onResume() {
        super.onResume()
        // The balance is refreshed whenever this screen comes back to the foreground, for example
        // after the withdrawal screen closes.
        getBalance()
    }

    private fun getBalance(){
        HttpRequest<ResultBean<String>>().send(HttpManager.request().getBalance(), object : MyObservableSubscriber<ResultBean<String>>(this) {
            override fun onSuccess(data: ResultBean<String>) {
                if (data.isSuccess) {
                    val balanceStr=data.data
                    if (balanceStr!=null){
                        val userBean=BaseApp.userBean
                        userBean?.balance= balanceStr.toDouble()
                        // The string is parsed again and formatted with the default locale, so
                        // "12.5" shows as 12.50. A null data field leaves both the text and the
                        // stored balance unchanged.
                        tvBalance.text="${String.format("%.2f",balanceStr.toDouble())}"
                    }

                } else {
                    ToastUtils.showShort(data.msg)
                }
            }

            override fun onFailed(error: String) {
                ToastUtils.showShort(error)
            }

        })
    }


}
