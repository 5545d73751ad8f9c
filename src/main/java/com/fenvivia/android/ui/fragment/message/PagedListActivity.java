/*
 * Base for company-side paged lists: a subclass passes its endpoint, Gson page type and
 * empty-state stub to the constructor, sets its layout, then calls initList. initList wires the
 * list and back button and triggers the first loadData. loadData posts userId, any subclass
 * parameters from putParams, the cursor and the pull type, then applies the reply on the main
 * thread through mIvBack.post. Refresh (pullType 0) replaces the data and can show the empty view.
 * Load-more (pullType 1) appends data or marks the end, and both move the shared cursor mReqKey
 * only on non-empty pages.
 */
package com.fenvivia.android.ui.fragment.message;

import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.github.jdsjlzx.view.MyLoadingFooter;
import com.github.jdsjlzx.view.MyRefreshHeader;
import com.google.gson.Gson;
import com.fenvivia.android.R;
import com.fenvivia.android.adpater.ListBaseAdapter;
import com.fenvivia.android.app.AppCore;
import com.fenvivia.android.base.BaseAction;
import com.fenvivia.android.data.CodeData;
import com.fenvivia.android.data.PageRespDto;
import com.fenvivia.android.helper.HttpUtils;
import com.fenvivia.android.helper.LoaddingUtils;
import com.trycatch.mysnackbar.Prompt;
import com.trycatch.mysnackbar.TSnackbar;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 企业账号的分页列表（对我感兴趣的人、入职记录）：下拉刷新从第一页重来，上拉用上一页最后一条的
 * reqKey 接着取；第一页为空时显示列表的空提示。
 */
abstract class PagedListActivity<T> extends BaseAction implements OnRefreshListener, OnLoadMoreListener {
    private final String mPath;
    /** CodeData&lt;PageRespDto&lt;T&gt;&gt;，Gson 按它解析一页。 */
    private final Type mPageType;
    /**
     * Id of the ViewStub for the empty view, looked up only the first time an empty first page
     * arrives.
     */
    private final int mNullStubId;
    private final String mNullHint;
    private LRecyclerView mlRv;
    protected ListBaseAdapter<T> mAdapter;
    /**
     * Created in initList; subclasses may attach an item-click listener after initList returns.
     */
    protected LRecyclerViewAdapter mLRecyclerViewAdapter = null;
    private ImageView mIvBack;
    private LoaddingUtils mLoadingUtils;
    /**
     * 上拉加载的游标：最近一个非空页最后一条的 reqKey，之前为 null。
     */
    private String mReqKey = null;
    /**
     * The inflated empty view, cached because the stub can only be inflated once.
     */
    private View mNullView;

    PagedListActivity(String path, Type pageType, int nullStubId, String nullHint) {
        mPath = path;
        mPageType = pageType;
        mNullStubId = nullStubId;
        mNullHint = nullHint;
    }

    /** 在 setContentView 之后调用：装好列表和返回键，取第一页。 */
    protected void initList(ListBaseAdapter<T> adapter, int listId, int backId) {
        // The loading indicator starts before the first request. A response or timeout in loadData
        // stops it.
        mLoadingUtils = new LoaddingUtils(this);
        mLoadingUtils.start();
        mAdapter = adapter;
        mlRv = (LRecyclerView) findViewById(listId);
        mIvBack = (ImageView) findViewById(backId);
        mlRv.setHasFixedSize(true);
        mlRv.setRefreshHeader(new MyRefreshHeader(this));
        mlRv.setLoadMoreFooter(new MyLoadingFooter(this));
        mlRv.setOnRefreshListener(this);
        mlRv.setOnLoadMoreListener(this);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        mlRv.setLayoutManager(llm);

        mLRecyclerViewAdapter = new LRecyclerViewAdapter(mAdapter);
        mlRv.setAdapter(mLRecyclerViewAdapter);
        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The first page is requested with pullType 0 and no cursor.
        loadData(0, null);
    }

    /** 请求里 userId、reqKey、pullType 之外的参数。 */
    protected void putParams(JSONObject data) throws JSONException {
    }

