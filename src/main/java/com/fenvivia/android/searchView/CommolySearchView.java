/*
 * Builds a horizontal search bar in code: a search icon, a single-line EditText that takes the
 * remaining width, and a clear button. A TextWatcher on the field shows the clear button only
 * while the field holds text. Tapping the button empties the field, which in turn hides the button
 * again. Sizes are given in dp and converted by screen density. The rounded light-grey background
 * is drawn only when none came from XML.
 */
package com.fenvivia.android.searchView;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * The search box: a magnifier, the text field (reached through {@link #getmEditText()}, where the
 * caller listens for the search key) and a clear button shown while there is text.
 */
public class CommolySearchView extends LinearLayout {

    private EditText mEditText;
    private ImageView mIvClear;

    public CommolySearchView(Context context) {
        this(context, null);
    }

    public CommolySearchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommolySearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        float density = getResources().getDisplayMetrics().density;
        // 8 dp of horizontal padding; for example, 24 px at density 3.0.
        int padding = (int) (8 * density);
        setPadding(padding, 0, padding, 0);
        // Null here means neither attributes nor style set a background, so an XML background
        // takes priority.
        if (getBackground() == null) {
            GradientDrawable bg = new GradientDrawable();
            bg.setColor(Color.parseColor("#F4F4F4"));
            bg.setCornerRadius(16 * density);
            setBackground(bg);
        }

        int iconSize = (int) (20 * density);
        ImageView ivSearch = new ImageView(context);
        ivSearch.setImageResource(android.R.drawable.ic_menu_search);
        addView(ivSearch, new LayoutParams(iconSize, iconSize));

        mEditText = new EditText(context);
        // Removes the EditText's own underline so the container's rounded background shows
        // through.
        mEditText.setBackground(null);
        mEditText.setSingleLine(true);
        mEditText.setHint("请输入搜索内容");
        mEditText.setHintTextColor(Color.parseColor("#999999"));
        mEditText.setTextColor(Color.parseColor("#333333"));
        mEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mEditText.setPadding(padding, 0, padding, 0);
        // Width 0 with weight 1 makes the field fill the space between the two fixed 20 dp icons.
        addView(mEditText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        mIvClear = new ImageView(context);
        mIvClear.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        mIvClear.setVisibility(GONE);
        mIvClear.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing fires afterTextChanged with empty text, which hides this button.
                mEditText.setText("");
            }
        });
        addView(mIvClear, new LayoutParams(iconSize, iconSize));

        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every change, including setText from code, so the button always
                // follows the current text.
                mIvClear.setVisibility(s.length() > 0 ? VISIBLE : GONE);
            }
        });
    }

    /**
     * Callers attach their own listeners to the returned field.
     */
    public EditText getmEditText() {
        return mEditText;
    }
}
