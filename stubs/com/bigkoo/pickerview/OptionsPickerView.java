/* Stand-in for the unserved com.bigkoo pickerview library: OptionsPickerView shows one to three
 * linked wheel columns of options (the second column lists the children of the first column's
 * choice, the third those of the second's) and gives the chosen indexes to its
 * OnOptionsSelectListener on submit. An option is shown by its getName() when it has one (the
 * app's CascadeData), else by its toString(). */
package com.bigkoo.pickerview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.lang.reflect.Method;
import java.util.List;

public class OptionsPickerView<T> extends BasePickerView {

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int options2, int options3, View v);
    }

    private final OnOptionsSelectListener listener;
    private final boolean[] cyclic = new boolean[]{false, false, false};
    private List<T> options1Items;
    private List<List<T>> options2Items;
    private List<List<List<T>>> options3Items;
    private final int[] selected = new int[3];
    private final NumberPicker[] columns = new NumberPicker[3];

    private OptionsPickerView(Context context, OnOptionsSelectListener listener) {
        super(context);
        this.listener = listener;
    }

    public void setPicker(List<T> options1Items) {
        setPicker(options1Items, null, null);
    }

    public void setPicker(List<T> options1Items, List<List<T>> options2Items) {
        setPicker(options1Items, options2Items, null);
    }

    public void setPicker(List<T> options1Items, List<List<T>> options2Items,
                          List<List<List<T>>> options3Items) {
        this.options1Items = options1Items;
        this.options2Items = options2Items;
        this.options3Items = options3Items;
        selected[0] = 0;
        selected[1] = 0;
        selected[2] = 0;
        refreshColumns();
    }

    /** Preselects the first and second columns. */
    public void setSelectOptions(int option1, int option2) {
        selected[0] = option1;
        selected[1] = option2;
        selected[2] = 0;
        refreshColumns();
    }

    /** The indexes now chosen in the three columns. */
    public int[] getCurrentItems() {
        return new int[]{selected[0], selected[1], selected[2]};
    }

    @Override
    protected void addColumns(LinearLayout row) {
        for (int i = 0; i < 3; i++) {
            final int column = i;
            columns[i] = newColumn();
            columns[i].setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    selected[column] = newVal;
                    for (int next = column + 1; next < 3; next++) {
                        selected[next] = 0;
                    }
                    refreshColumns();
                }
            });
            row.addView(columns[i], new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        }
        refreshColumns();
    }

    private List<T> itemsOf(int column) {
        if (column == 0) {
            return options1Items;
        }
        if (column == 1) {
            if (options2Items == null || selected[0] >= options2Items.size()) {
                return null;
            }
            return options2Items.get(selected[0]);
        }
        if (options3Items == null || selected[0] >= options3Items.size()) {
            return null;
        }
        List<List<T>> second = options3Items.get(selected[0]);
        if (second == null || selected[1] >= second.size()) {
            return null;
        }
        return second.get(selected[1]);
    }

    /** Brings the columns in line with the lists and the chosen indexes. */
    private void refreshColumns() {
        for (int i = 0; i < 3; i++) {
            List<T> items = itemsOf(i);
            int size = items == null ? 0 : items.size();
            selected[i] = size == 0 ? 0 : Math.max(0, Math.min(selected[i], size - 1));
            NumberPicker picker = columns[i];
            if (picker == null) {
                continue;
            }
            boolean used = i == 0 || (i == 1 ? options2Items != null : options3Items != null);
            picker.setVisibility(!used ? View.GONE : size == 0 ? View.INVISIBLE : View.VISIBLE);
            String[] texts = new String[Math.max(1, size)];
            texts[0] = "";
            for (int k = 0; k < size; k++) {
                texts[k] = textOf(items.get(k));
            }
            picker.setDisplayedValues(null);
            picker.setMinValue(0);
            picker.setMaxValue(texts.length - 1);
            picker.setDisplayedValues(texts);
            picker.setValue(selected[i]);
            picker.setWrapSelectorWheel(cyclic[i]);
        }
    }

    private static String textOf(Object item) {
        if (item == null) {
            return "";
        }
        if (item instanceof CharSequence) {
            return item.toString();
        }
        try {
            Method getName = item.getClass().getMethod("getName");
            Object name = getName.invoke(item);
            if (name != null) {
                return name.toString();
            }
        } catch (ReflectiveOperationException e) {
            // no getName(): shown by toString()
        }
        return item.toString();
    }

    @Override
    protected void onSubmit(View clickView) {
        if (listener != null) {
            listener.onOptionsSelect(selected[0], selected[1], selected[2], clickView);
        }
    }

    public static class Builder extends BaseBuilder<Builder, OptionsPickerView<Object>> {

        public Builder(Context context, OnOptionsSelectListener listener) {
            super(new OptionsPickerView<Object>(context, listener));
        }

        public Builder setTitleText(String titleText) {
            view.titleText = titleText;
            return this;
        }

        public Builder setCancelText(String cancelText) {
            view.cancelText = cancelText;
            return this;
        }

        public Builder setSubmitText(String submitText) {
            view.submitText = submitText;
            return this;
        }

        /** Size of the options' text, in sp. */
        public Builder setContentTextSize(int sp) {
            view.contentTextSize = sp;
            return this;
        }

        /** Size of the cancel and submit texts, in sp. */
        public Builder setSubCalSize(int sp) {
            view.subCalSize = sp;
            return this;
        }

        /** Size of the title, in sp. */
        public Builder setTitleSize(int sp) {
            view.titleSize = sp;
            return this;
        }

        /** Whether each column wraps around from its last option to its first. */
        public Builder setCyclic(boolean cyclic1, boolean cyclic2, boolean cyclic3) {
            view.cyclic[0] = cyclic1;
            view.cyclic[1] = cyclic2;
            view.cyclic[2] = cyclic3;
            return this;
        }
    }
}
