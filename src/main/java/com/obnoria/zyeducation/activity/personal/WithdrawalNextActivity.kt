/*
 * Second step of a withdrawal: collects the receiving account for the method and amount chosen on
 * the previous screen and submits them. initView reads both extras and shows the bank row only for
 * type 1. onClick validates the fields, copies them into paramMap and calls withdrawal. A
 * successful response sets RESULT_OK and finishes, which tells the caller to reload its balance.
 */
package com.obnoria.zyeducation.activity.personal

import android.app.Activity
import android.text.TextUtils
import android.view.View
import com.blankj.utilcode.util.ToastUtils
import com.obnoria.zyeducation.R
import com.obnoria.zyeducation.activity.BaseActivity
import com.obnoria.zyeducation.bean.ResultBean
import com.obnoria.zyeducation.http.HttpManager
import com.obnoria.zyeducation.http.HttpRequest
import com.obnoria.zyeducation.http.MyObservableSubscriber
import com.obnoria.zyeducation.utils.MyBarUtils
import kotlinx.android.synthetic.main.activity_withdrawal_next.*
import java.util.HashMap

/**
 * 提现
 */
class WithdrawalNextActivity : BaseActivity(), View.OnClickListener {
    //0：支付宝，1：银行卡
    private var type=0
    /**
     * Amount exactly as typed on the previous screen; it is sent unchanged as cashMoney.
     */
    private var price=""
    override fun layoutId(): Int {
        return R.layout.activity_withdrawal_next
    }

    override fun initView() {
        MyBarUtils.setTitleRL(this,true,titleView)
        // The intent must carry extras or this throws; WalletWithdrawalActivity always puts both
        // type and price.
        type=intent.extras!!.getInt("type",0)
        price=intent.extras!!.getString("price","")
        // Type 0 hides the bank row and labels the fields as an account; any other value shows the
        // row and labels the fields as a card number.
        if (type==0){
            linBank.visibility=View.GONE
            tvAccount1.text="提现账号"
            tvAccount2.text="确认账号"
            tvType.text="支付宝"

        }else{
            tvAccount1.text="提现卡号"
            tvAccount2.text="确认卡号"
            tvType.text="银行卡"
            linBank.visibility=View.VISIBLE
        }
    }

    override fun initData() {
        titleView.btnBack.setOnClickListener(this)
        tvSubmit.setOnClickListener(this)

    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.btnBack->{
                finish()
            }
            R.id.tvSubmit->{
                val bank = editBank.text.toString().trim()
                val cardNo = editCardNo.text.toString().trim()
                val confirmCardNo = editCardNo2.text.toString().trim()
                val payee = editNickname.text.toString().trim()
                // Type 1 also needs an opening bank. Both types need a non-empty account entered
                // twice identically, and each check stops at its first failure with a toast.
                if (type==1){
                    if (TextUtils.isEmpty(bank)){
                        ToastUtils.showShort("请输入开户行")
                        return
                    }
                    if (TextUtils.isEmpty(cardNo)){
                        ToastUtils.showShort("请输入提现卡号")
                        return
                    }
                    if (TextUtils.isEmpty(confirmCardNo)){
                        ToastUtils.showShort("请输入确认卡号")
                        return
                    }
                    if (cardNo!=confirmCardNo){
                        ToastUtils.showShort("卡号输入不一致")
                        return
                    }
                    // cashType tells the server which method is used: bankCard here, alipay in the
                    // other branch.
                    paramMap["cashType"]="bankCard"
                    paramMap["openingBank"]=bank
                }else{
                    if (TextUtils.isEmpty(cardNo)){
                        ToastUtils.showShort("请输入提现账号")
                        return
                    }
                    if (TextUtils.isEmpty(confirmCardNo)){
                        ToastUtils.showShort("请输入确认账号")
                        return
                    }
                    if (cardNo!=confirmCardNo){
                        ToastUtils.showShort("账号输入不一致")
                        return
                    }
                    paramMap["cashType"]="alipay"
                }
                // These keys are written before the payee check, so an empty payee returns after
                // the map has been updated but before any request is sent.
                paramMap["cashMoney"]=price
                paramMap["payee"]=payee
                paramMap["cashAccount"]=cardNo
                if (TextUtils.isEmpty(payee)){
                    ToastUtils.showShort("请输入收款人")
                    return
                }
                withdrawal()
            }
        }
    }

    /**
     * Held as a field, so entries persist across taps and each submit overwrites only the keys it
     * sets.
     */
    private val paramMap=HashMap<String,String>()
    private fun withdrawal(){
        HttpRequest<ResultBean<String>>().send(HttpManager.request().withdrawal(paramMap),object : MyObservableSubscriber<ResultBean<String>>(this@WithdrawalNextActivity){
            override fun onSuccess(t: ResultBean<String>) {
                // Only a success flag closes the screen; otherwise the server message is shown and
                // the form stays open for another try.
                if (t.isSuccess){
                    ToastUtils.showShort("提交成功")
                    setResult(Activity.RESULT_OK)
                    finish()
                }else{
                    ToastUtils.showShort(t.msg)
                }
            }

            override fun onFailed(message: String?) {
                ToastUtils.showShort(message)
            }
        })
    }
}
