/*
 * Feeds a ListView with PositionBean rows grouped by first letter. Each row shows a name, a
 * summary line, a status icon and a swipe layout with a delete button. getView reuses rows through
 * a ViewHolder stored in the view tag, and shows a letter header only on the first row of each
 * letter group, which getPositionForSection finds. It also sets the swipe layout's flag from the
 * map given to setmHashMap. Taps go to the OnItemClickListener, which must be set before any row
 * or delete button is tapped. The openList shared by every row's swipe listener makes opening one
 * row close the others.
 */
package com.fenvivia.android.adpater;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvivia.android.R;
import com.fenvivia.android.entity.PositionBean;
import com.fenvivia.android.weiget.DotSwipeLayout;
import com.fenvivia.android.weiget.SwipeLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SortAdapter extends BaseAdapter{

	/**
	 * Backing rows, assigned as given. getCount, getItem and the click callbacks all read it at
	 * the moment they run.
	 */
	private List<PositionBean> list = null;
	private Context mContext;
	/**
	 * Swipe layouts reported open. onOpen fills it, and onClose or any row starting to open
	 * empties it.
	 */
	private List<SwipeLayout> openList = new ArrayList<SwipeLayout>();

	private OnItemClickListener mListener;
	/**
	 * Keyed by the PositionBean id as a string. A non-null, non-empty value calls setIsShow(true)
	 * on that row's swipe layout.
	 */
	private HashMap<String, String> mHashMap= null ;
	
	public interface OnItemClickListener {
		void onItemClick(int position,PositionBean item);
		void onRemoveItemClick(int position,PositionBean item);
	}
	
	public SortAdapter(Context mContext, List<PositionBean> list) {
		this.mContext = mContext;
		this.list = list;
	}
	
	public void setOnItemClickListener(OnItemClickListener listener) {
		mListener = listener;
	}
	
	public void setmHashMap(HashMap<String, String> hashmap) {
		mHashMap = hashmap;
	}

	public int getCount() {
		return this.list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	/**
	 * The row position doubles as the id, so ids shift whenever rows are added or removed.
	 */
	public long getItemId(int position) {
		return position;
	}
	
	public View getView(final int position, View view, ViewGroup arg2) {
		final PositionBean user = list.get(position);
		final ViewHolder viewHolder;
		// Child views are inflated and looked up only for a fresh row. A recycled row reuses the
		// holder kept in its tag.
		if (view == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(R.layout.item_sort, null);
			viewHolder.name = (TextView) view.findViewById(R.id.name);
			viewHolder.catalog = (TextView) view.findViewById(R.id.catalog);
			viewHolder.tvContent = (TextView) view.findViewById(R.id.tv_sortItem_content) ;
			viewHolder.swipeLayout = (DotSwipeLayout) view.findViewById(R.id.swipeLayout);
			viewHolder.tv_del = (TextView) view.findViewById(R.id.tv_del);
			viewHolder.mll = (LinearLayout) view.findViewById(R.id.ll_sortitem);
			viewHolder.mIvState = (ImageView) view.findViewById(R.id.iv_sortItem_state) ;
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		final ViewHolder holder = viewHolder; 
		String catalog = list.get(position).getFirstLetter();
		// The header shows only on the first row of its letter group, and the lookup ignores case.
		// Letters a, A, b give header A on row 0, none on row 1 and B on row 2.
		if (position == getPositionForSection(catalog)) {
			viewHolder.catalog.setVisibility(View.VISIBLE);
			viewHolder.catalog.setText(user.getFirstLetter().toUpperCase());
		} else {
			viewHolder.catalog.setVisibility(View.GONE);
		}
		
		// The flag is set only when a map has been given. Without a map the swipe layout is left
		// as it is.
		if ( mHashMap != null ) {
			if ( mHashMap.get(user.getId() + "" ) != null && mHashMap.get(user.getId() + "" ).length() > 0 ) {
				viewHolder.swipeLayout.setIsShow(true);
			} else {
				viewHolder.swipeLayout.setIsShow(false);
			}
		}
		
		//删除
		viewHolder.tv_del.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//关闭
				mListener.onRemoveItemClick(position,list.get(position));
				// The row's swipe is closed after the removal is reported. holder is the final
				// copy this closure can capture.
				holder.swipeLayout.close();
			}
		});
		viewHolder.name.setText(list.get(position).getPositionName());
		viewHolder.tvContent.setText(list.get(position).getWproperty() + " | " + list.get(position).getCityName() + " | " + list.get(position).getSalaryDesc());
		// Listeners are reassigned on every bind, so a recycled row reports its current position
		// rather than the one it was built for.
		viewHolder.mll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mListener.onItemClick(position,list.get(position));
			}
		});
		
		// Statuses 0 to 3 each pick an icon. Any other value leaves the icon the recycled row last
		// had.
		if ( list.get(position).getStatus() == 0) {
			viewHolder.mIvState.setImageResource(R.drawable.authentication_now) ;
		} else if (list.get(position).getStatus() == 1 ) {
			viewHolder.mIvState.setImageResource(R.drawable.authentication_pass);
		} else if (list.get(position).getStatus() == 2) {
			viewHolder.mIvState.setImageResource(R.drawable.authentication_notpass);
		} else if (list.get(position).getStatus() == 3) {
			viewHolder.mIvState.setImageResource(R.drawable.ic_invalidate);
		}
		
		viewHolder.swipeLayout.setSwipeChangeListener(new SwipeLayout.OnSwipeChangeListener() {

			@Override
			public void onStartOpen(SwipeLayout mSwipeLayout) {
				// Every row that is already open is closed before this one opens.
				for (SwipeLayout swipeLayout : openList) {
					swipeLayout.close();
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
				// Removing the layout here means a later onStartOpen will not try to close it
				// again.
				openList.remove(mSwipeLayout);
			}
		});
		
		return view;
	}
	
	/**
	 * Scans the list from the start for the first row whose first letter equals catalog, ignoring
	 * case, and returns -1 when none matches. getView calls it once per bound row.
	 */
	public int getPositionForSection(String catalog) {
		for (int i = 0; i < getCount(); i++) {
			String sortStr = list.get(i).getFirstLetter();
			if (catalog.equalsIgnoreCase(sortStr)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Holds the row's child views, found once at inflation, so later binds skip findViewById.
	 */
	static final class ViewHolder {
		TextView catalog;
		TextView name;
		TextView tvContent;
		DotSwipeLayout swipeLayout;
		TextView tv_del;
		LinearLayout mll ;
		ImageView mIvState ;
	}
}
