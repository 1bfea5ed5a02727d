package com.obnoria.zyeducation.callback

/**
 * Generic single-method callback that delivers one value of type T.
 */
interface OnCallback<T> {

    fun callback( data: T)
}
