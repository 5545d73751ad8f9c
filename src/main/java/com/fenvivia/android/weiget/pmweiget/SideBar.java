/*
 * Draws the 26 letters in equal cells down the view's height and turns a touch's y into a letter
 * index by the same division, so drawing and hit testing agree at any size. mChoose links the two:
 * a touch sets it, drawing highlights it, and lifting the finger clears it.
 */
package com.fenvivia.android.weiget.pmweiget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The A-Z index bar beside a sorted list: touching or sliding over a letter reports it (with its
 * index) to the callback once per letter change, and highlights it while the finger is down.
 */
public class SideBar extends View {

    public static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
            "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

    private static final int COLOR_NORMAL = Color.parseColor("#666666");
    private static final int COLOR_SELECTED = Color.parseColor("#FFCA00");
    private static final int COLOR_TOUCH_BG = Color.parseColor("#22000000");

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Index into LETTERS under the finger, or -1 when no finger is down; -1 also turns off the
     * touch background.
     */
    private int mChoose = -1;
    private ISideBarSelectCallBack mCallBack;

    public SideBar(Context context) {
        this(context, null);
    }

    public SideBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SideBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnStrSelectCallBack(ISideBarSelectCallBack callBack) {
        this.mCallBack = callBack;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // When the parent does not fix the size, asks for 24dp wide and 18dp per letter (468dp
        // tall); resolveSize lets an exact or at-most spec override these.
        float density = getResources().getDisplayMetrics().density;
        int w = resolveSize((int) (24 * density), widthMeasureSpec);
        int h = resolveSize((int) (LETTERS.length * 18 * density), heightMeasureSpec);
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        if (height == 0) {
            return;
        }
        if (mChoose >= 0) {
            canvas.drawColor(COLOR_TOUCH_BG);
        }
        float cell = height / (float) LETTERS.length;
        float density = getResources().getDisplayMetrics().density;
        // The text fills three quarters of a cell but never goes above 13dp.
        mPaint.setTextSize(Math.min(cell * 0.75f, 13 * density));
        for (int i = 0; i < LETTERS.length; i++) {
            mPaint.setColor(i == mChoose ? COLOR_SELECTED : COLOR_NORMAL);
            mPaint.setFakeBoldText(i == mChoose);
            // drawText takes a baseline, so half of -(ascent+descent) is added to the cell's
            // middle to centre the glyph vertically.
            float y = cell * i + cell / 2 - (mPaint.descent() + mPaint.ascent()) / 2;
            canvas.drawText(LETTERS[i], width / 2f, y, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int height = getHeight();
        if (height == 0) {
            return false;
        }
        // Example: height 520 and y 100 give 100/520*26 = 5, "F"; a finger dragged past either end
        // is clamped to "A" or "Z".
        int index = (int) (event.getY() / height * LETTERS.length);
        if (index < 0) {
            index = 0;
        } else if (index >= LETTERS.length) {
            index = LETTERS.length - 1;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Only a change of letter calls back and redraws, so sliding within one cell
                // reports once.
                if (index != mChoose) {
                    mChoose = index;
                    if (mCallBack != null) {
                        mCallBack.onSelectStr(index, LETTERS[index]);
                    }
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Clearing the choice removes the highlight and background, and lets the next
                // touch on the same letter report again.
                mChoose = -1;
                invalidate();
                return true;
            default:
                return true;
        }
    }

    /**
     * Told the letter under the finger and its index in {@link #LETTERS}.
     */
    public interface ISideBarSelectCallBack {
        void onSelectStr(int index, String selectStr);
    }
}
