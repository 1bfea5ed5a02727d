/*
 * Base RxJava Observer for HTTP calls. It can show a loading dialog, passes each emitted value to
 * onSuccess, and on error maps the exception text to a message for onFailed. The dialog is
 * dismissed and then dropped on completion or error, so a reused instance never shows it again.
 */
package com.obnoria.zyeducation.http

import android.app.Activity
import android.app.Dialog

import com.blankj.utilcode.util.LogUtils
import com.obnoria.zyeducation.custom.CusDialog

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

abstract class MyObservableSubscriber<T> : Observer<T>, FailedCallback {

    /**
     * Null when no activity was given, or after the dialog has been dismissed.
     */
    private var dialog: Dialog? = null

    constructor()

    /**
     * Shows the dialog at construction, before subscription, so it stays visible while the request
     * runs. With a null activity no dialog is created, and the subscriber behaves like the
     * no-argument one.
     */
    constructor(activity: Activity?) {
        if (dialog == null && activity != null) {
            dialog = CusDialog.showLoading(activity)
        }
        if (dialog != null && !dialog!!.isShowing) {
            dialog?.show()
        }
    }

    override
    /**
     * The Disposable is ignored, so this subscriber cannot cancel its own request.
     */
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
    /**
     * Matching is a case-insensitive substring search on e.toString(), which includes the class
     * name and message. The first matching entry wins, so the order of the checks matters when two
     * texts overlap. Errors that match nothing go to onFailed as raw text and are logged twice.
     */
    fun onError(e: Throwable) {
        val toString = e.toString()
        if (toString.contains(HttpConstants.FAIL_TIMEOUT.errorText, true)) {
            onFailed(HttpConstants.FAIL_TIMEOUT.message)
        } else if (toString.contains(HttpConstants.FAIL_JOSNPARSEEROOR.errorText, true)) {
            onFailed(HttpConstants.FAIL_JOSNPARSEEROOR.message)
        } else if (toString.contains(HttpConstants.FAIL_400.errorText, true)) {
            onFailed(HttpConstants.FAIL_400.message)
        } else if (toString.contains(HttpConstants.FAIL_404.errorText, true)) {
            onFailed(HttpConstants.FAIL_404.message)
        } else if (toString.contains(HttpConstants.FAIL_401.errorText, true)) {
            onFailed(HttpConstants.FAIL_401.message)
        } else if (toString.contains(HttpConstants.FAIL_411.errorText, true)) {
            onFailed(HttpConstants.FAIL_411.message)
        } else if (toString.contains(HttpConstants.FAIL_413.errorText, true)) {
            onFailed(HttpConstants.FAIL_413.message)
        } else if (toString.contains(HttpConstants.FAIL_500.errorText, true)) {
            onFailed(HttpConstants.FAIL_500.message)
        } else if (toString.contains(HttpConstants.FAIL_TIMEOUT2.errorText, true)) {
            onFailed(HttpConstants.FAIL_TIMEOUT2.message)
        } else if (toString.contains(HttpConstants.FAIL_UNKNOWNHOST.errorText, true)) {
            onFailed(HttpConstants.FAIL_UNKNOWNHOST.message)
        } else {
            onFailed(e.toString())
            LogUtils.e("====获取异常===" + e.toString())
        }
        LogUtils.e("====获取出错===" + e.toString())

        // Runs after onFailed, so the dialog is still showing while the failure callback executes.
        if (dialog != null && dialog!!.isShowing) {
            dialog?.dismiss()
            dialog = null
        }
    }

    override
    fun onNext(t: T) {
        onSuccess(t)
    }

    /**
     * Runs once per emitted value, on whichever scheduler the caller observes on.
     */
    abstract fun onSuccess(t: T)
}
