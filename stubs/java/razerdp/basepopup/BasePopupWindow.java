// Stand-in for BasePopup 2.x (razerdp.basepopup.BasePopupWindow): a PopupWindow over a dimmed
// full-window (or below-anchor) background; the subclass content view is created in the
// constructor and placed by the popup gravity; tapping the dim area dismisses.
package razerdp.basepopup;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

public abstract class BasePopupWindow {
    private final Activity activity;
    private final FrameLayout root;
    private final FrameLayout holder;
    private final View contentView;
    private final PopupWindow window;
    private int gravity = Gravity.NO_GRAVITY;
    private int maxHeight;
    private boolean alignBackground;
    private boolean showing;

    public BasePopupWindow(Context context) {
        this(context, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public BasePopupWindow(Context context, int width, int height) {
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        activity = (Activity) context;
        root = new FrameLayout(activity);
        root.setBackgroundColor(0x8f000000);
        root.setOnClickListener(v -> dismiss());
        holder = new FrameLayout(activity) {
            @Override
            protected void onMeasure(int widthSpec, int heightSpec) {
                if (maxHeight > 0) {
                    heightSpec = MeasureSpec.makeMeasureSpec(
                            Math.min(maxHeight, MeasureSpec.getSize(heightSpec)), MeasureSpec.AT_MOST);
                }
                super.onMeasure(widthSpec, heightSpec);
            }
        };
        holder.setClickable(true);
        root.addView(holder, new FrameLayout.LayoutParams(width, height));
        contentView = onCreateContentView();
        if (contentView.getParent() == null) holder.addView(contentView);
        window = new PopupWindow(root, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.setFocusable(true);
        window.setOnDismissListener(() -> showing = false);
    }

    public abstract View onCreateContentView();

    protected Animation onCreateShowAnimation() {
        return null;
    }

    protected Animation onCreateDismissAnimation() {
        return null;
    }

    protected Animation getTranslateVerticalAnimation(float fromY, float toY, int duration) {
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
        animation.setDuration(duration);
        return animation;
    }

    public View createPopupById(int layoutId) {
        return LayoutInflater.from(activity).inflate(layoutId, holder, false);
    }

    public <T extends View> T findViewById(int id) {
        return contentView.findViewById(id);
    }

    public Activity getContext() {
        return activity;
    }

    public BasePopupWindow setBackPressEnable(boolean enable) {
        window.setFocusable(enable);
        return this;
    }

    public BasePopupWindow setPopupGravity(int popupGravity) {
        gravity = popupGravity;
        return this;
    }

    public BasePopupWindow setMaxHeight(int height) {
        maxHeight = height;
        return this;
    }

    /** The dimmed background starts below the anchor (shows with an anchor always do this here). */
    public BasePopupWindow setAlignBackground(boolean align) {
        // The stored value is never read here, whereas BasePopup dims the whole window unless this
        // flag is set.
        alignBackground = align;
        return this;
    }

    public boolean isShowing() {
        return showing;
    }

    /** Centered (or at the popup gravity) over the whole window. */
    public void showPopupWindow() {
        place(gravity == Gravity.NO_GRAVITY ? Gravity.CENTER : gravity);
        window.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        window.showAtLocation(activity.getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);
        afterShow();
    }

    /** Below the anchor, filling the rest of the window. */
    public void showPopupWindow(View anchor) {
        place(gravity == Gravity.NO_GRAVITY ? Gravity.TOP | Gravity.CENTER_HORIZONTAL : gravity);
        int[] location = new int[2];
        anchor.getLocationInWindow(location);
        int below = activity.getWindow().getDecorView().getHeight() - location[1] - anchor.getHeight();
        window.setHeight(below > 0 ? below : ViewGroup.LayoutParams.MATCH_PARENT);
        window.showAsDropDown(anchor);
        afterShow();
    }

    public void dismiss() {
        if (!showing) return;
        showing = false;
        Animation animation = onCreateDismissAnimation();
        if (animation == null) {
            window.dismiss();
            return;
        }
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation a) {
            }

            @Override
            public void onAnimationEnd(Animation a) {
                if (!showing) window.dismiss();
            }

            @Override
            public void onAnimationRepeat(Animation a) {
            }
        });
        contentView.startAnimation(animation);
    }

    private void place(int popupGravity) {
        if (window.isShowing()) window.dismiss();
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) holder.getLayoutParams();
        lp.gravity = popupGravity;
        holder.setLayoutParams(lp);
    }

    private void afterShow() {
        showing = true;
        Animation animation = onCreateShowAnimation();
        if (animation != null) contentView.startAnimation(animation);
    }
}
