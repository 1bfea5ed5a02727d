/*
 * Collects a withdrawal amount and method, checks the amount against the cached account balance,
 * and passes both to WithdrawalNextActivity. initView formats the balance from BaseApp.userBean
 * into price and limits what editPrice accepts, and the radio group sets type. On Next, the typed
 * amount is validated and the next screen is opened with request code 1. When that screen returns
 * RESULT_OK, the input is cleared and getBalance reloads the balance from the server into price,
 * the shared user bean and the label.
 */
package com.obnoria.zyeducation.activity.personal

import android.app.Activity
import android.content.Intent
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import com.blankj.utilcode.util.ToastUtils
import com.obnoria.zyeducation.BaseApp
import com.obnoria.zyeducation.R
import com.obnoria.zyeducation.activity.BaseActivity
import com.obnoria.zyeducation.bean.ResultBean
import com.obnoria.zyeducation.http.HttpManager
import com.obnoria.zyeducation.http.HttpRequest
import com.obnoria.zyeducation.http.MyObservableSubscriber
import com.obnoria.zyeducation.utils.MyBarUtils
import kotlinx.android.synthetic.main.activity_wallet_withdrawal.*
import java.util.Locale

/**
 * 钱包提现
 */
class WalletWithdrawalActivity : BaseActivity(), View.OnClickListener {
    //0：支付宝，1：银行卡
    private var type=0
    /**
     * Current balance as text. It is the upper limit on Next and the value filled in by the
     * all-balance row, and it stays empty if no user bean is present.
     */
    private var price=""
    override fun layoutId(): Int {
        return R.layout.activity_wallet_withdrawal
    }

    override fun initView() {
        MyBarUtils.setTitleRL(this,true,titleView)
        if (BaseApp.userBean!=null){
            price = String.format(Locale.US, "%.2f", BaseApp.userBean?.balance)
            tvBalance.text="余额¥${price}，"
        }
        editPrice.addTextChangedListener(object:TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                // A lone dot is removed so the amount cannot start with a decimal point.
                if (s!=null&&s.length<=1&&"." == s.toString()){
                    s.clear()
                }else{
                    val text = s.toString()
                    if (text.contains(".")){
                        // If more than two digits follow the dot, the last character is dropped;
                        // for example, "12.345" becomes "12.34". Deleting inside afterTextChanged
                        // triggers it again, so the rules are rechecked on the shortened text.
                        if (text.substring(text.indexOf(".")+1,text.length).length>2){
                            s?.delete(text.length - 1, text.length)
                        }
                    }else{
                        // Without a dot, the whole part is capped at nine digits: a tenth
                        // character at index 9 is removed, so "1234567890" becomes "123456789".
                        if (text.length>=10)
                            s?.delete(9,10)
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        // Only rb2 switches to type 1 and rb1 switches back; type starts at 0.
        rgType.setOnCheckedChangeListener { group, checkedId ->
            when(checkedId){
                R.id.rb1->{
                    type=0
                }
                R.id.rb2->{
                    type=1
                }
            }
        }
    }

    override fun initData() {
        titleView.btnBack.setOnClickListener(this)
        tvNext.setOnClickListener(this)
        linBalanceAll.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.btnBack->{
                finish()
            }
            R.id.tvNext->{
                // This local shadows the field, so from here on this.price is the balance and
                // price is the typed amount.
                val price = editPrice.text.toString().trim()
                // Checks run in order: empty input, unknown balance, amount above balance, amount
                // below 1. For example, with a balance of "50.00", entering "60" shows the
                // insufficient-balance toast and "0.5" shows the minimum-amount toast.
                if (TextUtils.isEmpty(price)){
                    ToastUtils.showShort("请输入提现金额")
                }else if (TextUtils.isEmpty(this.price)){
                    ToastUtils.showShort("余额不足")
                }else if (price.toDouble()>this.price.toDouble()){
                    ToastUtils.showShort("余额不足")
                }else if (price.toDouble() < 1){
                    ToastUtils.showShort("提现金额不能低于1元")
                }else{
                    // Request code 1 is the value onActivityResult checks for.
                    startActivityForResult(Intent(this, WithdrawalNextActivity::class.java)
                        .putExtra("type",type)
                        .putExtra("price",price),1)
                }
            }
            R.id.linBalanceAll->{
                if (BaseApp.userBean!=null){
                    // Fills in the whole balance and places the cursor after it.
                    editPrice.setText(price)
                    editPrice.setSelection(price.length)
                }else{
                    editPrice.setText("")
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful return from the withdrawal screen clears the amount and refetches the
        // balance.
        if (requestCode==1&&resultCode== Activity.RESULT_OK){
            editPrice.setText("")
            getBalance()
        }
    }


    private fun getBalance(){
        HttpRequest<ResultBean<String>>().send(HttpManager.request().getBalance(),object : MyObservableSubscriber<ResultBean<String>>(this@WalletWithdrawalActivity){
            override fun onSuccess(t: ResultBean<String>) {
                if (t.isSuccess){
                    t.data?.let {data->
                        price=data
                        BaseApp.userBean?.balance=data.toDouble()
                        tvBalance.text=String.format("余额¥%.2f，",data.toDouble())
                    }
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
