/*
 * Keeps the shown month and the picked day as plain ints in the outer class, and a MonthView draws
 * and hit-tests the grid from them. Each change goes through showMonth or pickDay, which store the
 * new state, invalidate the grid and then tell the listener. showMonth lets Calendar normalise the
 * month, so paging past December or before January rolls the year. Task hints are a set of string
 * keys with zero-based months, matched day by day while drawing.
 */
package com.fenvivia.android.weiget.rili.schedule;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.fenvivia.android.weiget.rili.OnCalendarClickListener;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

/**
 * A month calendar above a list. Tapping a day selects it and reports it through
 * {@link OnCalendarClickListener#onClickDate}; the last/next month calls page the calendar and
 * report the shown month through {@link OnCalendarClickListener#onPageChange}. Days can carry a
 * task hint (a dot under the number). Months are zero-based in the listener, as in Calendar.
 * The calendar and the list are built here; a ScheduleRecyclerView given as a child in a layout
 * file is used as the list instead of the built one.
 */
public class ScheduleLayout extends LinearLayout {

    /**
     * Final and added first in the constructor, so the calendar stays above the list.
     */
    private final MonthView mMonthView;
    private ScheduleRecyclerView mRecyclerView;
    private OnCalendarClickListener mOnCalendarClickListener;

    /** Shown month (month zero-based). */
    private int mShowYear, mShowMonth;
    /** Picked day (month zero-based), mSelDay 0 while nothing is picked. */
    private int mSelYear, mSelMonth, mSelDay;
    /** Keys "year-month-day" (month zero-based) of the days that carry a task hint. */
    private final Set<String> mTaskHints = new HashSet<>();
    /** Whether days before today can be picked. */
    private boolean mCanClick = true;

    public ScheduleLayout(Context context) {
        this(context, null);
    }

    public ScheduleLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScheduleLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The shown month starts at today's month, but no day is picked until a tap or
        // setTodayToView.
        setOrientation(VERTICAL);
        Calendar today = Calendar.getInstance();
        mShowYear = today.get(Calendar.YEAR);
        mShowMonth = today.get(Calendar.MONTH);

