package com.fenvivia.android.weiget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.fenvivia.android.R;
import com.github.why168.listener.OnBannerItemClickListener;
import com.github.why168.listener.OnLoadImageViewListener;
import com.github.why168.modle.BannerInfo;
import com.github.why168.modle.LoopStyle;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * Home banner: a ViewPager of images that moves on by itself every loop_ms, each move taking
 * loop_duration, endlessly (after the last slide comes the first), with a row of dots at the
 * bottom marking the current slide. A touch holds the loop until the finger lifts.
 * <p>
 * Use: the setLoop_* settings, initializeData(context) (builds the pager and dots afresh),
 * the two listeners, then setLoopData(list). OnLoadImageViewListener makes each slide's
 * ImageView and loads BannerInfo.url into it; a tap on a slide calls OnBannerItemClickListener
 * with its index in the list. An empty list shows one slide of the app's default banner image,
 * whose url is the drawable id R.drawable.banner1 (an Integer) and which takes no taps.
 */
public class LoopViewPagerLayout extends RelativeLayout {

    /**
     * Pages offered by the adapter when there is more than one slide; the pager starts in the
     * middle, so it can run in either direction for a long time.
     */
    private static final int LOOP_PAGES = 100000;

    private int loop_ms = 4000;
    private int loop_duration = 800;
    private LoopStyle loop_style = LoopStyle.Empty;

    private ViewPager mViewPager;
    private LinearLayout mIndicatorLayout;
    private final ArrayList<BannerInfo> mBannerInfos = new ArrayList<>();
    /**
     * False while the default slide is shown, which does not answer taps.
     */
    private boolean mClickable;
    private OnLoadImageViewListener mOnLoadImageViewListener;
    private OnBannerItemClickListener mOnBannerItemClickListener;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mLooping;
    /**
     * True while an automatic move runs, which takes loop_duration.
     */
    private boolean mAutoMove;

