package com.fenvivia.android.adpater.baselistadapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.fenvivia.android.helper.GlideRoundTransform;

/**
 * Row holder of CommonAdapter: keeps the row view (as its tag) and the views looked up in it by id.
 */
public class ViewHolder {
    private final SparseArray<View> mViews = new SparseArray<>();
    private final Context mContext;
    private final View mConvertView;

    private ViewHolder(Context context, ViewGroup parent, int layoutId) {
        mContext = context;
        mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        // The tag lets get() recover this holder from a recycled row.
        mConvertView.setTag(this);
    }

    /** The holder of convertView, or of a newly inflated row when there is none to reuse. */
    public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId) {
        if (convertView == null) {
            return new ViewHolder(context, parent, layoutId);
        }
        // The layout id is not checked on reuse, so every row passed back must come from the same
        // layout. CommonAdapter meets this with its single mItemLayoutId.
        return (ViewHolder) convertView.getTag();
    }

    public View getConvertView() {
        return mConvertView;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            view = mConvertView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        return (T) view;
    }

    public ViewHolder setText(int viewId, String text) {
        TextView view = getView(viewId);
        view.setText(text);
        return this;
    }

    /** Loads the image at url into the ImageView viewId. */
    public ViewHolder setImageByUrl(int viewId, String url) {
        ImageView view = getView(viewId);
        // Glide ties the load to mContext's lifecycle. A new load into a recycled ImageView
        // replaces the earlier request for that view.
        Glide.with(mContext).load(url).into(view);
        return this;
    }

    /** Loads the image at url into the ImageView viewId with rounded corners. */
    public ViewHolder setImageRByUrl(int viewId, String url) {
        ImageView view = getView(viewId);
        Glide.with(mContext).load(url).bitmapTransform(new GlideRoundTransform(mContext, 10)).into(view);
        return this;
    }
}
