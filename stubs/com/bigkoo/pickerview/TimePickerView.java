/* Stand-in for the unserved com.bigkoo pickerview library: TimePickerView shows wheel columns for
 * the parts of a date that setType asks for (year, month, day, hour, minute, second), starting at
 * setDate (else now) within setRangDate (else the years 1900 to 2100), and gives the chosen Date
 * to its OnTimeSelectListener on submit, with the view passed to show(View). */
package com.bigkoo.pickerview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;
import java.util.Date;

public class TimePickerView extends BasePickerView {

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date, View v);
    }

    /** Calendar fields of the six columns, in order. */
    private static final int[] FIELDS = new int[]{Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};

    private final OnTimeSelectListener listener;
    private final boolean[] type = new boolean[]{true, true, true, false, false, false};
    private final String[] labels = new String[]{"年", "月", "日", "时", "分", "秒"};
    private boolean centerLabel = true;
    private boolean cyclic;
    private Calendar date = Calendar.getInstance();
    private Calendar startDate;
    private Calendar endDate;
    private final NumberPicker[] columns = new NumberPicker[6];

    private TimePickerView(Context context, OnTimeSelectListener listener) {
        super(context);
        this.listener = listener;
    }

    private int minOf(int column) {
        switch (column) {
            case 0:
                return startDate != null ? startDate.get(Calendar.YEAR) : 1900;
            case 1:
            case 2:
                return 1;
            default:
                return 0;
        }
    }

    private int maxOf(int column) {
        switch (column) {
            case 0:
                return endDate != null ? endDate.get(Calendar.YEAR) : 2100;
            case 1:
                return 12;
            case 2:
                return date.getActualMaximum(Calendar.DAY_OF_MONTH);
            case 3:
                return 23;
            default:
                return 59;
        }
    }

    /** Column value of the date's field (months count from 1 on the wheel). */
    private int valueOf(int column) {
        int value = date.get(FIELDS[column]);
        return column == 1 ? value + 1 : value;
    }

    private void setField(int column, int value) {
        if (column == 1) {
            int day = date.get(Calendar.DAY_OF_MONTH);
            date.set(Calendar.DAY_OF_MONTH, 1);
            date.set(Calendar.MONTH, value - 1);
            date.set(Calendar.DAY_OF_MONTH, Math.min(day, date.getActualMaximum(Calendar.DAY_OF_MONTH)));
        } else if (column == 0) {
            int day = date.get(Calendar.DAY_OF_MONTH);
            date.set(Calendar.DAY_OF_MONTH, 1);
            date.set(Calendar.YEAR, value);
            date.set(Calendar.DAY_OF_MONTH, Math.min(day, date.getActualMaximum(Calendar.DAY_OF_MONTH)));
        } else {
            date.set(FIELDS[column], value);
        }
    }

    @Override
    protected void addColumns(LinearLayout row) {
        clampToRange();
        for (int i = 0; i < 6; i++) {
            if (!type[i]) {
                continue;
            }
            final int column = i;
            final String label = labels[i] == null ? "" : labels[i];
            NumberPicker picker = newColumn();
            if (!centerLabel && label.length() > 0) {
                picker.setFormatter(new NumberPicker.Formatter() {
                    @Override
                    public String format(int value) {
                        return value + label;
                    }
                });
            }
            picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker p, int oldVal, int newVal) {
                    setField(column, newVal);
                    refreshColumns();
                }
            });
            columns[i] = picker;
            row.addView(picker, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            if (centerLabel && label.length() > 0) {
                row.addView(newLabel(label), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }
        refreshColumns();
    }

    private void refreshColumns() {
        for (int i = 0; i < 6; i++) {
            NumberPicker picker = columns[i];
            if (picker == null) {
                continue;
            }
            picker.setMinValue(minOf(i));
            picker.setMaxValue(maxOf(i));
            picker.setValue(valueOf(i));
            picker.setWrapSelectorWheel(cyclic);
        }
    }

    private void clampToRange() {
        if (startDate != null && date.before(startDate)) {
            date.setTimeInMillis(startDate.getTimeInMillis());
        }
        if (endDate != null && date.after(endDate)) {
            date.setTimeInMillis(endDate.getTimeInMillis());
        }
    }

    @Override
    protected void onSubmit(View clickView) {
        clampToRange();
        if (listener != null) {
            listener.onTimeSelect(date.getTime(), clickView);
        }
    }

    public static class Builder extends BaseBuilder<Builder, TimePickerView> {

        public Builder(Context context, OnTimeSelectListener listener) {
            super(new TimePickerView(context, listener));
        }

        /** Which of year, month, day, hour, minute and second get a column. */
        public Builder setType(boolean[] type) {
            System.arraycopy(type, 0, view.type, 0, Math.min(6, type.length));
            return this;
        }

        /** Labels of the six columns. */
        public Builder setLabel(String year, String month, String day, String hours, String mins, String seconds) {
            view.labels[0] = year;
            view.labels[1] = month;
            view.labels[2] = day;
            view.labels[3] = hours;
            view.labels[4] = mins;
            view.labels[5] = seconds;
            return this;
        }

        /** true: each label stands once beside its column; false: it follows every value. */
        public Builder isCenterLabel(boolean centerLabel) {
            view.centerLabel = centerLabel;
            return this;
        }

        /** Size of the values' text, in sp. */
        public Builder setContentSize(int sp) {
            view.contentTextSize = sp;
            return this;
        }

        /** The date shown first. */
        public Builder setDate(Calendar date) {
            if (date != null) {
                view.date = (Calendar) date.clone();
            }
            return this;
        }

        /** Whether the columns wrap around. */
        public Builder isCyclic(boolean cyclic) {
            view.cyclic = cyclic;
            return this;
        }

        /** The earliest and latest dates that can be chosen. */
        public Builder setRangDate(Calendar startDate, Calendar endDate) {
            view.startDate = startDate;
            view.endDate = endDate;
            return this;
        }

        /** Colour of the screen around the panel. */
        public Builder setBackgroundId(int color) {
            view.backgroundColor = color;
            return this;
        }

        /** The view group to show the picker in; null shows it in its own dialog window. */
        public Builder setDecorView(ViewGroup decorView) {
            view.decorView = decorView;
            return this;
        }
    }
}
