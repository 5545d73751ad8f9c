/*
 * Bottom sheet offering four canned replies for an interview. Tapping a row clears every highlight
 * through resetItem, marks that row and stores its text in mText. The OK button returns that text
 * to the caller under "content" with result code 10 and closes the sheet with a slide-out
 * animation.
 */
package com.fenvivia.android.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvivia.android.R;

/**
 * 快速回复界面
 */
public class FastReplyActivity extends AppCompatActivity implements View.OnClickListener{

    private RelativeLayout mRl1;
    private ImageView mIv1;
    private RelativeLayout mRl2;
    private ImageView mIv2;
    private RelativeLayout mRl3;
    private ImageView mIv3;
    private RelativeLayout mRl4;
    private ImageView mIv4;
    private TextView mTvOk;

    private String mText;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fast_reply);
        Window window=getWindow();
        WindowManager.LayoutParams params=window.getAttributes();
        // The window is stretched to full width and pinned to the bottom of the screen.
        params.width= WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity= Gravity.BOTTOM;
        window.setAttributes(params);
        mRl1=(RelativeLayout)findViewById(R.id.rl_fastreply_1);
        mRl2=(RelativeLayout)findViewById(R.id.rl_fastreply_2);
        mRl3=(RelativeLayout)findViewById(R.id.rl_fastreply_3);
        mRl4=(RelativeLayout)findViewById(R.id.rl_fastreply_4);
        mIv1=(ImageView)findViewById(R.id.iv_fastreply_1);
        mIv2=(ImageView)findViewById(R.id.iv_fastreply_2);
        mIv3=(ImageView)findViewById(R.id.iv_fastreply_3);
        mIv4=(ImageView)findViewById(R.id.iv_fastreply_4);
        mTvOk=(TextView)findViewById(R.id.tv_fastreply_ok);
        mRl1.setOnClickListener(this);
        mRl2.setOnClickListener(this);
        mRl3.setOnClickListener(this);
        mRl4.setOnClickListener(this);
        mTvOk.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.rl_fastreply_1:
                // resetItem runs first in every row case, so exactly one row is highlighted and
                // mText matches it.
                resetItem();
                mIv1.setVisibility(View.VISIBLE);
                mRl1.setBackgroundColor(Color.parseColor("#F4F4F4"));
                mText="抱歉临时有事,取消面试";
                break;
            case R.id.rl_fastreply_2:
                resetItem();
                mIv2.setVisibility(View.VISIBLE);
                mRl2.setBackgroundColor(Color.parseColor("#F4F4F4"));
                mText="不好意思，我已接受别家Offer";
                break;
            case R.id.rl_fastreply_3:
                resetItem();
                mIv3.setVisibility(View.VISIBLE);
                mRl3.setBackgroundColor(Color.parseColor("#F4F4F4"));
                mText="抱歉，状态不好，下次再聊";
                break;
            case R.id.rl_fastreply_4:
                resetItem();
                mIv4.setVisibility(View.VISIBLE);
                mRl4.setBackgroundColor(Color.parseColor("#F4F4F4"));
                mText="请稍等，我马上来";
                break;
            case R.id.tv_fastreply_ok:
                // If OK is tapped before any row, mText is still null and the "content" extra
                // carries null.
                Intent intent=new Intent();
                intent.putExtra("content",mText);
                // The caller receives result code 10 together with the chosen text.
                setResult(10,intent);
                FastReplyActivity.this.finish();
                break;
        }
    }
    /**
     * Returns all four rows to a white background and hides their check icons.
     */
    private void resetItem(){
        mRl1.setBackgroundColor(Color.WHITE);
        mRl2.setBackgroundColor(Color.WHITE);
        mRl3.setBackgroundColor(Color.WHITE);
        mRl4.setBackgroundColor(Color.WHITE);
        mIv1.setVisibility(View.GONE);
        mIv2.setVisibility(View.GONE);
        mIv3.setVisibility(View.GONE);
        mIv4.setVisibility(View.GONE);
    }

    @Override
    public void finish() {
        super.finish();
        // Every call to finish, including the one from OK, plays this exit animation.
        overridePendingTransition(R.anim.base_slide_remain, R.anim.base_slide_right_out);
    }
}
