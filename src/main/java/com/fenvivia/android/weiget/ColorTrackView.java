package com.fenvivia.android.weiget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * One line of script text, karaoke style: the text is drawn in grey and, from the left, the part
 * up to progress (0..1) of its width is drawn again in orange. setProgress(0.5f) colours the
 * left half of the text.
 */
public class ColorTrackView extends View {

    private String mText = "";
    private Paint mPaint;
    private int mOriginColor = 0xFF999999;
    private int mChangeColor = 0xFFFF8A00;
    private float mProgress;
    private Rect mClipRect = new Rect();

    public ColorTrackView(Context context) {
        this(context, null);
    }

    public ColorTrackView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorTrackView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
                getResources().getDisplayMetrics()));
    }

    public void setText(String text) {
        // null becomes "", so measuring and drawing never see null.
        mText = text == null ? "" : text;
        // The measured width depends on the text, so a new text needs a new layout, not only a
        // redraw.
        requestLayout();
        invalidate();
    }

    /**
     * Share of the text, from the left, drawn in the change colour; clamped to 0..1.
     */
    public void setProgress(float progress) {
        mProgress = Math.max(0, Math.min(1, progress));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        int textWidth = (int) Math.ceil(mPaint.measureText(mText));
        // ascent is negative, so descent - ascent is the full line height.
        int textHeight = (int) Math.ceil(fm.descent - fm.ascent);
        int width = resolveSize(textWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize(textHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float textWidth = mPaint.measureText(mText);
        // The text is centred in the view; the coloured part grows from its left edge.
        float startX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - textWidth) / 2;
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        // Centres the text vertically. With ascent -40 and descent 10, the baseline sits 15 px
        // below the centre of the padded box.
        float baseline = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f
                - (fm.ascent + fm.descent) / 2;
        // With startX 20, textWidth 200 and progress 0.5, split is 120. The cast drops any
        // fraction.
        int split = (int) (startX + textWidth * mProgress);

        // The text is drawn twice at the same place: grey clipped to the right of split, then
        // orange clipped to the left of it, so each pixel gets exactly one colour. Progress 0
        // draws all grey, and progress 1 all orange.
        canvas.save();
        mClipRect.set(split, 0, getWidth(), getHeight());
        canvas.clipRect(mClipRect);
        mPaint.setColor(mOriginColor);
        canvas.drawText(mText, startX, baseline, mPaint);
        canvas.restore();

        canvas.save();
        mClipRect.set(0, 0, split, getHeight());
        canvas.clipRect(mClipRect);
        mPaint.setColor(mChangeColor);
        canvas.drawText(mText, startX, baseline, mPaint);
        canvas.restore();
    }
}
