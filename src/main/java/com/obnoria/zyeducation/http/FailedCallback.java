package com.obnoria.zyeducation.http;

/**
 * The failure callback of MyObservableSubscriber. It is declared in Java so that Kotlin subclasses
 * may override it with either onFailed(msg: String) or onFailed(msg: String?).
 */
public interface FailedCallback {

    void onFailed(String msg);
}
