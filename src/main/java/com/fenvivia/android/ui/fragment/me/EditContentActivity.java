/*
 * Edits a text passed in the "content" extra; the hint and title also come from extras. Minimum
 * and maximum lengths come from extras when they are positive (defaults 0 and 1600). The maximum
 * is enforced by a length filter, and the minimum is checked on save against the trimmed text.
 * Saving returns the trimmed text with result code 10, and a tap outside the field hides the
 * keyboard.
 */
package com.fenvivia.android.ui.fragment.me;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvivia.android.R;
import com.fenvivia.fragmentation.SupportActivity;
import com.trycatch.mysnackbar.Prompt;
import com.trycatch.mysnackbar.TSnackbar;

/**
 * 编辑内容的页面
 */
public class EditContentActivity extends SupportActivity {

    /**
     * Default limit, replaced by a positive "maxCount" extra.
     */
    private int maxCount = 1600;
    private EditText mEdtContent;
    private TextView mTvCount;
    private ImageView mIvBack;
    private ImageView mIvSave;
    private TextView mTvHint;
    private TextView mTvTitle;
    /**
     * Stays 0 without a positive extra, which lets empty text be saved.
     */
    private int minCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_content);

        mEdtContent = (EditText) findViewById(R.id.edt_editcontent);
        mTvCount = (TextView) findViewById(R.id.tv_editcontent_count);
        mIvBack = (ImageView) findViewById(R.id.iv_editcontent_back);
        mIvSave = (ImageView) findViewById(R.id.iv_editcontent_save);
        mTvHint = (TextView) findViewById(R.id.tv_editcontent_hint);
        mTvTitle = (TextView) findViewById(R.id.tv_editcontent_title);

        mEdtContent.setText(getIntent().getStringExtra("content"));
        // The cursor goes to the trimmed length, so for "abc  " it lands after "c", not at the
        // very end.
        mEdtContent.setSelection(mEdtContent.getText().toString().trim().length());
        mTvHint.setText(getIntent().getStringExtra("hint"));
        mTvTitle.setText(getIntent().getStringExtra("title"));

        if (getIntent().getIntExtra("minCount",0)>0){
            minCount = getIntent().getIntExtra("minCount",0);
        }
        if (getIntent().getIntExtra("maxCount",0)>0){
            maxCount = getIntent().getIntExtra("maxCount",0);
        }
        // The filter limits later typing and pasting; the content set above is not cut by it.
        mEdtContent.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxCount)});
        mIvSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses trimmed length, so spaces alone do not count toward the minimum.
                if (mEdtContent.getText().toString().trim().length()<minCount){
                    TSnackbar.make(getWindow().getDecorView(),"最少需要输入"+minCount+"个字",-1,0).
                            setPromptThemBackground(Prompt.ERROR).show();
                }else {
                    Intent intent = new Intent();
                    intent.putExtra("content", mEdtContent.getText().toString().trim());
                    // Callers read the text under "content" when the result code is 10.
                    setResult(10, intent);
                    finish();
                }
            }
        });
        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mEdtContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Counts the untrimmed length, e.g. max 1600 with 10 characters shows 1590
                // remaining.
                mTvCount.setText("还可以输入" + (maxCount - charSequence.length()) + "字");
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // Sets the initial counter, because the watcher was added after the text was set and did
        // not fire for it.
        mTvCount.setText("还可以输入" + (maxCount - mEdtContent.getText().toString().length()) + "字");
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) { // 把操作放在用户点击的时候
            View v = getCurrentFocus(); // 得到当前页面的焦点,ps:有输入框的页面焦点一般会被输入框占据
            if (isShouldHideInput(v, ev)) { // 判断用户点击的是否是输入框以外的区域
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0); // 收起键盘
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
     * Returns true only when v is an EditText and the touch lies outside its window bounds. The
     * bounds are exclusive, so a touch exactly on an edge counts as outside, and a null or
     * non-EditText view returns false.
     */
    public  boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            // 获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 点击的是输入框区域，保留点击EditText的事件
                return false;
            } else {
                return true;
            }
        }
        return false;
    }
}
