// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout.SmartRefreshLayout): wraps one
// content child; a downward drag with the content at its top refreshes, reaching the end of the
// content (scroll or upward drag) loads more; a small spinner shows until finish*() is called.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * Unlike the real layout, which drags a header or footer with the finger and animates it back,
 * this stub leaves the content in place and only shows a small ProgressBar at the top or bottom.
 */
public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private boolean enableLoadMore = true;
    private boolean refreshing;
    private boolean loading;
    private ProgressBar spinner;
    private float downX;
    private float downY;
    private final int slop;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        slop = ViewConfiguration.get(context).getScaledTouchSlop() * 3;
    }

    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
        return this;
    }

    public RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
        return this;
    }

    public RefreshLayout setEnableLoadMore(boolean enabled) {
        enableLoadMore = enabled;
        return this;
    }

    /** Starts a refresh as if the user had pulled down. */
    public boolean autoRefresh() {
        if (refreshing || loading) return false;
        refreshing = true;
        showSpinner(Gravity.TOP);
        if (refreshListener != null) refreshListener.onRefresh(this);
        return true;
    }

    public RefreshLayout finishRefresh() {
        refreshing = false;
        if (!loading) hideSpinner();
        return this;
    }

    public RefreshLayout finishLoadMore() {
        loading = false;
        if (!refreshing) hideSpinner();
        return this;
    }

    private void loadMore() {
        if (!enableLoadMore || refreshing || loading) return;
        loading = true;
        showSpinner(Gravity.BOTTOM);
        if (loadMoreListener != null) loadMoreListener.onLoadMore(this);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        View content = getChildAt(0);
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && content != null) {
            float dy = ev.getY() - downY;
            if (Math.abs(dy) > slop && Math.abs(dy) > Math.abs(ev.getX() - downX)) {
                if (dy > 0 && !content.canScrollVertically(-1)) {
                    autoRefresh();
                } else if (dy < 0 && !content.canScrollVertically(1)) {
                    loadMore();
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (getChildCount() == 1) {
            child.setOnScrollChangeListener((v, x, y, oldX, oldY) -> {
                if (v.canScrollVertically(-1) && !v.canScrollVertically(1)) loadMore();
            });
        }
    }

    private void showSpinner(int gravity) {
        if (spinner == null) {
            spinner = new ProgressBar(getContext());
            int size = Math.round(32 * getResources().getDisplayMetrics().density);
            addView(spinner, new LayoutParams(size, size));
        }
        LayoutParams lp = (LayoutParams) spinner.getLayoutParams();
        lp.gravity = gravity | Gravity.CENTER_HORIZONTAL;
        spinner.setLayoutParams(lp);
        spinner.setVisibility(VISIBLE);
    }

    private void hideSpinner() {
        if (spinner != null) spinner.setVisibility(GONE);
    }
}
