package com.fenvivia.android.weiget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Code entry: a row of boxes (6), one character each. The typing goes to one EditText lying
 * invisibly over the boxes, limited to as many characters as there are boxes; each box shows its
 * character, and the box for the next character is outlined in orange. The InputCompleteListener
 * hears inputComplete() after a character is added and deleteContent() after one is removed.
 */
public class VerificationCodeView extends RelativeLayout {

    public interface InputCompleteListener {
        void inputComplete();

        void deleteContent();
    }

    private static final int ET_NUMBER = 6;

    /**
     * This is the box count and also the longest code the EditText accepts.
     */
    private int mEtNumber = ET_NUMBER;
    private TextView[] mTextViews;
    private EditText mEditText;
    private InputCompleteListener inputCompleteListener;
    private String mInputContent = "";

    public VerificationCodeView(Context context) {
        this(context, null);
    }

    public VerificationCodeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerificationCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        float density = getResources().getDisplayMetrics().density;
        int boxSize = (int) (44 * density);
        int boxGap = (int) (8 * density);

        LinearLayout boxes = new LinearLayout(context);
        boxes.setOrientation(LinearLayout.HORIZONTAL);
        boxes.setGravity(Gravity.CENTER);
        mTextViews = new TextView[mEtNumber];
        for (int i = 0; i < mEtNumber; i++) {
            TextView tv = new TextView(context);
            tv.setGravity(Gravity.CENTER);
            tv.setTextColor(0xFF333333);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(boxSize, boxSize);
            if (i > 0) {
                lp.leftMargin = boxGap;
            }
            boxes.addView(tv, lp);
            mTextViews[i] = tv;
        }
        // The boxes are added first and the EditText after, so the EditText lies on top and
        // receives the taps and typing.
        addView(boxes, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        mEditText = new EditText(context);
        mEditText.setBackgroundColor(Color.TRANSPARENT);
        // Transparent text and background and a hidden cursor leave the EditText invisible but
        // still focused and typing, while the boxes show the text.
        mEditText.setTextColor(Color.TRANSPARENT);
        mEditText.setCursorVisible(false);
        mEditText.setSingleLine(true);
        mEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        // The text is never longer than the box count, so charAt(i) in showContent stays within
        // the boxes. setVCVText cuts a longer code to fit.
        mEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(mEtNumber)});
        // The EditText is as high as the boxes, so a tap anywhere on the row reaches it.
        LayoutParams etParams = new LayoutParams(LayoutParams.MATCH_PARENT, boxSize);
        mEditText.setLayoutParams(etParams);
        addView(mEditText);
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Lengths are compared to choose the call. A change that keeps the length, such as
                // replacing a selected character, calls neither.
                String old = mInputContent;
                mInputContent = editable.toString();
                showContent();
                if (inputCompleteListener != null) {
                    // This fires for every added character, not only when all boxes are filled.
                    // The listener must compare getInputContent().length() with getEtNumber().
                    if (mInputContent.length() > old.length()) {
                        inputCompleteListener.inputComplete();
                    } else if (mInputContent.length() < old.length()) {
                        inputCompleteListener.deleteContent();
                    }
                }
            }
        });
        // At start every box is empty and the first one is outlined.
        showContent();
    }

    private void showContent() {
        float density = getResources().getDisplayMetrics().density;
        for (int i = 0; i < mEtNumber; i++) {
            mTextViews[i].setText(i < mInputContent.length()
                    ? String.valueOf(mInputContent.charAt(i)) : "");
            GradientDrawable box = new GradientDrawable();
            box.setColor(Color.WHITE);
            box.setCornerRadius(4 * density);
            // The next box is the one at the current length, capped at the last box. Three
            // characters outline box 3 (the fourth); six outline box 5.
            boolean next = i == Math.min(mInputContent.length(), mEtNumber - 1);
            // The stroke is at least 1 px; at density 2 it is 2 px.
            box.setStroke((int) Math.max(1, density), next ? 0xFFFF8A00 : 0xFFCCCCCC);
            mTextViews[i].setBackgroundDrawable(box);
        }
    }

    public void setInputCompleteListener(InputCompleteListener inputCompleteListener) {
        this.inputCompleteListener = inputCompleteListener;
    }

    /**
     * Number of boxes, the length of a full code.
     */
    public int getEtNumber() {
        return mEtNumber;
    }

    /**
     * The characters entered so far.
     */
    public String getInputContent() {
        return mInputContent;
    }

    /**
     * Fills the boxes with a code (e.g. one sent by the server), as if it had been typed; only as
     * many characters as there are boxes are kept. The listener hears it like typing.
     */
    public void setVCVText(String text) {
        // Null counts as empty. It clears the boxes and reaches the listener as a deletion if
        // there was text.
        mEditText.setText(text == null ? "" : text);
        // The cursor goes to the end, so further typing appends and a delete removes the last
        // character.
        mEditText.setSelection(mEditText.getText().length());
    }
}