    private final Runnable mLoopTask = new Runnable() {
        @Override
        public void run() {
            // With one slide or none the task stops of its own accord and does not repost.
            if (mViewPager != null && mBannerInfos.size() > 1) {
                mAutoMove = true;
                // setCurrentItem starts the scroll before it returns, so LoopScroller sees the
                // flag for this move only.
                mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1, true);
                mAutoMove = false;
                // The task reposts itself, which keeps a single chain running. stopLoop ends it by
                // removing the callback.
                mHandler.postDelayed(this, loop_ms);
            }
        }
    };

    public LoopViewPagerLayout(Context context) {
        super(context);
    }

    public LoopViewPagerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoopViewPagerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Time a slide stays before the next one comes, in ms.
     */
    public void setLoop_ms(int loop_ms) {
        this.loop_ms = loop_ms;
    }

    /**
     * Time one automatic move takes, in ms.
     */
    public void setLoop_duration(int loop_duration) {
        this.loop_duration = loop_duration;
    }

    /**
     * How a slide gives way to the next; Empty is the plain slide.
     */
    public void setLoop_style(LoopStyle loop_style) {
        this.loop_style = loop_style;
    }

    public void setOnLoadImageViewListener(OnLoadImageViewListener onLoadImageViewListener) {
        this.mOnLoadImageViewListener = onLoadImageViewListener;
    }

    public void setOnBannerItemClickListener(OnBannerItemClickListener onBannerItemClickListener) {
        this.mOnBannerItemClickListener = onBannerItemClickListener;
    }

    /**
     * Builds the pager and the dot row afresh, dropping any earlier slides.
     */
    public void initializeData(Context context) {
        // Stopped first, so no pending move fires while the views are rebuilt.
        stopLoop();
        removeAllViews();
        mBannerInfos.clear();

        mViewPager = new ViewPager(context);
        mViewPager.setOverScrollMode(OVER_SCROLL_NEVER);
        // The scroller is swapped before the pager runs any move.
        setScrollerDuration(context);
        addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mIndicatorLayout = new LinearLayout(context);
        mIndicatorLayout.setOrientation(LinearLayout.HORIZONTAL);
        mIndicatorLayout.setGravity(Gravity.CENTER);
        LayoutParams indicatorParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        indicatorParams.addRule(ALIGN_PARENT_BOTTOM);
        indicatorParams.bottomMargin = dp(8);
        addView(mIndicatorLayout, indicatorParams);

        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Maps a page in 0..LOOP_PAGES to the slide's index in the list.
                selectIndicator(realIndex(position));
            }
        });
    }

    /**
     * Shows these slides (or the default one when the list is empty) and starts the loop.
     */
    public void setLoopData(ArrayList<BannerInfo> data) {
        if (mViewPager == null) {
            initializeData(getContext());
        }
        stopLoop();
        mBannerInfos.clear();
        if (data == null || data.isEmpty()) {
            mBannerInfos.add(new BannerInfo(Integer.valueOf(R.drawable.banner1), ""));
            mClickable = false;
        } else {
            mBannerInfos.addAll(data);
            mClickable = true;
        }
        // The dots must exist before setCurrentItem, whose page change updates them.
        buildIndicators();
        // The adapter gets the caller's list only to hand back on a tap. It is null or empty when
        // the default slide shows, and then no taps are set.
        mViewPager.setAdapter(new LoopAdapter(data));
        if (mBannerInfos.size() > 1) {
            int middle = LOOP_PAGES / 2;
            // Starts on slide 0 near the middle. For example, 3 slides give 50000 - 50000 % 3 =
            // 49998, and 49998 % 3 = 0.
            mViewPager.setCurrentItem(middle - middle % mBannerInfos.size(), false);
        }
        // With one slide there are no dots, so this does nothing.
        selectIndicator(0);
        startLoop();
    }

    private int realIndex(int position) {
        // The list is empty only between initializeData and setLoopData.
        return mBannerInfos.isEmpty() ? 0 : position % mBannerInfos.size();
    }

    private void buildIndicators() {
        mIndicatorLayout.removeAllViews();
        // A single slide, including the default one, shows no dots.
        if (mBannerInfos.size() <= 1) {
            return;
        }
        for (int i = 0; i < mBannerInfos.size(); i++) {
            View dot = new View(getContext());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp(6), dp(6));
            lp.leftMargin = dp(3);
            lp.rightMargin = dp(3);
            mIndicatorLayout.addView(dot, lp);
        }
    }

    private void selectIndicator(int index) {
        for (int i = 0; i < mIndicatorLayout.getChildCount(); i++) {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            // White marks the current slide; the others are half-transparent white.
            dot.setColor(i == index ? 0xFFFFFFFF : 0x80FFFFFF);
            mIndicatorLayout.getChildAt(i).setBackgroundDrawable(dot);
        }
    }

    private void startLoop() {
        // mLooping keeps a second chain from starting. A loop_ms of 0 or less turns the loop off.
        if (!mLooping && mBannerInfos.size() > 1 && loop_ms > 0) {
            mLooping = true;
            mHandler.postDelayed(mLoopTask, loop_ms);
        }
    }

    private void stopLoop() {
        mLooping = false;
        mHandler.removeCallbacks(mLoopTask);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A touch holds the loop, and lifting or cancel starts it again. super still gets the
        // event, so the pager can be swiped.
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                stopLoop();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                startLoop();
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts the loop on reattach; the slides are kept.
        startLoop();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stopped before detach, so the main-thread handler holds no move for a detached view.
        stopLoop();
        super.onDetachedFromWindow();
    }

    /**
     * Gives the pager a scroller whose automatic moves take loop_duration; a move after a swipe
     * keeps the duration the pager asks for.
     */
    private void setScrollerDuration(Context context) {
        try {
            // Private ViewPager fields are read by name. If either is absent, the catch leaves the
            // default scroller in place.
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            Field interpolatorField = ViewPager.class.getDeclaredField("sInterpolator");
            interpolatorField.setAccessible(true);
            field.set(mViewPager, new LoopScroller(context, (Interpolator) interpolatorField.get(null)));
        } catch (Exception e) {
            // the pager keeps its own scroller and default speed
        }
    }

    private class LoopScroller extends Scroller {
        LoopScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // mAutoMove is true only inside the loop task's setCurrentItem, so swipes and taps
            // keep the pager's own duration.
            super.startScroll(startX, startY, dx, dy, mAutoMove ? loop_duration : duration);
        }
    }

    private int dp(int value) {
        // Rounds to the nearest pixel. For example, 3dp at density 1.5 gives 4.5 + 0.5, which
        // becomes 5.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    private class LoopAdapter extends PagerAdapter {

        /**
         * The caller's list, handed back on a tap.
         */
        private final ArrayList<BannerInfo> mData;

        LoopAdapter(ArrayList<BannerInfo> data) {
            mData = data;
        }

        @Override
        public int getCount() {
            // A single slide gives one page, so it cannot be swiped around.
            return mBannerInfos.size() > 1 ? LOOP_PAGES : mBannerInfos.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Pages repeat the list, so the page is mapped to a list index.
            final int index = realIndex(position);
            ImageView imageView;
            if (mOnLoadImageViewListener != null) {
                imageView = mOnLoadImageViewListener.createImageView(getContext());
            } else {
                imageView = new ImageView(getContext());
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
            Object url = mBannerInfos.get(index).url;
            if (mOnLoadImageViewListener != null) {
                mOnLoadImageViewListener.onLoadImageView(imageView, url);
            } else if (url instanceof Integer) {
                imageView.setImageResource((Integer) url);
            }
            // The default slide gets no tap listener.
            if (mClickable) {
                imageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOnBannerItemClickListener != null) {
                            mOnBannerItemClickListener.onBannerClick(index, mData);
                        }
                    }
                });
            }
            container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            // The view itself is the page key, which isViewFromObject relies on.
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
