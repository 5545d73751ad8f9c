/*
 * Searches published jobs by keyword and shows them in a pull-to-refresh, load-more list. Pressing
 * Enter in the search box stores searchKey, clears the list, resets the lastReqKey cursor and
 * starts a refresh. The refresh listener then calls requestData(0), and the load-more listener
 * calls requestData(1). postData sends the filters plus the cursor, parses the page into mDatas
 * and advances lastReqKey to the last element's reqKey. It then signals PreviewHandler with -1 to
 * append the results, -2 for an empty result, or -3 for a network error, which installs a reload
 * action.
 */
package com.fenvivia.android.ui.fragment.home;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.github.jdsjlzx.ItemDecoration.DividerDecoration;
import com.github.jdsjlzx.interfaces.OnItemClickListener;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnNetWorkErrorListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.github.jdsjlzx.view.MyRefreshHeader;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenvivia.android.R;
import com.fenvivia.android.adpater.JobPositionAdapter;
import com.fenvivia.android.base.BaseBackFragment;
import com.fenvivia.android.data.CodeData;
import com.fenvivia.android.data.PageRespDto;
import com.fenvivia.android.entity.HomeJobBean;
import com.fenvivia.android.entity.JobPositionBean;
import com.fenvivia.android.helper.HttpUtils;
import com.fenvivia.android.helper.LogUtils;
import com.fenvivia.android.helper.NetworkUtils;
import com.fenvivia.android.searchView.CommolySearchView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONObject;

public class JobSearchFragment extends BaseBackFragment {

    private CommolySearchView mCommolySearchView;
    private LRecyclerView mRecyclerView = null;

    private LRecyclerViewAdapter mLRecyclerViewAdapter = null;

    private JobPositionAdapter jobPositionAdapter;

    /**
     * The page from the most recent reply. It is null until the first reply and is replaced by a
     * new list on every reply.
     */
    private ArrayList<HomeJobBean.DataEntity.ElementsEntity> mDatas;

    /**
     * Paging cursor sent as "reqKey". Null means start from the first page, and Android's
     * JSONObject.put then leaves the key out.
     */
    private String lastReqKey = null;

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    public JobSearchFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment JobSearchFragment.
     */
    public static JobSearchFragment newInstance(String param1, String param2) {
        JobSearchFragment fragment = new JobSearchFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View searchView = inflater.inflate(R.layout.fragment_job_search, container, false);
        Toolbar toolbar = (Toolbar) searchView.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        // The result layout is inflated with attachToRoot false, so this call does not add it to
        // the screen; only its TextView is kept, for status text.
        mSearchResultLinearLayout = inflater.inflate(R.layout.layout_search_result, container, false);
        mSearchResultTextView = (TextView) mSearchResultLinearLayout.findViewById(R.id.tv_search_result);
        initView(searchView);
        return searchView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        _mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        hideSoftInput();
    }

    /**
     * These are the request filters. Only searchKey is assigned in this class; the others stay
     * null, so they are left out of the request body.
     */
    private String positionId = null;
    private String workExpId = null;
    private String cityId = null;
    private String searchKey = null;

    private PreviewHandler mHandler = new PreviewHandler(this);

    /**
     * Reads the fragment through a WeakReference and ignores messages while the fragment is being
     * removed, so no list updates run during teardown.
     */
    private class PreviewHandler extends Handler {
        // 弱引用
        private WeakReference<JobSearchFragment> ref;

        PreviewHandler(JobSearchFragment activity) {
            ref = new WeakReference(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            JobSearchFragment activity = ref.get();
            if (activity != null) {
                // 未被移除
                if (!activity.isRemoving()) {
                    mSearchResultTextView.setText(R.string.search_result);
                    // 处理 msg
                    switch (msg.what) {
                        // Appends the page just parsed and tells the list how many items arrived.
                        case -1:
                            addItems(mDatas);
                            mRecyclerView.refreshComplete(mDatas.size());
                            activity.notifyDataSetChanged();
                            break;
                        case -2:
                            // No keyword was entered, so the refresh ends with nothing added.
                            mRecyclerView.refreshComplete(0);
                            activity.notifyDataSetChanged();
                            break;
                        case -3:
                            mRecyclerView.refreshComplete(10);
                            activity.notifyDataSetChanged();
                            // Each error installs a reload action that retries page 0 with
                            // whatever lastReqKey currently holds.
                            mRecyclerView.setOnNetWorkErrorListener(new OnNetWorkErrorListener() {
                                @Override
                                public void reload() {
                                    requestData(0);
                                }
                            });
                            break;
                    }

                }

            }
        }
    }

