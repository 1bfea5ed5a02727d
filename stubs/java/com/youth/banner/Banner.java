// Stand-in for the youth Banner 1.4 library (com.youth.banner:banner): a FrameLayout with a
// ViewPager paging through images shown by an ImageLoader, optional dots and timed auto play.
package com.youth.banner;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoaderInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the real Banner, whose setters and start return the banner so calls can be chained, these
 * methods return nothing.
 */
public class Banner extends FrameLayout {
    private final ViewPager pager;
    private final LinearLayout dots;
    private final List<Object> images = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ImageLoaderInterface loader;
    private OnBannerListener bannerListener;
    private ViewPager.OnPageChangeListener pageListener;
    private int style = BannerConfig.CIRCLE_INDICATOR;
    private boolean autoPlay = true;
    private int delay = 2000;

    private final Runnable nextPage = new Runnable() {
        @Override
        public void run() {
            int count = images.size();
            if (count > 1) {
                // The real banner pads its pages with copies so auto play keeps moving forward;
                // here the modulo sends the last page back to index 0, so the pager scrolls back
                // across all pages.
                pager.setCurrentItem((pager.getCurrentItem() + 1) % count);
                handler.postDelayed(this, delay);
            }
        }
    };

    public Banner(Context context) {
        this(context, null);
    }

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        pager.setId(View.generateViewId());
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        dots = new LinearLayout(context);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        lp.bottomMargin = dp(10);
        addView(dots, lp);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {
                if (pageListener != null) pageListener.onPageScrolled(position, offset, offsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                selectDot(position);
                if (pageListener != null) pageListener.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (pageListener != null) pageListener.onPageScrollStateChanged(state);
            }
        });
    }

    public void setBannerStyle(int bannerStyle) {
        style = bannerStyle;
    }

    public void setImageLoader(ImageLoaderInterface imageLoader) {
        loader = imageLoader;
    }

    public void setImages(List<?> imageUrls) {
        images.clear();
        if (imageUrls != null) images.addAll(imageUrls);
    }

    public void setBannerAnimation(Class<? extends ViewPager.PageTransformer> transformer) {
        try {
            pager.setPageTransformer(true, transformer.getDeclaredConstructor().newInstance());
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public void isAutoPlay(boolean isAutoPlay) {
        autoPlay = isAutoPlay;
    }

    public void setDelayTime(int delayTime) {
        delay = delayTime;
    }

    public void setOnBannerListener(OnBannerListener listener) {
        bannerListener = listener;
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pageListener = listener;
    }

    /** Builds the pages from the images set so far and shows the first one. */
    public void start() {
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return images.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            @SuppressWarnings("unchecked")
            public Object instantiateItem(ViewGroup container, final int position) {
                View view = loader.createImageView(getContext());
                loader.displayImage(getContext(), images.get(position), view);
                view.setOnClickListener(v -> {
                    if (bannerListener != null) bannerListener.OnBannerClick(position);
                });
                container.addView(view, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        dots.removeAllViews();
        if (style == BannerConfig.CIRCLE_INDICATOR && images.size() > 1) {
            for (int i = 0; i < images.size(); i++) {
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp(8), dp(8));
                lp.setMargins(dp(3), 0, dp(3), 0);
                dots.addView(new View(getContext()), lp);
            }
        }
        selectDot(0);
        if (!images.isEmpty() && pageListener != null) pageListener.onPageSelected(0);
        startAutoPlay();
    }

    public void startAutoPlay() {
        handler.removeCallbacks(nextPage);
        if (autoPlay) handler.postDelayed(nextPage, delay);
    }

    public void stopAutoPlay() {
        handler.removeCallbacks(nextPage);
    }

    public void releaseBanner() {
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * The real banner uses indicator drawables from its resources; this stub paints new ovals,
     * white for the selected page and translucent white for the rest.
     */
    private void selectDot(int position) {
        for (int i = 0; i < dots.getChildCount(); i++) {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(i == position ? Color.WHITE : 0x88FFFFFF);
            dots.getChildAt(i).setBackground(dot);
        }
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
