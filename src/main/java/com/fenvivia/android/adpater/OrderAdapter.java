/*
 * Supplies three filter tabs for a row of equal width cells, one for each label. setData can
 * replace a label with a chosen value. A cell is drawn grey while its label is still one of the
 * three defaults, and in the primary colour once it holds a chosen value.
 */
package com.fenvivia.android.adpater;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenvivia.android.R;

public class OrderAdapter extends BaseAdapter {
    /**
     * Defaults for the three tabs; their count also sets the cell width.
     */
    private String[] tab_names = {"职位", "地区", "经验"};
    private Context mContext;
    private int itemWidth = 0;
    private int curOrderItem = 0;

    public OrderAdapter(Context mContext) {
        this.mContext = mContext;

    }

    /**
     * The position must be 0, 1 or 2, and the whole list is redrawn after the change.
     */
    public void setData(int position, String value) {
        this.tab_names[position] = value;
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return tab_names.length;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {

        // A fresh view is inflated on every call, and the passed-in view is not reused.
        convertView = View.inflate(mContext, R.layout.item_order3, null);
        WindowManager wm = (WindowManager) mContext
                .getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        // The screen width is split evenly, so 1080 px over three tabs gives cells of 360 px.
        itemWidth = width / tab_names.length;
        if (itemWidth > 0) {
            convertView.findViewById(R.id.order_listview_container).getLayoutParams().width = itemWidth;
        }
        final TextView txtName = (TextView) convertView.findViewById(R.id.order_listview_txtName);

        txtName.setText(tab_names[position]);

        // A value that happens to equal one of the default labels is also drawn grey.
        if (tab_names[position].equals("职位") || tab_names[position].equals("地区") || tab_names[position].equals("经验")) {
            txtName.setTextColor(mContext.getResources().getColor(R.color.time_gray));
        } else {
            txtName.setTextColor(mContext.getResources().getColor(R.color.colorPrimary));
        }

        return convertView;
    }


}
