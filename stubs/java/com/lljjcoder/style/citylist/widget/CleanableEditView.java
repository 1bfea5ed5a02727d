// Stand-in for citypicker (com.lljjcoder.style.citylist.widget): an EditText with a clear icon at
// its end while it has focus and text; tapping the icon empties it.
package com.lljjcoder.style.citylist.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

public class CleanableEditView extends EditText {
    private final Drawable clear;

    public CleanableEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        clear = context.getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
        int size = Math.round(getTextSize());
        clear.setBounds(0, 0, size, size);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateIcon();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        updateIcon();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() > getWidth() - getPaddingRight() - clear.getBounds().width()) {
            setText("");
        }
        return super.onTouchEvent(event);
    }

    private void updateIcon() {
        Drawable[] d = getCompoundDrawables();
        setCompoundDrawables(d[0], d[1], hasFocus() && length() > 0 ? clear : null, d[3]);
    }
}