    /**
     * 加载数据
     *
     * @param pulltype 0：刷新 1：加载更多
     * @param reqKey   上一次加载的最后一条数据的reqKey
     */
    private void loadData(final int pulltype, final String reqKey) {
        JSONObject data = new JSONObject();
        try {
            // userId is always sent. Subclasses add their own keys through putParams. A null
            // reqKey removes that key, so a first page has no reqKey.
            data.put("userId", AppCore.getInstance(this).getUserPrefs().getUserId());
            putParams(data);
            data.put("reqKey", reqKey);
            data.put("pullType", pulltype);
            new HttpUtils().postJsonData(mPath, data, new HttpUtils.HttpResultCallback() {
                @Override
                public void onCallbackDo(JSONObject json) {
                    try {
                        // The code is read from the raw JSON before Gson parsing. A non-success
                        // reply is therefore never parsed into a page.
                        if ("200000".equals(json.getString("code"))) {
                            final CodeData<PageRespDto<T>> codeData = new Gson().fromJson(json.toString(), mPageType);
                            final List<T> elements = codeData.getData().getElements();
                            // 游标不在条目的 bean 里，直接从本页最后一条取。
                            JSONArray array = json.getJSONObject("data").getJSONArray("elements");
                            final String lastKey = array.length() > 0
                                    ? array.getJSONObject(array.length() - 1).optString("reqKey", null) : null;
                            mIvBack.post(new Runnable() {
                                @Override
                                public void run() {
                                    mLoadingUtils.stop();
                                    // Refresh replaces the list. The cursor moves only for a
                                    // non-empty page. The empty view is shown when the list ends
                                    // up with 0 rows, and hidden when rows exist and the view was
                                    // inflated earlier.
                                    if (pulltype == 0) {
                                        mAdapter.setDataList(elements);
                                        if (elements.size() > 0) {
                                            mReqKey = lastKey;
                                        }
                                        mlRv.refreshComplete(elements.size());
                                        if (mAdapter.getDataList().size() == 0) {
                                            showNullView();
                                        } else if (mNullView != null) {
                                            mNullView.setVisibility(View.GONE);
                                        }
                                    } else {
                                        // Load-more: a non-empty page moves the cursor and
                                        // appends. An empty page switches the footer to its
                                        // no-more state without appending.
                                        if (elements.size() > 0) {
                                            mReqKey = lastKey;
                                            mAdapter.addAll(elements);
                                            mlRv.refreshComplete(elements.size());
                                        } else {
                                            mlRv.setNoMore(true);
                                        }
                                    }
                                }
                            });
                        } else {
                            // Any code other than "200000" only stops the indicator and ends the
                            // spinner. No message is shown.
                            mIvBack.post(new Runnable() {
                                @Override
                                public void run() {
                                    mLoadingUtils.stop();
                                    mlRv.refreshComplete(0);
                                }
                            });
                        }
                    } catch (JSONException e) {
                        // A JSON error while reading the reply is only printed.
                        e.printStackTrace();
                    }
                }

                @Override
                public void onTimeout() {
                    mIvBack.post(new Runnable() {
                        @Override
                        public void run() {
                            mLoadingUtils.stop();
                            mlRv.refreshComplete(0);
                            TSnackbar.make(getWindow().getDecorView(), getString(R.string.net_error_time),
                                    -1, 0).setPromptThemBackground(Prompt.ERROR).show();
                        }
                    });
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 空列表提示：ViewStub 只能 inflate 一次，之后只切换可见。 */
    private void showNullView() {
        // The first call inflates the stub, sets the subclass's hint and hides the add-button
        // text. Later calls only make the cached view visible again.
        if (mNullView == null) {
            ViewStub vsNull = (ViewStub) findViewById(mNullStubId);
            mNullView = vsNull.inflate();
            TextView mTvAddP = (TextView) mNullView.findViewById(R.id.tv_pm_addp);
            TextView mTvHint = (TextView) mNullView.findViewById(R.id.tv_pm_hint);
            mTvHint.setText(mNullHint);
            mTvAddP.setVisibility(View.GONE);
        } else {
            mNullView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onRefresh() {
        // Unlike UserCollectActivity, this does not clear mReqKey: after an empty refresh, the
        // next load-more still uses the old cursor.
        loadData(0, null);
    }

    @Override
    public void onLoadMore() {
        loadData(1, mReqKey);
    }
}
