/*
 * RecyclerView adapter for hot job postings. setDatas replaces the contents, onBindViewHolder
 * writes seven JobPositionBean fields into each row, and taps go to an optional listener.
 */
package com.fenvivia.android.adpater;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvivia.android.R;
import com.fenvivia.android.entity.JobPositionBean;
import com.fenvivia.android.listener.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class CompanyHotJobPagerAdapter extends RecyclerView.Adapter<CompanyHotJobPagerAdapter.MyViewHolder>{



	/**
	 * This list belongs to the adapter. setDatas copies into it, so later changes to the caller's
	 * list do not reach the adapter until setDatas is called again.
	 */
	private List<JobPositionBean> mItems = new ArrayList<>();
	private LayoutInflater       mInflater;
	private OnItemClickListener mClickListener;

	public CompanyHotJobPagerAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * Clears before adding and then notifies a full change, so every visible row is rebound from
	 * the new data.
	 */
	public void setDatas(List<JobPositionBean> items) {
		this.mItems.clear();
		this.mItems.addAll(items);
		notifyDataSetChanged();
	}

	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = mInflater.inflate(R.layout.company_hot_job_item_pager, parent, false);
		final MyViewHolder holder = new MyViewHolder(view);
		// The click listener is attached once per holder here rather than on every bind. The
		// position is read with getAdapterPosition at click time, so it reflects the holder's
		// current place after inserts or moves.
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int position = holder.getAdapterPosition();
				// Taps are ignored while no listener has been set.
				if (mClickListener != null) {
					mClickListener.onItemClick(position, v, holder);
				}
			}
		});
		return holder;
	}

	@Override
	public void onBindViewHolder(MyViewHolder holder, int position) {

		// Every field is set on each bind, which overwrites whatever a recycled holder showed
		// before.
		JobPositionBean item = mItems.get(position);
		holder.mWorkPropert.setText(item.getWproperty());
		holder.mJobName.setText(item.getPositionName());
		holder.mJobSalary.setText(item.getSalaryDesc());
		holder.mJobAddr.setText(item.getCityName());
		holder.mJobWorkExp.setText(item.getWorkExp());
		holder.mJobEdu.setText(item.getEdu());
		holder.mjobPushDate.setText(item.getCreateTime());

	}

	@Override
	public int getItemCount() {
		return mItems.size();
	}

	public void setOnItemClickListener(OnItemClickListener itemClickListener) {
		this.mClickListener = itemClickListener;
	}
	class MyViewHolder extends RecyclerView.ViewHolder{

		private TextView mJobName;
		private TextView mJobSalary;
		private TextView mJobWorkExp;
		private TextView mJobEdu;
		private TextView mJobAddr;
		private TextView mjobPushDate;
		private TextView mWorkPropert;

		public MyViewHolder(View itemView) {
			super(itemView);
			mJobName = (TextView) itemView.findViewById(R.id.tv_jobName);
			mJobAddr = (TextView) itemView.findViewById(R.id.tv_jobAddr);
			mJobEdu = (TextView) itemView.findViewById(R.id.tv_jobEdu);
			mJobWorkExp = (TextView) itemView.findViewById(R.id.tv_jobWorkExp);
			mWorkPropert = (TextView) itemView.findViewById(R.id.tv_workPropert);
			mJobSalary = (TextView) itemView.findViewById(R.id.tv_jobSalary);
			mjobPushDate = (TextView) itemView.findViewById(R.id.tv_jobPushDate);
		}


	}


}
