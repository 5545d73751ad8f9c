/*
 * Backs an alphabetical contact list in a ListView. Each row shows an InterviewerBean's name and
 * mobile number, and a letter header appears only on the first row of each first-letter group.
 * getView recycles rows through a ViewHolder kept in the view tag, calls getPositionForSection to
 * decide whether the header shows, and forwards row taps to the listener set by
 * setOnItemClickListener. The list is held by reference.
 */
package com.fenvivia.android.adpater;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvivia.android.R;
import com.fenvivia.android.entity.InterviewerBean;
import com.fenvivia.android.weiget.SwipeLayout;

import java.util.ArrayList;
import java.util.List;

public class AddressBookListAdapter extends BaseAdapter {

	
	private Context mContext;
	private List<InterviewerBean> list = null;
	private OnItemClickListener mListener;
	private List<SwipeLayout> openList = new ArrayList<>();

	public AddressBookListAdapter(Context mContext, List<InterviewerBean> list) {
		this.mContext = mContext;
		this.list = list;
	}
	public void setOnItemClickListener(OnItemClickListener listener) {
		this.mListener = listener;
	}

	public int getCount() {
		return this.list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}
	public long getItemId(int position) {
		// The row id is just its position, so ids shift whenever the list is reordered.
		return position;
	}

	public View getView(final int position, View view, ViewGroup parent) {
		final InterviewerBean user = list.get(position);
		final ViewHolder viewHolder;
		
		if (view == null) {
			viewHolder = new ViewHolder();

			// A null convertView means there is nothing to recycle, so the row and its holder are
			// built once here and stored in the tag for reuse.
			view = LayoutInflater.from(mContext).inflate(R.layout.item_addressbook, null);
			viewHolder.name = (TextView) view.findViewById(R.id.tv_imitem_name);
			viewHolder.catalog = (TextView) view.findViewById(R.id.tv_imitem_zimu);
			viewHolder.tvContent = (TextView) view.findViewById(R.id.tv_imitem_content);
			viewHolder.mll = (RelativeLayout) view.findViewById(R.id.ll_imitem);
			
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		
		String catalog = list.get(position).getFirstLetter() ;
		
		int section = getPositionForSection(catalog);
		
		// Example: first letters A, A, B give section 0 for both A rows and 2 for the B row, so
		// only rows 0 and 2 show a header.
		if (position == section) {
			viewHolder.catalog.setVisibility(View.VISIBLE);
			viewHolder.catalog.setText(user.getFirstLetter().toUpperCase());
		} else {
			viewHolder.catalog.setVisibility(View.GONE);
		}
		viewHolder.name.setText(this.list.get(position).getUserName());
		viewHolder.tvContent.setText(this.list.get(position).getMobile());
		viewHolder.mll.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mListener.onItemClick(position,list.get(position));
			}
		});
		return view;

	}

	
	/**
	 * Scans from the start and returns the index of the first item whose first letter equals
	 * catalog, ignoring case. Items with a null letter are skipped, and -1 comes back when none
	 * matches.
	 */
	public int getPositionForSection(String catalog) {
		for (int i = 0; i < getCount(); i++) {
			String sortStr = list.get(i).getFirstLetter();
			if (sortStr != null) {
				if (catalog.equalsIgnoreCase(sortStr))
					return i;
			}
		}

		return -1;
	}


	final static class ViewHolder {
		TextView catalog;
		TextView name;
		TextView tvContent;
		RelativeLayout mll;
	}

	public interface OnItemClickListener {
		void onItemClick(int position, InterviewerBean item);
	}


}
