package com.obnoria.zyeducation.callback

/**
 * Receives the data item bound to the clicked entry, typed as T.
 */
interface OnItemClickListener<T> {

    fun onClick(data: T)
}