    private void initView(View view){
        mCommolySearchView = (CommolySearchView) view.findViewById(R.id.ll_serach_view);

        mRecyclerView = (LRecyclerView) view.findViewById(R.id.ll_search_list);

        mRecyclerView.setRefreshHeader(new MyRefreshHeader(getActivity()));

        jobPositionAdapter = new JobPositionAdapter(getActivity());
        mLRecyclerViewAdapter = new LRecyclerViewAdapter(jobPositionAdapter);
        mRecyclerView.setAdapter(mLRecyclerViewAdapter);

        DividerDecoration divider = new DividerDecoration.Builder(getContext())
                .setHeight(R.dimen.default_divider_height)
                .setPadding(R.dimen.default_divider_padding)
                .setColorResource(R.color.split)
                .build();

        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.addItemDecoration(divider);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // A refresh always empties the list first. An empty keyword ends the refresh through
        // message -2 with no request; otherwise the cursor is reset so the first page is fetched.
        mRecyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                jobPositionAdapter.clear();
                if (searchKey == null || searchKey.isEmpty()) {
                    mHandler.sendEmptyMessage(-2);
                } else {
                    lastReqKey = null;
                    requestData(0);
                }
            }
        });

        mRecyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                requestData(1);
                // This checks the previous page's data, since the request just sent has not
                // returned yet; mDatas is null until the first reply arrives, and then nothing
                // is known yet.
                if(mDatas != null && mDatas.isEmpty()) {
                    mRecyclerView.setNoMore(true);
                }
            }
        });

        // Opens JobDetailActivity with the tapped item's company id and job id as longs under
        // "companyId" and "id".
        mLRecyclerViewAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                final HomeJobBean.DataEntity.ElementsEntity item = jobPositionAdapter.getDataList().get(position);
                Intent intent = new Intent(JobSearchFragment.this.getContext(),JobDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putLong("companyId",item.getCompanyId());
                bundle.putLong("id",item.getId());

                intent.putExtras(bundle);
                JobSearchFragment.this.getContext().startActivity(intent);
            }
        });

        // Focuses the search box and opens the keyboard so the user can type at once.
        mCommolySearchView.getmEditText().requestFocus();
        mCommolySearchView.getmEditText().setImeOptions(EditorInfo.IME_ACTION_SEARCH);// 设置软键盘的搜索按钮
        mCommolySearchView.getmEditText().setInputType(EditorInfo.TYPE_CLASS_TEXT);// 设置输入类型
        showSoftInput(mCommolySearchView.getmEditText());
        mCommolySearchView.getmEditText().setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                System.out.println("search mCommolySearchView: onEditorAction");
                boolean flag = false;
                // This condition accepts the IME send action or an Enter key event.
                if (actionId == EditorInfo.IME_ACTION_SEND || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    System.out.println("0=search mCommolySearchView: keyEvent.getAction():"+event.getAction());
                    // Only the key-down half of an Enter press starts a search. The key-up half
                    // returns false and does nothing, so one press sends one search.
                    switch (event.getAction()) {
                        case KeyEvent.ACTION_DOWN:
                            System.out.println("search mCommolySearchView KeyEvent.ACTION_UP:0");
                            searchKey = mCommolySearchView.getmEditText().getText().toString().trim();
                            System.out.println("search mCommolySearchView:"+ searchKey);
                            jobPositionAdapter.clear();
                            lastReqKey = null;
                            // refresh() goes through the pull-to-refresh path, so the onRefresh
                            // listener above issues the request.
                            mRecyclerView.refresh();
                            flag = true;
                            break;
                    }

                }
                return flag;
            }
        });

    }

    private void notifyDataSetChanged() {
        mLRecyclerViewAdapter.notifyDataSetChanged();
    }

    private void addItems(ArrayList<HomeJobBean.DataEntity.ElementsEntity> list) {
        jobPositionAdapter.addAll(list);
    }

    private TextView mSearchResultTextView;
    private View mSearchResultLinearLayout;

    /**
     * pullType 0 asks for a fresh page and 1 for the page after reqKey, matching the calls from
     * the refresh and load-more listeners.
     */
    private void postData(final int pullType, final String reqKey){
        JSONObject data = new JSONObject();
        try {
            data.put("pullType", pullType);
            data.put("reqKey", reqKey);
            data.put("cityId", cityId);
            data.put("positionId", positionId);
            data.put("workExpId", workExpId);
            data.put("searchKey", searchKey);

            new HttpUtils().postJsonData("/companyJob/getPublishJob", data, new HttpUtils.HttpResultCallback() {
                @Override
                public void onCallbackDo(JSONObject result) {
                    // The reply can arrive after the fragment has detached; in that case nothing
                    // is touched.
                    if (getActivity() == null) {
                        return;
                    }
                    hideSoftInput();
                    Gson gson = new Gson();
                    LogUtils.d(result.toString());
                    CodeData<PageRespDto<HomeJobBean.DataEntity.ElementsEntity>> codeData = gson.fromJson(result.toString(), new TypeToken<CodeData<PageRespDto<HomeJobBean.DataEntity.ElementsEntity>>>() {
                    }.getType());
                    // A failed code or empty data leaves mDatas empty, so message -1 adds nothing.
                    mDatas = new ArrayList<>();
                    // The cursor moves only when a page has elements. For example, a three-item
                    // reply sets lastReqKey to the third item's reqKey for the next load-more,
                    // while an empty reply keeps the previous cursor.
                    if ("200000".equals(codeData.getCode()) && codeData.getData() != null && codeData.getData().getElements() != null) {
                        mDatas = (ArrayList) codeData.getData().getElements();
                        if (!mDatas.isEmpty())
                            lastReqKey = mDatas.get(mDatas.size() - 1).getReqKey();
                    }
                    // Network state is checked after parsing; if the network is unavailable, the
                    // parsed page is not added and message -3 is sent instead.
                    if (NetworkUtils.isNetAvailable(getContext())) {
                        mHandler.sendEmptyMessage(-1);
                    } else {
                        mHandler.sendEmptyMessage(-3);
                    }
                }

                @Override
                public void onTimeout() {
                    // A timeout takes the same error path as a missing network, including the
                    // reload action.
                    mHandler.sendEmptyMessage(-3);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows loading text, then runs ReqData directly on the calling thread.
     */
    private void requestData(int pullType) {
        mSearchResultTextView.setText("加载中。。。");
        new ReqData(pullType).run();
    }

    /**
     * Reads lastReqKey when run() is called, not when the object is created, so it always sends
     * the cursor as it stands at that moment.
     */
    class ReqData implements Runnable {
        int pullType;
        public ReqData(int pullType) {
            this.pullType = pullType;
        }
        @Override
        public void run() {
            postData(pullType, lastReqKey);
        }

    }


}
