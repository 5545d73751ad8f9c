/*
 * Shows the web page named by the intent's "url" extra under the "title" extra, in a
 * JavaScript-enabled WebView that keeps link clicks inside itself. A LoaddingUtils indicator
 * starts in onCreate, and ProgressChromeClient stops it once loading reaches 100 while also
 * driving the progress bar. For one specific title a next link appears; it posts
 * SelIdentityFinishEvent(true), opens LoginMainActivity and closes this screen.
 */
package com.fenvivia.android.ui.fragment.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenvivia.android.R;
import com.fenvivia.android.activity.LoginMainActivity;
import com.fenvivia.android.base.BaseAction;
import com.fenvivia.android.event.SelIdentityFinishEvent;
import com.fenvivia.android.helper.LoaddingUtils;

import org.greenrobot.eventbus.EventBus;

public class HelpActivity extends BaseAction {

    private WebView mWv;
    private ImageView mIvBack;
    private WebSettings webSettings;
    private ProgressBar mPb;
    private String mTitle;
    private String mUrl;
    private LoaddingUtils mUtils;
    private TextView mTvTitle;
    private TextView mTvNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_help);

        mUtils = new LoaddingUtils(this);
        mUtils.start();

        mWv = (WebView)findViewById(R.id.wv_help);
        mTvNext = (TextView)findViewById(R.id.tv_help_next);
        mPb = (ProgressBar)findViewById(R.id.pb_help);
        mIvBack = (ImageView)findViewById(R.id.iv_help_back);
        mTvTitle = (TextView)findViewById(R.id.tv_help_title);

        mTitle = getIntent().getStringExtra("title");

        // The url extra is read only when a non-empty title is passed; otherwise mUrl stays null
        // and the title view keeps its layout text.
        if(mTitle != null && mTitle.length() > 0) {
            mTvTitle.setText(mTitle);
            mUrl=getIntent().getStringExtra("url");

            // The next link stays hidden unless the title equals this exact string.
            if("干脆面使用演示".equals(mTitle)) {
                mTvNext.setVisibility(View.VISIBLE);
            }
        }

        mTvNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The event carries true and is posted before LoginMainActivity is started and
                // this activity finishes.
                EventBus.getDefault().post(new SelIdentityFinishEvent(true));

                Intent intent = new Intent(HelpActivity.this, LoginMainActivity.class);
                startActivity(intent);

                finish();
            }
        });

        webSettings = mWv.getSettings();
        webSettings.setJavaScriptEnabled(true);

        mWv.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        mWv.setWebChromeClient(new ProgressChromeClient());
        mWv.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the url in this same view and returning true keeps each link navigation
                // inside the WebView instead of passing it to another app.
                view.loadUrl(url);
                return true;
            }
        });
        mWv.loadUrl(mUrl);

        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * It drives the progress bar and stops the loading indicator.
     */
    private class ProgressChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // At 100 the bar is hidden with INVISIBLE, which keeps its space, and the loader is
            // stopped. Any lower value shows the bar again if it was hidden and sets it, so a
            // later link at 30 shows the bar at 30.
            if(newProgress == 100) {
                mPb.setVisibility(View.INVISIBLE);
                mUtils.stop();
            }else {
                if(View.INVISIBLE == mPb.getVisibility()) {
                    mPb.setVisibility(View.VISIBLE);
                }
                mPb.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }
    }
}
