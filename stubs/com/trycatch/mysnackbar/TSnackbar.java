/* Stand-in for the unserved com.trycatch mysnackbar library: TSnackbar shows a one-line message bar
 * at the top of the window that holds the given view, for a short or long time or until dismissed,
 * coloured after its Prompt, with an optional action and a progress spinner. A bar shown in a window
 * replaces the one shown there before. Built in code, no resources. */
package com.trycatch.mysnackbar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.lang.ref.WeakReference;

public class TSnackbar {

    public static final int LENGTH_INDEFINITE = -2;
    public static final int LENGTH_SHORT = -1;
    public static final int LENGTH_LONG = 0;

    /** The bar slides in from the top edge. */
    public static final int APPEAR_FROM_TOP_TO_DOWN = 0;

    private static final int SHORT_MS = 1500;
    private static final int LONG_MS = 2750;
    private static final int ANIMATION_MS = 250;

    private static WeakReference<TSnackbar> current;

    private final ViewGroup parent;
    private final Context context;
    private final LinearLayout barView;
    private final TextView messageView;
    private final int duration;
    private final int appearDirection;
    private TextView actionView;
    private final Runnable dismissTask = new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    };

    private TSnackbar(ViewGroup parent, CharSequence text, int duration, int appearDirection) {
        this.parent = parent;
        this.context = parent.getContext();
        this.duration = duration;
        this.appearDirection = appearDirection;

        barView = new LinearLayout(context);
        barView.setOrientation(LinearLayout.HORIZONTAL);
        barView.setGravity(Gravity.CENTER_VERTICAL);
        barView.setMinimumHeight(dp(48));
        barView.setPadding(dp(16), dp(12), dp(16), dp(12));
        barView.setBackgroundColor(0xFF323232);
        barView.setClickable(true);

        messageView = new TextView(context);
        messageView.setTextColor(Color.WHITE);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        messageView.setGravity(Gravity.CENTER_VERTICAL);
        messageView.setText(text);
        barView.addView(messageView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
    }

    /**
     * A bar for the window that holds view.
     *
     * @param duration        LENGTH_SHORT, LENGTH_LONG, LENGTH_INDEFINITE or a time in ms
     * @param appearDirection APPEAR_FROM_TOP_TO_DOWN
     */
    public static TSnackbar make(View view, CharSequence text, int duration, int appearDirection) {
        return new TSnackbar(findParent(view), text, duration, appearDirection);
    }

    /**
     * Stops at the first FrameLayout up the tree, whereas the library prefers a CoordinatorLayout
     * or the window's content frame.
     */
    private static ViewGroup findParent(View view) {
        View v = view;
        ViewGroup fallback = null;
        while (v != null) {
            if (v instanceof FrameLayout) {
                return (ViewGroup) v;
            }
            if (v instanceof ViewGroup) {
                fallback = (ViewGroup) v;
            }
            ViewParent p = v.getParent();
            v = p instanceof View ? (View) p : null;
        }
        if (fallback == null) {
            throw new IllegalArgumentException("No view group found to show the snackbar in");
        }
        return fallback;
    }

    /**
     * Colours the bar after the kind of prompt.
     */
    public TSnackbar setPromptThemBackground(Prompt prompt) {
        barView.setBackgroundColor(prompt.getBackgroundColor());
        return this;
    }

    /**
     * Adds a spinning progress icon beside the message.
     *
     * @param resId 0 for the plain spinner, else a drawable to spin
     * @param left  put one before the message
     * @param right put one after the message
     */
    public TSnackbar addIconProgressLoading(int resId, boolean left, boolean right) {
        if (left) {
            barView.addView(makeProgress(resId), 0, progressParams(false));
        }
        if (right) {
            barView.addView(makeProgress(resId), barView.indexOfChild(messageView) + 1, progressParams(true));
        }
        return this;
    }

    private ProgressBar makeProgress(int resId) {
        ProgressBar progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        if (resId != 0) {
            Drawable drawable = context.getResources().getDrawable(resId);
            progressBar.setIndeterminateDrawable(drawable);
        }
        return progressBar;
    }

    private LinearLayout.LayoutParams progressParams(boolean afterText) {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp(20), dp(20));
        if (afterText) {
            lp.leftMargin = dp(10);
        } else {
            lp.rightMargin = dp(10);
        }
        return lp;
    }

    /**
     * Adds an action button at the end of the bar; clicking it runs listener and hides the bar.
     */
    public TSnackbar setAction(CharSequence text, final View.OnClickListener listener) {
        if (actionView == null) {
            actionView = new TextView(context);
            actionView.setTextColor(Color.WHITE);
            actionView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            actionView.setGravity(Gravity.CENTER);
            actionView.setPadding(dp(12), dp(4), 0, dp(4));
            barView.addView(actionView, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        actionView.setText(text);
        actionView.setVisibility(text == null || text.length() == 0 ? View.GONE : View.VISIBLE);
        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
                dismiss();
            }
        });
        return this;
    }

    public View getView() {
        return barView;
    }

    public int getDuration() {
        return duration;
    }

    public boolean isShown() {
        return barView.getParent() != null;
    }

    /**
     * Shows the bar at the top of the window, in place of the bar shown there before.
     */
    public void show() {
        TSnackbar previous = current != null ? current.get() : null;
        if (previous != null && previous != this) {
            previous.dismiss();
        }
        current = new WeakReference<>(this);
        if (barView.getParent() == null) {
            ViewGroup.LayoutParams lp;
            if (parent instanceof FrameLayout) {
                lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP);
            } else {
                lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            parent.addView(barView, lp);
            barView.bringToFront();
            if (appearDirection == APPEAR_FROM_TOP_TO_DOWN) {
                barView.setTranslationY(-dp(48));
                barView.animate().translationY(0).setDuration(ANIMATION_MS).start();
            }
        }
        barView.removeCallbacks(dismissTask);
        if (duration != LENGTH_INDEFINITE) {
            int ms = duration == LENGTH_SHORT ? SHORT_MS : duration == LENGTH_LONG ? LONG_MS : duration;
            barView.postDelayed(dismissTask, ms);
        }
    }

    /**
     * Hides the bar.
     */
    public void dismiss() {
        // The bar goes at once, with no slide-out as in the library, and no dismiss callback runs.
        barView.removeCallbacks(dismissTask);
        barView.animate().cancel();
        ViewParent p = barView.getParent();
        if (p instanceof ViewGroup) {
            ((ViewGroup) p).removeView(barView);
        }
        if (current != null && current.get() == this) {
            current = null;
        }
    }

    private int dp(int value) {
        return (int) (value * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
