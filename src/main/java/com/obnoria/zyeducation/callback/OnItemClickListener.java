package com.obnoria.zyeducation.callback;

/**
 * Receives the data item bound to the clicked entry, typed as T.
 * Declared in Java so Kotlin implementations may take the value as T or T?.
 */
public interface OnItemClickListener<T> {

    void onClick(T data);
}
