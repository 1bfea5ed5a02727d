package com.obnoria.zyeducation.callback;

/**
 * Generic single-method callback that delivers one value of type T.
 * Declared in Java so Kotlin implementations may take the value as T or T?, and callers may pass null.
 */
public interface OnCallback<T> {

    void callback(T data);
}
