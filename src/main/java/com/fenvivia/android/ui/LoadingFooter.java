package com.fenvivia.android.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Footer row of a list that loads page by page. Its State tells the list what may happen next:
 * Normal (more can be loaded), Loading (a page is being fetched), TheEnd (no more pages),
 * NetWorkError (the last fetch failed).
 */
public class LoadingFooter extends LinearLayout {

    public enum State {
        Normal, TheEnd, Loading, NetWorkError
    }

    private State mState = State.Normal;
    private final ProgressBar mProgress;
    private final TextView mText;

    public LoadingFooter(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        // A minimum row height of 48 dp, converted to pixels for this screen.
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics());
        setMinimumHeight(height);

        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
        mProgress = new ProgressBar(context);
        addView(mProgress, new LayoutParams(size, size));

        mText = new TextView(context);
        mText.setTextColor(Color.parseColor("#999999"));
        // The one-argument setTextSize takes sp.
        mText.setTextSize(14);
        // The text sits half an icon width away from the spinner.
        mText.setPadding(size / 2, 0, 0, 0);
        addView(mText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        // The footer starts hidden, because Normal is never shown.
        setState(State.Normal);
    }

    public State getState() {
        return mState;
    }

    public void setState(State state) {
        setState(state, true);
    }

    /** Sets the state; showView false keeps the footer hidden whatever the state. */
    public void setState(State state, boolean showView) {
        // The state is stored even when the footer stays hidden, so getState always reports the
        // last value set.
        mState = state;
        switch (state) {
            case Loading:
                mProgress.setVisibility(View.VISIBLE);
                mText.setText("正在加载...");
                break;
            case TheEnd:
                mProgress.setVisibility(View.GONE);
                mText.setText("已经到底了");
                break;
            case NetWorkError:
                mProgress.setVisibility(View.GONE);
                mText.setText("网络不给力，请稍后重试");
                break;
            default:
                mProgress.setVisibility(View.GONE);
                mText.setText("");
                break;
        }
        // Normal always hides the footer. Every other state shows it only when showView is true.
        setVisibility(showView && state != State.Normal ? View.VISIBLE : View.GONE);
    }
}
