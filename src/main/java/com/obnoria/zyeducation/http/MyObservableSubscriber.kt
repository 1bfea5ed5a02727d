package com.obnoria.zyeducation.http

import android.app.Activity
import android.app.Dialog

import com.blankj.utilcode.util.LogUtils
import com.obnoria.zyeducation.custom.CusDialog

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

abstract class MyObservableSubscriber<T> : Observer<T>, FailedCallback {

    private var dialog: Dialog? = null

    constructor()

    constructor(activity: Activity?) {
        if (dialog == null && activity != null) {
            dialog = CusDialog.showLoading(activity)
        }
        if (dialog != null && !dialog!!.isShowing) {
            dialog?.show()
        }
    }

    override
    fun onSubscribe(d: Disposable) {
    }

    override
    fun onComplete() {
        if (dialog != null && dialog!!.isShowing) {
            dialog?.dismiss()
            dialog = null
        }
    }

    override
    fun onError(e: Throwable) {
        val toString = e.toString()
        if (toString.contains(HttpConstants.FAIL_TIMEOUT.v1, true)) {
            onFailed(HttpConstants.FAIL_TIMEOUT.v2)
        } else if (toString.contains(HttpConstants.FAIL_JOSNPARSEEROOR.v1, true)) {
            onFailed(HttpConstants.FAIL_JOSNPARSEEROOR.v2)
        } else if (toString.contains(HttpConstants.FAIL_400.v1, true)) {
            onFailed(HttpConstants.FAIL_400.v2)
        } else if (toString.contains(HttpConstants.FAIL_404.v1, true)) {
            onFailed(HttpConstants.FAIL_404.v2)
        } else if (toString.contains(HttpConstants.FAIL_401.v1, true)) {
            onFailed(HttpConstants.FAIL_401.v2)
        } else if (toString.contains(HttpConstants.FAIL_411.v1, true)) {
            onFailed(HttpConstants.FAIL_411.v2)
        } else if (toString.contains(HttpConstants.FAIL_413.v1, true)) {
            onFailed(HttpConstants.FAIL_413.v2)
        } else if (toString.contains(HttpConstants.FAIL_500.v1, true)) {
            onFailed(HttpConstants.FAIL_500.v2)
        } else if (toString.contains(HttpConstants.FAIL_TIMEOUT2.v1, true)) {
            onFailed(HttpConstants.FAIL_TIMEOUT2.v2)
        } else if (toString.contains(HttpConstants.FAIL_UNKNOWNHOST.v1, true)) {
            onFailed(HttpConstants.FAIL_UNKNOWNHOST.v2)
        } else {
            onFailed(e.toString())
            LogUtils.e("====获取异常===" + e.toString())
        }
        LogUtils.e("====获取出错===" + e.toString())

        if (dialog != null && dialog!!.isShowing) {
            dialog?.dismiss()
            dialog = null
        }
    }

    override
    fun onNext(t: T) {
        onSuccess(t)
    }

    abstract fun onSuccess(t: T)
}