        mMonthView = new MonthView(context);
        addView(mMonthView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mRecyclerView = new ScheduleRecyclerView(context);
        // Height 0 with weight 1 lets the list take all the height left under the calendar.
        addView(mRecyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children from a layout file are added after the constructor; the first
        // ScheduleRecyclerView among them replaces the built list, which is removed so only one
        // list remains.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof ScheduleRecyclerView && child != mRecyclerView) {
                removeView(mRecyclerView);
                mRecyclerView = (ScheduleRecyclerView) child;
                break;
            }
        }
    }

    public ScheduleRecyclerView getSchedulerRecyclerView() {
        return mRecyclerView;
    }

    public void setOnCalendarClickListener(OnCalendarClickListener listener) {
        this.mOnCalendarClickListener = listener;
    }

    /**
     * Whether days before today can be picked (true) or only today and later days (false).
     */
    public void setmCanClick(boolean canClick) {
        this.mCanClick = canClick;
        // Redraws so earlier days switch between grey and normal colour at once.
        mMonthView.invalidate();
    }

    /** Marks a day; month is 1-based, as in a "2024-03-05" date string. */
    public void addTaskHint2(int year, int month, int day) {
        // Stored with the zero-based month that onDraw uses for its lookup; (2024, 3, 5) becomes
        // "2024-2-5".
        mTaskHints.add(key(year, month - 1, day));
        mMonthView.invalidate();
    }

    public void removeAllTaskHints() {
        mTaskHints.clear();
        mMonthView.invalidate();
    }

    public void doNextMonth() {
        // Month 12 may be passed here; showMonth rolls it to January of the next year.
        showMonth(mShowYear, mShowMonth + 1);
    }

    public void doLastMonth() {
        showMonth(mShowYear, mShowMonth - 1);
    }

    /** Shows today's month and picks today. */
    public void setTodayToView() {
        Calendar today = Calendar.getInstance();
        // showMonth runs first, so the listener hears onPageChange before onClickDate for today.
        showMonth(today.get(Calendar.YEAR), today.get(Calendar.MONTH));
        pickDay(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
    }

    private void showMonth(int year, int month) {
        Calendar c = Calendar.getInstance();
        // clear() drops the current time fields so only year, month and day 1 are set. Calendar's
        // lenient default turns month 12 of 2024 into January 2025 and month -1 into the December
        // before.
        c.clear();
        c.set(year, month, 1);
        mShowYear = c.get(Calendar.YEAR);
        mShowMonth = c.get(Calendar.MONTH);
        mMonthView.invalidate();
        if (mOnCalendarClickListener != null) {
            // The listener gets the picked day if it lies in the newly shown month, otherwise 1.
            int day = (mSelYear == mShowYear && mSelMonth == mShowMonth && mSelDay > 0) ? mSelDay : 1;
            mOnCalendarClickListener.onPageChange(mShowYear, mShowMonth, day);
        }
    }

    private void pickDay(int year, int month, int day) {
        mSelYear = year;
        mSelMonth = month;
        mSelDay = day;
        mMonthView.invalidate();
        if (mOnCalendarClickListener != null) {
            mOnCalendarClickListener.onClickDate(year, month, day);
        }
    }

    private boolean isBeforeToday(int year, int month, int day) {
        Calendar today = Calendar.getInstance();
        // Packs a date into one comparable number; with zero-based months at most 11 and days at
        // most 31, month*100+day stays below 10000, so order is kept. 5 March 2024 gives
        // 2024*10000 + 2*100 + 5 = 20240205.
        int t = today.get(Calendar.YEAR) * 10000 + today.get(Calendar.MONTH) * 100 + today.get(Calendar.DAY_OF_MONTH);
        return year * 10000 + month * 100 + day < t;
    }

    private static String key(int year, int month, int day) {
        // Built from a zero-based month, so every caller must pass months the same way onDraw
        // does.
        return year + "-" + month + "-" + day;
    }

    /**
     * The month grid: a weekday header and six weeks, Sunday first.
     */
    private class MonthView extends View {
        /**
         * Six weeks cover every month: the 1st falls in column 0 to 6 and a month has at most 31
         * days, so the last cell is at most 6+30 = 36, in row 5.
         */
        private static final int ROWS = 6;
        private final String[] mWeekNames = {"日", "一", "二", "三", "四", "五", "六"};
        private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final float mDensity;
        private final int mTouchSlop;
        private float mDownX, mDownY;

        MonthView(Context context) {
            super(context);
            mDensity = getResources().getDisplayMetrics().density;
            mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
            mTextPaint.setTextAlign(Paint.Align.CENTER);
            mCirclePaint.setColor(Color.parseColor("#FFCA00"));
        }

        private float headerHeight() {
            return 32 * mDensity;
        }

        private float rowHeight() {
            return 44 * mDensity;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // 32dp header plus six 44dp rows, 296dp; the width is the parent's spec size.
            int height = (int) (headerHeight() + rowHeight() * ROWS);
            setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
        }

        /** Weekday column (0 = Sunday) of the 1st of the shown month. */
        private int firstColumn() {
            Calendar c = Calendar.getInstance();
            c.clear();
            c.set(mShowYear, mShowMonth, 1);
            // DAY_OF_WEEK counts Sunday as 1, so subtracting SUNDAY gives 0 for Sunday to 6 for
            // Saturday, matching the header order.
            return c.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        }

        private int daysInMonth() {
            Calendar c = Calendar.getInstance();
            c.clear();
            c.set(mShowYear, mShowMonth, 1);
            // getActualMaximum gives 28 to 31 for the shown month, leap years included.
            return c.getActualMaximum(Calendar.DAY_OF_MONTH);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            float cellW = getWidth() / 7f;
            float header = headerHeight();
            float rowH = rowHeight();

            mTextPaint.setTextSize(13 * mDensity);
            mTextPaint.setColor(Color.parseColor("#999999"));
            for (int i = 0; i < 7; i++) {
                float y = header / 2 - (mTextPaint.descent() + mTextPaint.ascent()) / 2;
                canvas.drawText(mWeekNames[i], cellW * i + cellW / 2, y, mTextPaint);
            }

            Calendar today = Calendar.getInstance();
            int first = firstColumn();
            int days = daysInMonth();
            mTextPaint.setTextSize(15 * mDensity);
            for (int day = 1; day <= days; day++) {
                // Cells are numbered across the rows starting from the 1st's column; cell 9 is row
                // 1, column 2.
                int cell = first + day - 1;
                float cx = cellW * (cell % 7) + cellW / 2;
                float cy = header + rowH * (cell / 7) + rowH / 2;
                boolean selected = mSelDay == day && mSelMonth == mShowMonth && mSelYear == mShowYear;
                boolean isToday = today.get(Calendar.YEAR) == mShowYear && today.get(Calendar.MONTH) == mShowMonth
                        && today.get(Calendar.DAY_OF_MONTH) == day;
                // Colour precedence: picked day, then today, then a blocked earlier day, then
                // normal.
                if (selected) {
                    canvas.drawCircle(cx, cy, Math.min(cellW, rowH) * 0.4f, mCirclePaint);
                    mTextPaint.setColor(Color.WHITE);
                } else if (isToday) {
                    mTextPaint.setColor(Color.parseColor("#FFCA00"));
                } else if (!mCanClick && isBeforeToday(mShowYear, mShowMonth, day)) {
                    mTextPaint.setColor(Color.parseColor("#CCCCCC"));
                } else {
                    mTextPaint.setColor(Color.parseColor("#333333"));
                }
                canvas.drawText(String.valueOf(day), cx, cy - (mTextPaint.descent() + mTextPaint.ascent()) / 2, mTextPaint);
                if (mTaskHints.contains(key(mShowYear, mShowMonth, day))) {
                    // On the filled circle the dot uses the text paint, just set to white, so it
                    // stays visible; elsewhere it uses the yellow circle paint.
                    Paint dot = selected ? mTextPaint : mCirclePaint;
                    canvas.drawCircle(cx, cy + rowH * 0.3f, 2.5f * mDensity, dot);
                }
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            switch (event.getAction()) {
                // Returning true on the down is needed to receive the up event.
                case MotionEvent.ACTION_DOWN:
                    mDownX = event.getX();
                    mDownY = event.getY();
                    return true;
                case MotionEvent.ACTION_UP:
                    // Only a press and release within touch slop on both axes counts as a tap, so
                    // drags do not pick days.
                    if (Math.abs(event.getX() - mDownX) < mTouchSlop && Math.abs(event.getY() - mDownY) < mTouchSlop) {
                        onTap(event.getX(), event.getY());
                    }
                    return true;
                default:
                    return true;
            }
        }

        private void onTap(float x, float y) {
            float header = headerHeight();
            if (y < header || getWidth() == 0) {
                return;
            }
            int col = (int) (x / (getWidth() / 7f));
            // Column and row come from the tap point using the same cell sizes onDraw uses.
            int row = (int) ((y - header) / rowHeight());
            if (col < 0 || col > 6 || row < 0 || row >= ROWS) {
                return;
            }
            // Reverses onDraw's cell numbering. If the 1st is in column 3, row 0 column 3 gives
            // day 1, while row 0 column 2 gives 0, which is rejected below as a cell before the
            // month starts.
            int day = row * 7 + col - firstColumn() + 1;
            if (day < 1 || day > daysInMonth()) {
                return;
            }
            // When mCanClick is false, earlier days are drawn grey and taps on them are ignored
            // here.
            if (!mCanClick && isBeforeToday(mShowYear, mShowMonth, day)) {
                return;
            }
            pickDay(mShowYear, mShowMonth, day);
        }
    }
}
