/*
 * Shows the account-security screen with the user's stored mobile number, last four digits masked.
 * The back icon closes the screen, and tapping the row opens MyAccount2Activity.
 */
package com.fenvivia.android.ui.fragment.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvivia.android.R;
import com.fenvivia.android.app.AppCore;
import com.fenvivia.android.base.BaseAction;

// 账户安全

public class MyAccountActivity extends BaseAction {

    private ImageView mIvBack;
    private LinearLayout mLl;
    private TextView mTvPhone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_my_account);
        mIvBack = (ImageView) findViewById(R.id.iv_myaccount_back);
        mLl = (LinearLayout) findViewById(R.id.ll_myaccount_myaccount);
        mTvPhone = (TextView) findViewById(R.id.tv_myaccount_phone);
        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyAccountActivity.this, MyAccount2Activity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The number is read here rather than in onCreate, so the label is refreshed from the
        // stored value each time the screen comes back to the foreground.
        String nowStr = AppCore.getInstance(this).getUserPrefs().getMobile();
        // The last four characters are dropped and replaced with "XXXX". For example,
        // "13800138000" becomes "1380013XXXX". The stored mobile must be non-null and at least
        // four characters long.
        nowStr = nowStr.substring(0, nowStr.length() - 4);
        mTvPhone.setText(nowStr + "XXXX");
    }
}
