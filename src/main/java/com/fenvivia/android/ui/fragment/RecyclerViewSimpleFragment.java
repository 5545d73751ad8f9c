/*
 * Shows one tab of job postings in a RecyclerView and pages in more as the user scrolls.
 * setNewData installs a first page handed in from outside and keeps the last item's reqKey as a
 * cursor. getDataTask posts that cursor to an endpoint picked by the tab position, appends the
 * reply and moves the cursor on. The LoadingFooter state is the shared gate: Loading blocks
 * overlapping requests, TheEnd refuses scroll-driven loads, and Normal lets the next one through.
 * Network callbacks reach the footer and adapter through view.post, and tapping a row opens
 * JobDetailActivity.
 */
package com.fenvivia.android.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenvivia.android.R;
import com.fenvivia.android.app.SeekingApp;
import com.fenvivia.android.comm.Constant;
import com.fenvivia.android.data.CodeData;
import com.fenvivia.android.data.PageRespDto;
import com.fenvivia.android.entity.HomeJobBean;
import com.fenvivia.android.helper.GlideRoundTransform;
import com.fenvivia.android.helper.HttpUtils;
import com.fenvivia.android.ui.EndlessRecyclerOnScrollListener;
import com.fenvivia.android.ui.LoadingFooter;
import com.fenvivia.android.ui.RecyclerLoadMoreAdapater;
import com.fenvivia.android.ui.fragment.home.HomeJobFragment;
import com.fenvivia.android.ui.fragment.home.JobDetailActivity;
import com.trycatch.mysnackbar.Prompt;
import com.trycatch.mysnackbar.TSnackbar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class RecyclerViewSimpleFragment extends BaseFragment1 {
	private View view;
	private RecyclerView recyclerView;
	private RecyclerAdapter recyclerAdapter;
	private final List<HomeJobBean.DataEntity.ElementsEntity> allDataSource = new ArrayList<>();
	private LoadingFooter mLoadingFooter;
	/**
	 * Page size threshold: a reply with at least this many items is taken to have more pages, e.g.
	 * 5 items leave the footer Normal while 4 mark it TheEnd.
	 */
	private int size = 5;
	/**
	 * Read from the arguments; 1 selects the newest-jobs endpoint, any other value the recommended
	 * one.
	 */
	private int mTabPos;
	/**
	 * Paging cursor: the reqKey of the last loaded item, sent with the next request; it stays null
	 * until data first arrives.
	 */
	private String lastReqKey = null;

	/**
	 * Stores the tab position in the arguments bundle so it travels with the fragment.
	 */
	public static RecyclerViewSimpleFragment newInstance(int tabPos) {
		RecyclerViewSimpleFragment newFragment = new RecyclerViewSimpleFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("tabPos", tabPos);
		newFragment.setArguments(bundle);
		return newFragment;
	}

	@Override
	public void setArguments(final Bundle args) {
		super.setArguments(args);
		mTabPos = args.getInt("tabPos", 0);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
			view = inflater.inflate(R.layout.fragment_common_recycler, null);
		initRecyclerView(view);
		return view;
	}

	public void initRecyclerView(View view) {
		recyclerView = (RecyclerView) view.findViewById(R.id.v_scroll);
		recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		LinearLayoutManager mLayoutMgr = new LinearLayoutManager(getContext());
		recyclerView.setLayoutManager(mLayoutMgr);
		recyclerAdapter = new RecyclerAdapter();
		recyclerView.setAdapter(recyclerAdapter);
		recyclerView.addOnScrollListener(mOnScrollListener);
		// The footer is created and attached only on the first view creation; an adapter made for
		// a later view gets it when getDataTask calls setFooterView.
		if (mLoadingFooter == null) {
			mLoadingFooter = new LoadingFooter(getContext());
			recyclerAdapter.setFooterView(mLoadingFooter);
		}
	}

	public void setNewData(List<HomeJobBean.DataEntity.ElementsEntity> datas) {
		if(datas!=null&&datas.size()>0) {
			// The cursor moves only on a non-empty list; a null or empty list keeps the previous
			// key.
			lastReqKey = datas.get(datas.size() - 1).getReqKey();
			if (recyclerAdapter != null) {
				recyclerAdapter.setNewData(datas);
			}
		}
		// Fewer than size items, or none, means no further page, so later load-more calls are
		// refused; a full page lets scrolling load again.
		if((datas==null||datas.size()<size)&&mLoadingFooter!=null){
			mLoadingFooter.setState(LoadingFooter.State.TheEnd);
		}else if(mLoadingFooter!=null){
			mLoadingFooter.setState(LoadingFooter.State.Normal);
		}
	}

	@Override
	public View getScrollableView() {
		return recyclerView;
	}

	@Override
	public void pullToRefresh() {
	}

	@Override
	public void refreshComplete() {
		((HomeJobFragment) getParentFragment()).refreshComplete();
	}

	/**
	 * 加载更多的监听
	 */
	private EndlessRecyclerOnScrollListener mOnScrollListener = new EndlessRecyclerOnScrollListener(2) {
		// Scroll-driven loads pass isClear false, so they stop once the footer reads TheEnd.
		@Override
		public void onLoadMore(View v) {
			super.onLoadMore(v);
			getDataTask(false);
		}
	};

	/**
	 * 获取职位列表
	 */
	public void getDataTask(final boolean isClear) {
		// One request at a time: while the footer shows Loading, further calls return at once.
		if (mLoadingFooter.getState() == LoadingFooter.State.Loading) {
			return;
		}
		// isClear true is the only way past TheEnd; it does not empty the list, it only lets the
		// request go out.
		if (!isClear && mLoadingFooter.getState() == LoadingFooter.State.TheEnd) {
			return;
		}
		// Set before the request, so scroll events that arrive meanwhile hit the check above.
		mLoadingFooter.setState(LoadingFooter.State.Loading);
		refreshComplete();
		recyclerAdapter.setFooterView(mLoadingFooter);
		JSONObject data = new JSONObject();
		try {
			// org.json drops a key whose value is null, so the first request, made before any
			// cursor exists, carries no reqKey.
			data.put("reqKey", lastReqKey);
			Long userId = SeekingApp.getInstance().getAppCore().getUserPrefs().getUserId();
			// userId is sent only when it is positive; a null or non-positive id leaves it out.
			if (userId != null && userId > 0) {
				data.put("userId", userId);
			}
			data.put("pullType", 1);
			String s = "/companyJob/getRecommedJob";
			if (mTabPos == 1) {
				s = "/companyJob/getNewestJob";
			}
			new HttpUtils().postJsonData(s, data,
					new HttpUtils.HttpResultCallback() {
						@Override
						public void onCallbackDo(JSONObject result) {
							Gson gson = new Gson();
							// TypeToken keeps the nested generic type, so Gson can build the
							// CodeData wrapper with its page of job elements.
							final CodeData<PageRespDto<HomeJobBean.DataEntity.ElementsEntity>> codeData = gson.fromJson(result.toString(), new TypeToken<CodeData<PageRespDto<HomeJobBean.DataEntity.ElementsEntity>>>() {
							}.getType());

							// Only the code string 200000 counts as success; any other code shows
							// the server's message in an error snackbar.
							if (codeData.getCode().equals("200000")) {
								// view.post runs the block on the UI thread, where footer and
								// adapter changes belong.
								view.post(new Runnable() {
									@Override
									public void run() {
										// The footer is set first: null or fewer than size
										// elements end paging, e.g. 3 items set TheEnd and 5 set
										// Normal.
										if (codeData.getData().getElements() != null && codeData.getData().getElements().size() >= size) {
											mLoadingFooter.setState(LoadingFooter.State.Normal);
										}else{
											mLoadingFooter.setState(LoadingFooter.State.TheEnd,true);
										}
										if (codeData.getData().getElements() != null && codeData.getData().getElements().size() > 0) {
											// Appends the items and advances the cursor to the
											// last new item; an empty page changes neither.
											recyclerAdapter.addAll(codeData.getData().getElements());
											lastReqKey = codeData.getData().getElements().get(codeData.getData().getElements().size() - 1).getReqKey();
										}

									}
								});
							} else {
								view.post(new Runnable() {
									@Override
									public void run() {
										// A failure resets the footer to Normal, so the next
										// scroll retries with the same cursor.
										mLoadingFooter.setState(LoadingFooter.State.Normal);
										TSnackbar.make(getActivity().getWindow().getDecorView(), codeData.getMessage(), TSnackbar.LENGTH_SHORT, 0).
												setPromptThemBackground(Prompt.ERROR).
												show();
									}
								});
							}
						}

						@Override
						public void onTimeout() {
							view.post(new Runnable() {
								@Override
								public void run() {
									// A timeout is handled like a failure: the footer goes back to
									// Normal and a network-error message is shown.
									mLoadingFooter.setState(LoadingFooter.State.Normal);
									TSnackbar.make(getActivity().getWindow().getDecorView(), getString(R.string.net_error_time), TSnackbar.LENGTH_SHORT, 0).
											setPromptThemBackground(Prompt.ERROR).
											show();
								}
							});
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Binds job rows from the base adapter's mDataList; setFooterView and addAll come from the
	 * base class.
	 */
	public class RecyclerAdapter extends RecyclerLoadMoreAdapater<HomeJobBean.DataEntity.ElementsEntity> {

		@Override
		public RecyclerView.ViewHolder onCreateViewHolderSuper(ViewGroup viewGroup, int i) {
			Context context = viewGroup.getContext();
			View view = LayoutInflater.from(context).inflate(R.layout.adapter_job_position_item, viewGroup, false);
			return new RecyclerItemViewHolder(view);
		}

		@Override
		public void onBindViewHolderSuper(RecyclerView.ViewHolder viewHolder, int i) {
			RecyclerItemViewHolder holder = (RecyclerItemViewHolder) viewHolder;

			// The row is looked up by the holder's layout position rather than the index argument.
			final HomeJobBean.DataEntity.ElementsEntity item = mDataList.get(viewHolder.getLayoutPosition());
			holder.postText.setText(item.getPositionName());
			holder.companyNameText.setText(item.getCompanyName());
			holder.cityText.setText(item.getCityName() + "  " + item.getWorkExp() + "  " + item.getEdu());
			//公司信息(所属行业 +规模+类型)
			holder.positionInfoText.setText(item.getJobIndustry() + " " + item.getCompanyRanges() + " " + item.getCompanyProperty());
			holder.putDateText.setText(item.getCreateTime());
			holder.salaryText.setText(item.getSalaryDesc());

			// A new listener on each bind captures this row's item, so a recycled view opens the
			// job it now shows.
			holder.rootView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getContext(), JobDetailActivity.class);

					Bundle bundle = new Bundle();
					bundle.putLong("companyId", item.getCompanyId());
					bundle.putLong("id", item.getId());
					intent.putExtras(bundle);
					getActivity().startActivity(intent);
				}
			});
			// The logo path is appended to the LOGO_LICENSE_URL base; Glide shows a grey
			// placeholder, caches on disk and rounds the corners with GlideRoundTransform.
			String logoUrl = Constant.LOGO_LICENSE_URL+item.getLogoUrl();
			Glide.with(SeekingApp.getApplication())
					.load(logoUrl)
					.placeholder(R.drawable.logo_grey)
					.diskCacheStrategy(DiskCacheStrategy.ALL)
					.crossFade()
					.bitmapTransform(new GlideRoundTransform(SeekingApp.getApplication(), 10))
					.into(holder.logonView);
		}

		/**
		 * Looks up each row's views once when the holder is made, so binding only sets values.
		 */
		private class RecyclerItemViewHolder extends RecyclerView.ViewHolder {
			/**
			 * 拆分数据
			 * 1.postText ：positionName
			 * 2.companyNameText  ：companyName
			 * 3.cityText  ：cityName + workExp + edu
			 * 4.positionInfoText
			 * 5.putDateText  ;createTime
			 * 6.salaryText
			 * 7.logonView
			 */
			private TextView postText;
			private TextView companyNameText;
			private TextView cityText;
			private TextView positionInfoText;
			private TextView putDateText;
			private TextView salaryText;
			private ImageView logonView;
			private View rootView;
			public RecyclerItemViewHolder(View itemView) {
				super(itemView);
				postText = (TextView)itemView.findViewById(R.id.tv_positoinName);
				companyNameText = (TextView)itemView.findViewById(R.id.tv_companyName);
				cityText = (TextView)itemView.findViewById(R.id.tv_city_workExp_edu);
				positionInfoText = (TextView)itemView.findViewById(R.id.tv_positionInfo);
				putDateText = (TextView)itemView.findViewById(R.id.tv_putDate);
				salaryText = (TextView)itemView.findViewById(R.id.tv_salary);
				logonView = (ImageView)itemView.findViewById(R.id.iv_logoUrl);
				rootView =  itemView.findViewById(R.id.ll_item_rootview);
			}
		}
	}
}
