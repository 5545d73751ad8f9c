/*
 * Provides a text editor for a note. The content extra prefills the field, and a positive count
 * extra replaces the default limit of 2000. A counter shows the limit minus the current length and
 * updates on every change. Saving needs at least 10 characters after trimming and returns the
 * trimmed text under content with result code 11; back closes without setting a result. A touch
 * outside the focused EditText hides the soft keyboard.
 */
package com.fenvivia.android.ui.fragment.interview;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvivia.android.R;
import com.trycatch.mysnackbar.Prompt;
import com.trycatch.mysnackbar.TSnackbar;

public class EnteryNoteActivity extends AppCompatActivity {
    private EditText mEdtContent;//录入
    private TextView mTvCount;//还可以输入几个字
    /**
     * Limit used only for the remaining-characters counter; it is replaced by the count extra when
     * that extra is above zero.
     */
    private int mMaxCount = 2000;
    private ImageView mIvBack, mIvSave;
    private TextView mTvHint;
    private TextView mTvTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_entery_note);
        mEdtContent = (EditText) findViewById(R.id.edt_editcontent);
        mTvCount = (TextView) findViewById(R.id.tv_editcontent_count);
        mIvBack = (ImageView) findViewById(R.id.iv_editcontent_back);
        mIvSave = (ImageView) findViewById(R.id.iv_editcontent_save);
        mTvHint = (TextView) findViewById(R.id.tv_editcontent_hint);
        mEdtContent.setText(getIntent().getStringExtra("content"));
        if (getIntent().getIntExtra("count", 0) > 0) {
            mMaxCount = getIntent().getIntExtra("count", 0);
        }
        mIvSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Whitespace at either end does not count toward the 10-character minimum.
                if (mEdtContent.getText().toString().trim().length() < 10) {
                    TSnackbar.make(getWindow().getDecorView(), "输入至少10个字",
                            -1, 0).setPromptThemBackground(Prompt.SUCCESS).show();
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("content", mEdtContent.getText().toString().trim());
                    setResult(11, intent);
                    finish();
                }
            }
        });
        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mEdtContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The remaining count is the limit minus the current length, so 15 characters
                // under the default limit show 1985.
                mTvCount.setText("还可以输入" + (mMaxCount - s.length()) + "字");
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        mTvCount.setText("还可以输入" + (mMaxCount - mEdtContent.getText().toString().length()) + "字");
    }

    // 点击屏幕,输入法消失
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On finger down, the keyboard is hidden when the touch lands outside the focused
        // EditText, and normal dispatch then continues.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        // 必不可少，否则所有的组件都不会有TouchEvent了
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    /**
     * Returns true only when the focused view is an EditText and the touch point lies outside its
     * bounds in window coordinates. The comparisons are strict, so the edges count as outside. For
     * a 300 by 50 field at left 0 and top 100, a touch at y 160 is below the bottom edge at 150
     * and returns true.
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0],
                    top = l[1],
                    bottom = top + v.getHeight(),
                    right = left + v.getWidth();
            return !(event.getX() > left) || !(event.getX() < right)
                    || !(event.getY() > top) || !(event.getY() < bottom);
        }
        return false;
    }
}
