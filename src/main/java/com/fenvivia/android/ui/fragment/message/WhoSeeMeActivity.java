/*
 * Shows a paged pull-to-refresh list of companies that viewed the user's profile and opens a
 * detail screen for a tapped row. onCreate wires the list, its header and footer, the back button
 * and the item click, then loads the first page. loadData parses each element of data.elements by
 * hand into WhoSeeMeBean objects collected in the shared mDatas list, then posts the UI update to
 * the main thread. mReqKey carries the last row's reqKey from each non-empty page into the next
 * onLoadMore call, and onRefresh resets it to null.
 */
package com.fenvivia.android.ui.fragment.message;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.jdsjlzx.interfaces.OnItemClickListener;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.github.jdsjlzx.view.MyLoadingFooter;
import com.github.jdsjlzx.view.MyRefreshHeader;
import com.fenvivia.android.R;
import com.fenvivia.android.adpater.WhoSeeMeAdapter;
import com.fenvivia.android.app.AppCore;
import com.fenvivia.android.base.BaseAction;
import com.fenvivia.android.entity.WhoSeeMeBean;
import com.fenvivia.android.helper.HttpUtils;
import com.fenvivia.android.helper.LoaddingUtils;
import com.trycatch.mysnackbar.Prompt;
import com.trycatch.mysnackbar.TSnackbar;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WhoSeeMeActivity extends BaseAction implements OnRefreshListener, OnLoadMoreListener {
    private LRecyclerView mlRv;
    private WhoSeeMeAdapter mAdapter;
    private LinearLayoutManager mLlm;
    private LRecyclerViewAdapter mLRecyclerViewAdapter = null;
    private ImageView mIvBack;
    /**
     * Holds only the rows of the latest successful response; it is cleared at the start of each
     * parse and then handed to the adapter.
     */
    private ArrayList<WhoSeeMeBean> mDatas;
    private LoaddingUtils mLoadingUtils;
    /**
     * Cursor for load-more; it stays null until a non-empty page is received.
     */
    private String mReqKey = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_who_see_me);
        mLoadingUtils = new LoaddingUtils(this);
        mLoadingUtils.start();
        mDatas = new ArrayList<>();
        mAdapter = new WhoSeeMeAdapter(this);
        mlRv = (LRecyclerView) findViewById(R.id.lrv_whoseeme);
        mIvBack = (ImageView) findViewById(R.id.iv_whoseeme_back);
        mlRv.setHasFixedSize(true);
        mlRv.setRefreshHeader(new MyRefreshHeader(this));
        mlRv.setLoadMoreFooter(new MyLoadingFooter(this));
        mlRv.setOnRefreshListener(this);
        mlRv.setOnLoadMoreListener(this);
        mLlm = new LinearLayoutManager(this);
        mLlm.setOrientation(LinearLayoutManager.VERTICAL);
        mlRv.setLayoutManager(mLlm);

        // 为rv加入adapter
        mLRecyclerViewAdapter = new LRecyclerViewAdapter(mAdapter);
        mlRv.setAdapter(mLRecyclerViewAdapter);
        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // position indexes mAdapter.getDataList(), and the tapped row's companyId goes to the
        // detail screen as the long extra "companyId".
        mLRecyclerViewAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(WhoSeeMeActivity.this, WhoSeeMeDetailsActivity.class);
                intent.putExtra("companyId", mAdapter.getDataList().get(position).getCompanyId());
                startActivity(intent);
            }
        });
        loadData(0, null);
    }

    /**
     * 加载数据
     *
     * @param pulltype 0：刷新 1：加载更多
     * @param reqKey 上一次加载的最后一条数据的reqKey
     */
    private void loadData(final int pulltype, final String reqKey) {
        JSONObject data = new JSONObject();
        try {
            data.put("userId", AppCore.getInstance(this).getUserPrefs().getUserId());
            // On refresh reqKey is null, which JSONObject.put treats as removing the key, so the
            // request has no reqKey field.
            data.put("reqKey", reqKey);
            data.put("pullType", pulltype);
            new HttpUtils().postJsonData("/chance/getBrowseMe", data, new HttpUtils.HttpResultCallback() {
                @Override
                public void onCallbackDo(JSONObject json) {
                    try {
                        String code = json.getString("code");
                        // Only the success code is handled; for any other code no runnable is
                        // posted, so the list and the loading indicator stay as they were.
                        if (code.equals("200000")) {
                            JSONArray elements = json.getJSONObject("data").getJSONArray("elements");
                            // Clearing first keeps rows from an earlier response out of this page
                            // before it is passed to setDataList or addAll.
                            mDatas.clear();
                            for (int i = 0; i < elements.length(); i++) {
                                WhoSeeMeBean whoSeeMeBean = new WhoSeeMeBean();
                                JSONObject jsonObject = elements.getJSONObject(i);
                                // getLong and getString throw JSONException when a field is
                                // missing, which aborts the whole page: the catch below only
                                // prints it and nothing reaches the list.
                                whoSeeMeBean.setCompanyId(jsonObject.getLong("companyId"));
                                whoSeeMeBean.setBroweTime(jsonObject.getString("broweTime"));
                                whoSeeMeBean.setCompanyLogo(jsonObject.getString("companyLogo"));
                                whoSeeMeBean.setCompanyName(jsonObject.getString("companyName"));
                                whoSeeMeBean.setHrUserName(jsonObject.getString("hrUserName"));
                                whoSeeMeBean.setReqKey(jsonObject.getString("reqKey"));
                                // Only the six fields read above are filled. reqKey comes from
                                // the JSON, so the last row's reqKey is the next page's cursor.
                                mDatas.add(whoSeeMeBean);
                            }
                            mIvBack.post(new Runnable() {
                                @Override
                                public void run() {
                                    mLoadingUtils.stop();
                                    // pullType 0 replaces the list. For example, 4 rows are shown
                                    // and the fourth row's reqKey becomes mReqKey; with 0 rows the
                                    // old cursor stays.
                                    if (pulltype == 0) {
                                        mAdapter.setDataList(mDatas);
                                        if (mDatas.size() > 0)
                                            mReqKey = mDatas.get(mDatas.size() - 1).getReqKey();
                                        // On an empty first page the refresh header is closed
                                        // before the empty view is inflated. The ViewStub removes
                                        // itself on inflate, so the null check prevents a second
                                        // inflate.
                                        if (mAdapter.getDataList().size() == 0) {
                                            mlRv.refreshComplete(0);
                                            ViewStub vsNull = (ViewStub) findViewById(R.id.vs_whoseeme_null);
                                            if (vsNull != null) {
                                                View inflate = vsNull.inflate();
                                                TextView mTvAddP = (TextView) inflate.findViewById(R.id.tv_pm_addp);
                                                TextView mTvHint = (TextView) inflate.findViewById(R.id.tv_pm_hint);
                                                mTvHint.setText("喔噢~你还没有系统消息哦");
                                                mTvAddP.setVisibility(View.GONE);
                                            }
                                        } else {
                                            mlRv.refreshComplete(mDatas.size());
                                        }
                                    } else {
                                        // pullType 1 appends: a non-empty page moves the cursor
                                        // and adds rows, while an empty page calls setNoMore(true)
                                        // to mark the end.
                                        if (mDatas.size() > 0) {
                                            mReqKey = mDatas.get(mDatas.size() - 1).getReqKey();
                                            mAdapter.addAll(mDatas);
                                            mlRv.refreshComplete(mDatas.size());
                                        } else {
                                            mlRv.setNoMore(true);
                                        }
                                    }
                                }
                            });
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onTimeout() {
                    // A timeout stops the loading indicator and shows the error snackbar.
                    mIvBack.post(new Runnable() {
                        @Override
                        public void run() {
                            mLoadingUtils.stop();
                            // Passing 0 ends the refresh or load-more state so the header or
                            // footer does not stay open after the timeout.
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


    @Override
    public void onRefresh() {
        // Refresh restarts from the first page with a null cursor.
        loadData(0, null);
    }

    @Override
    public void onLoadMore() {
        // Load-more sends the reqKey of the last row from the latest non-empty page.
        loadData(1, mReqKey);
    }
}
