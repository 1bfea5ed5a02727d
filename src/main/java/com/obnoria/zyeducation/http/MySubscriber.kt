/*
 * Turns an RxJava Flowable stream into two callbacks: onSuccess for each item and onFailed for an
 * error. The Activity constructor can also show a loading dialog, which is dismissed when the
 * stream completes or fails. onSubscribe requests Long.MAX_VALUE, so items arrive without
 * backpressure limits.
 */
package com.obnoria.zyeducation.http

import android.app.Activity
import android.app.Dialog

import com.obnoria.zyeducation.custom.CusDialog

import io.reactivex.FlowableSubscriber

import org.reactivestreams.Subscription

abstract class MySubscriber<T> : FlowableSubscriber<T> {
    private var dialog: Dialog? = null

    constructor() {
        this.dialog = null
    }

    /**
     * A null activity leaves dialog null, so nothing is shown now or dismissed later.
     */
    constructor(activity: Activity?) {
        if (dialog == null && activity != null) {
            dialog = CusDialog.showLoading(activity)
        }
        if (dialog != null) {
            if (!dialog!!.isShowing) {
                dialog!!.show()
            }
        }
    }

    abstract fun onSuccess(t: T)
    abstract fun onFailed(t: Throwable)

    override fun onComplete() {
        if (dialog != null) {
            if (dialog!!.isShowing) {
                dialog!!.dismiss()
                dialog = null;
            }
        }
    }

    override fun onSubscribe(s: Subscription) {
        s.request(Long.MAX_VALUE);
    }

    override fun onNext(t: T) {
        onSuccess(t)
    }

    override fun onError(t: Throwable) {
        // onFailed runs before the dismissal, so the dialog is still visible while the subclass
        // handles the error.
        onFailed(t)
        if (dialog != null) {
            if (dialog!!.isShowing) {
                dialog!!.dismiss()
                dialog = null;
            }
        }
    }

}
