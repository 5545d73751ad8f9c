/* Stand-in for the unserved com.github.jdsjlzx LRecyclerView library: MyRefreshHeader, the row
 * above the list that grows while the list is pulled down and tells, in words, whether letting go
 * refreshes, that the list is refreshing, or that it is done. Built in code, no resources. */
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

public class MyRefreshHeader extends LinearLayout {

    public static final int STATE_NORMAL = 0;
    public static final int STATE_RELEASE_TO_REFRESH = 1;
    public static final int STATE_REFRESHING = 2;
    public static final int STATE_DONE = 3;

    private final LinearLayout content;
    private final ProgressBar progressBar;
    private final TextView statusView;
    private final int contentHeight;
    private int state = STATE_NORMAL;
    private int visibleHeight;

    public MyRefreshHeader(Context context) {
        this(context, null);
    }

    public MyRefreshHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.BOTTOM);
        contentHeight = (int) (60 * context.getResources().getDisplayMetrics().density + 0.5f);

        content = new LinearLayout(context);
        content.setOrientation(HORIZONTAL);
        content.setGravity(Gravity.CENTER);

        progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        int size = contentHeight / 3;
        LayoutParams pbParams = new LayoutParams(size, size);
        pbParams.rightMargin = size / 2;
        content.addView(progressBar, pbParams);

        statusView = new TextView(context);
        statusView.setTextColor(Color.GRAY);
        statusView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        content.addView(statusView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        addView(content, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, contentHeight));
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        setState(STATE_NORMAL);
    }

    /** The height at which letting go starts a refresh, and that the row keeps while refreshing. */
    public int getContentHeight() {
        return contentHeight;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
        switch (state) {
            case STATE_RELEASE_TO_REFRESH:
                progressBar.setVisibility(View.GONE);
                statusView.setText("释放立即刷新");
                break;
            case STATE_REFRESHING:
                progressBar.setVisibility(View.VISIBLE);
                statusView.setText("正在刷新...");
                break;
            case STATE_DONE:
                progressBar.setVisibility(View.GONE);
                statusView.setText("刷新完成");
                break;
            default:
                progressBar.setVisibility(View.GONE);
                statusView.setText("下拉刷新");
                break;
        }
    }

    public CharSequence getStatusText() {
        return statusView.getText();
    }

    public int getVisibleHeight() {
        return visibleHeight;
    }

    public void setVisibleHeight(int height) {
        visibleHeight = Math.max(0, height);
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, visibleHeight);
        }
        lp.height = visibleHeight;
        setLayoutParams(lp);
    }

    /**
     * The finger moved by delta pixels (positive = down) while the list is at its top.
     */
    public void onMove(float delta) {
        if (state == STATE_REFRESHING) {
            return;
        }
        if (visibleHeight > 0 || delta > 0) {
            setVisibleHeight(visibleHeight + (int) delta);
            setState(visibleHeight > contentHeight ? STATE_RELEASE_TO_REFRESH : STATE_NORMAL);
        }
    }

    /**
     * The finger was lifted: starts refreshing when pulled far enough (returns true), else hides.
     */
    public boolean releaseAction() {
        if (state == STATE_REFRESHING) {
            return false;
        }
        if (visibleHeight > contentHeight) {
            setState(STATE_REFRESHING);
            setVisibleHeight(contentHeight);
            return true;
        }
        setState(STATE_NORMAL);
        setVisibleHeight(0);
        return false;
    }

    /** Shows the refreshing state at full height. */
    public void startRefreshing() {
        setState(STATE_REFRESHING);
        setVisibleHeight(contentHeight);
    }

    /** The refresh has finished: the row closes again. */
    public void refreshComplete() {
        setState(STATE_DONE);
        setVisibleHeight(0);
        setState(STATE_NORMAL);
    }
}
