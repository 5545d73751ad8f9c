/*
 * Fills a ListView with interviewers through the view holder pattern, showing a letter header
 * above the first row of each first letter. Each row has a swipe layout whose delete view and main
 * area report the position and bean to the OnItemClickListener, so a listener must be set before
 * rows are tapped. openList tracks opened swipe layouts so that opening one row closes those
 * already open.
 */
package com.fenvivia.android.adpater;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvivia.android.R;
import com.fenvivia.android.entity.InterviewerBean;
import com.fenvivia.android.weiget.SwipeLayout;

import java.util.ArrayList;
import java.util.List;

public class InterviewerListAdapter extends BaseAdapter {
	private List<InterviewerBean> list = null;
	private Context mContext;
	private OnItemClickListener mListener;
	/**
	 * Swipe layouts currently open; it is filled in onOpen and emptied when another row starts
	 * opening.
	 */
	private List<SwipeLayout> openList = new ArrayList<SwipeLayout>();

	public static interface OnItemClickListener {
		public void onRemoveItemClick(int position, InterviewerBean user);
		public void onItemClick(int position, InterviewerBean user);
	}
	public void setOnItemClickListener(OnItemClickListener mListener) {
		this.mListener = mListener;
	}
	public InterviewerListAdapter(Context mContext, List<InterviewerBean> list) {
		this.mContext = mContext;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable across list changes.
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup arg2) {
		final InterviewerBean user = list.get(position);
		ViewHolder viewHolder = null;
		// A new row inflates the layout and caches its views in the tag; recycled rows reuse them.
		if (view == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(
					R.layout.item_interviewer, null);
			viewHolder.name = (TextView) view.findViewById(R.id.tv_imitem_name);
			viewHolder.catalog = (TextView) view
					.findViewById(R.id.tv_imitem_zimu);
			viewHolder.tvContent = (TextView) view
					.findViewById(R.id.tv_imitem_content);
			viewHolder.swipeLayout = (SwipeLayout) view
					.findViewById(R.id.sl_imitem);
			viewHolder.tv_del = (TextView) view.findViewById(R.id.tv_imitem_del);
			viewHolder.mll = (RelativeLayout) view.findViewById(R.id.ll_imitem);
			viewHolder.mIv = (ImageView)view.findViewById(R.id.iv_imitem);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		/* 只在该首字母第一次出现的位置显示分类字母 */
		String catalog = list.get(position).getFirstLetter();
		// A row shows the header only if it is the first with its letter, compared without case:
		// letters A, a, B put headers on rows 0 and 2, shown upper-cased.
		if (position == getPositionForSection(catalog)) {  
			viewHolder.catalog.setVisibility(View.VISIBLE);
			viewHolder.catalog.setText(user.getFirstLetter().toUpperCase());
		} else {
			viewHolder.catalog.setVisibility(View.GONE);
		}
			final ViewHolder holder = viewHolder;
			// Click listeners are set again on every bind so recycled views report their current
			// position.
			viewHolder.tv_del.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mListener.onRemoveItemClick(position, list.get(position));
					holder.swipeLayout.close();
				}
			});

		// roleId 1 shows the HR icon, and every other role shows the viewer icon.
		if(list.get(position).getRoleId() == 1){
			viewHolder.mIv.setImageResource(R.drawable.ic_hr);
		} else{
			viewHolder.mIv.setImageResource(R.drawable.ic_viewer);
		}

		viewHolder.name.setText(list.get(position).getUserName());
		viewHolder.tvContent.setText(list.get(position).getPositionName()+" | "+list.get(position).getMobile());

		viewHolder.mll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mListener.onItemClick(position, list.get(position));
			}
		});

		viewHolder.swipeLayout.setSwipeChangeListener(new SwipeLayout.OnSwipeChangeListener() {

			@Override
			public void onStartOpen(SwipeLayout mSwipeLayout) {
				for (SwipeLayout layout : openList) {
					layout.close();
				}
				openList.clear();
			}

			@Override
			public void onStartClose(SwipeLayout mSwipeLayout) {

			}

			@Override
			public void onOpen(SwipeLayout mSwipeLayout) {
				openList.add(mSwipeLayout);

			}

			@Override
			public void onDraging(SwipeLayout mSwipeLayout) {
			}

			@Override
			public void onClose(SwipeLayout mSwipeLayout) {
				openList.remove(mSwipeLayout);
			}
		});
		return view;
	}

	/**
	 * 根据分类的首字母获取其第一次出现该首字母的位置
	 */
	public int getPositionForSection(String catalog) {
		// A linear scan, so every bound row walks the list up to its letter's first match; -1
		// means no match.
		for (int i = 0; i < getCount(); i++) {
			String sortStr = list.get(i).getFirstLetter();
			if (catalog.equalsIgnoreCase(sortStr)) {
				return i;
			}
		}
		return -1;
	}

	final static class ViewHolder {
		TextView tvContent, tv_del, catalog;
		SwipeLayout swipeLayout;
		ImageView mIv;
		TextView name;
		RelativeLayout mll;

	}
}
