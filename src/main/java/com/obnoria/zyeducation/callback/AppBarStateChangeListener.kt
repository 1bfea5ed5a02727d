/*
 * Turns each AppBarLayout offset callback into one of three coarse states and passes it to the
 * subclass through onStateChanged. An offset of 0 means expanded, and an absolute offset at or
 * past totalScrollRange means collapsed. Anything in between is idle.
 */
package com.obnoria.zyeducation.callback

import com.google.android.material.appbar.AppBarLayout

abstract class AppBarStateChangeListener : AppBarLayout.OnOffsetChangedListener {

    enum class State {
        EXPANDED,      //展开
        COLLAPSED,    //折叠
        IDLE          //中间状态
    }

    // Reports the state on every offset change, even if it is unchanged.
    override
    fun onOffsetChanged(appBarLayout: AppBarLayout, offset: Int) {
        var currentState = State.IDLE
        if (offset == 0) {
            onStateChanged(appBarLayout, State.EXPANDED)
            currentState = State.EXPANDED
        } else if (Math.abs(offset) >= appBarLayout.totalScrollRange) {
            onStateChanged(appBarLayout, State.COLLAPSED)
            currentState = State.COLLAPSED
        } else {
            onStateChanged(appBarLayout, State.IDLE)
            currentState = State.IDLE
        }
    }

    abstract
    fun onStateChanged(appBarLayout: AppBarLayout, state: State)
}
