package com.fenvivia.android.weiget.rili;

/**
 * Told by the calendar which day was picked and which month is shown. Months are zero-based, as
 * in {@link java.util.Calendar}.
 */
public interface OnCalendarClickListener {

    void onClickDate(int year, int month, int day);

    /**
     * day is the picked day when that day lies in the shown month, otherwise 1.
     */
    void onPageChange(int year, int month, int day);
}
