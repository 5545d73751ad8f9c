/* Stand-in for the unserved com.github.jdsjlzx LRecyclerView library: MyLoadingFooter, the row
 * below the list that says that the next page is loading, that there is no more, or that the
 * network failed (tap to retry); empty (no height) otherwise. Built in code, no resources. */
package com.github.jdsjlzx.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class MyLoadingFooter extends LinearLayout {

    public enum State {
        /** nothing to show */
        Normal,
        /** the next page is being loaded */
        Loading,
        /** the last page was reached */
        NoMore,
        /** loading failed; a tap retries */
        NetWorkError
    }

    private final ProgressBar progressBar;
    private final TextView statusView;
    private State state = State.Normal;

    public MyLoadingFooter(Context context) {
        this(context, null);
    }

    public MyLoadingFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        int height = (int) (48 * context.getResources().getDisplayMetrics().density + 0.5f);
        setMinimumHeight(0);

        progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        int size = height / 2;
        LayoutParams pbParams = new LayoutParams(size, size);
        pbParams.rightMargin = size / 2;
        addView(progressBar, pbParams);

        statusView = new TextView(context);
        statusView.setTextColor(Color.GRAY);
        statusView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        statusView.setGravity(Gravity.CENTER_VERTICAL);
        statusView.setMinHeight(height);
        addView(statusView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setState(State.Normal);
    }

    public State getState() {
        return state;
    }

    public void setState(State state) {
        this.state = state;
        switch (state) {
            case Loading:
                progressBar.setVisibility(View.VISIBLE);
                statusView.setVisibility(View.VISIBLE);
                statusView.setText("正在加载...");
                break;
            case NoMore:
                progressBar.setVisibility(View.GONE);
                statusView.setVisibility(View.VISIBLE);
                statusView.setText("已经全部为你加载完毕");
                break;
            case NetWorkError:
                progressBar.setVisibility(View.GONE);
                statusView.setVisibility(View.VISIBLE);
                statusView.setText("网络不给力，点击重试");
                break;
            default:
                progressBar.setVisibility(View.GONE);
                statusView.setVisibility(View.GONE);
                statusView.setText("");
                break;
        }
    }

    public CharSequence getStatusText() {
        return statusView.getText();
    }
}
