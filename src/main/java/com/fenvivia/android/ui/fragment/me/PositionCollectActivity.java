/*
 * Shows the user's saved job postings in a paged pull-to-refresh list, opens a posting's details
 * when its item is tapped, and lets the user unsave a posting. loadData is the single fetch path.
 * pullType 0 (from onCreate, onRefresh and a successful unsave) replaces the list from the start,
 * and pullType 1 (from onLoadMore) appends the page that follows the cursor in mReqKey. Each
 * non-empty page stores the reqKey of its last element in mReqKey for the next load-more. Results
 * reach the adapter and list only inside runnables posted through mIvBack, which run on the UI
 * thread.
 */
package com.fenvivia.android.ui.fragment.me;

import android.content.Intent;
import android.os.Bundle;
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
import com.google.gson.reflect.TypeToken;
import com.fenvivia.android.R;
import com.fenvivia.android.adpater.JobPositionCollAdapter;
import com.fenvivia.android.app.AppCore;
import com.fenvivia.android.base.BaseAction;
import com.fenvivia.android.data.CodeData;
import com.fenvivia.android.data.PageRespDto;
import com.fenvivia.android.entity.JobPositionBean;
import com.fenvivia.android.event.GoHomeEvent;
import com.fenvivia.android.helper.HttpUtils;
import com.fenvivia.android.helper.LoaddingUtils;
import com.fenvivia.android.ui.fragment.home.JobDetailActivity;
import com.trycatch.mysnackbar.Prompt;
import com.trycatch.mysnackbar.TSnackbar;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class PositionCollectActivity extends BaseAction implements OnRefreshListener, OnLoadMoreListener {
    private LRecyclerView mLrv;
    private JobPositionCollAdapter mAdapter;
    private LRecyclerViewAdapter mLRecyclerViewAdapter = null;
    private ImageView mIvBack;
    private LinearLayoutManager mLlm;
    private TextView mTvAddP;
    private LoaddingUtils mUtils;
    /**
     * Paging cursor holding the reqKey of the last item loaded so far. It stays null until the
     * first non-empty page, and onLoadMore sends it with pullType 1.
     */
    private String mReqKey = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_position_collect);
        mUtils = new LoaddingUtils(this);
        // The spinner is stopped in each posted branch of loadData's response and in its timeout
        // handler.
        mUtils.start();
        mLrv = (LRecyclerView) findViewById(R.id.lrv_pcollect);
        mLrv.setHasFixedSize(true);
        // The header and footer provide the pull-to-refresh and load-more views; this activity
        // receives both gestures as onRefresh and onLoadMore.
        mLrv.setRefreshHeader(new MyRefreshHeader(this));
        mLrv.setLoadMoreFooter(new MyLoadingFooter(this));
        mLrv.setOnRefreshListener(this);
        mLrv.setOnLoadMoreListener(this);
        mIvBack = (ImageView) findViewById(R.id.iv_pcollect_back);
        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mAdapter = new JobPositionCollAdapter(this);
        mAdapter.setOnItemCancalLis(new JobPositionCollAdapter.OnItemCancalClickLis() {
            @Override
            public void onClick(JobPositionBean data) {
                //跳转至岗位详情
                Intent intent = new Intent(PositionCollectActivity.this, JobDetailActivity.class);
                // The details screen gets the posting's company id and posting id as longs under
                // the keys companyId and id.
                Bundle bundle = new Bundle();
                bundle.putLong("companyId", data.getCompanyId());
                bundle.putLong("id", data.getId());
                intent.putExtras(bundle);
                startActivity(intent);
            }

            @Override
            public void onCancalClick(JobPositionBean data) {
                // Unsaving passes the collection record's id, not the posting id.
                collCancal(data.getCollectionId());
            }
        });

        mLlm = new LinearLayoutManager(this);
        mLlm.setOrientation(LinearLayoutManager.VERTICAL);
        mLrv.setLayoutManager(mLlm);
        mLRecyclerViewAdapter = new LRecyclerViewAdapter(mAdapter);
        mLrv.setAdapter(mLRecyclerViewAdapter);

        // First load: pullType 0 with no cursor.
        loadData(0, null);
    }

    //取消收藏
    public void collCancal(long collectionId) {
        // Sends the collection id to cancel the save. On code 200000 it reloads from the first
        // page, so the item disappears and mReqKey is reset from the new page if that page has
        // items; other codes leave the screen unchanged.
        JSONObject json = new JSONObject();
        try {
            json.put("id", collectionId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new HttpUtils().postJsonData("/job/cancelPostCollection", json, new HttpUtils.HttpResultCallback() {
            @Override
            public void onCallbackDo(JSONObject result) {
                Gson gson = new Gson();
                // Parsed with an Object payload, since only the code is read.
                CodeData<Object> codeData = gson.fromJson(result.toString(), new
                        TypeToken<CodeData<Object>>() {}.getType());
                if ("200000".equals(codeData.getCode())) {
                    //取消成功
                    loadData(0, null);
                }
            }

            @Override
            public void onTimeout() {
                mIvBack.post(new Runnable() {
                    @Override
                    public void run() {
                        TSnackbar snackbar = TSnackbar.make(PositionCollectActivity.this.getWindow().getDecorView(), getString(R.string.net_error_time), TSnackbar.LENGTH_SHORT, 0);
                        snackbar.setPromptThemBackground(Prompt.ERROR);
                        snackbar.show();
                    }
                });
            }
        });
    }

    //加载数据
    private void loadData(final int pulltype, String reqKey) {
        JSONObject json = new JSONObject();
        try {
            // Page size is fixed at 6. reqKey is null for a first-page load, and pullType 0 or 1
            // marks the request as a refresh or a load-more.
            json.put("pageSize", 6);
            json.put("userId", AppCore.getInstance(this).getUserPrefs().getUserId());
            json.put("reqKey", reqKey);
            json.put("pullType", pulltype);
            new HttpUtils().postJsonData("/job/getPostCollection", json, new HttpUtils.HttpResultCallback() {
                @Override
                public void onCallbackDo(JSONObject result) {
                    Gson gson = new Gson();
                    final CodeData<PageRespDto<JobPositionBean>> codeData = gson.fromJson(result.toString(), new
                            TypeToken<CodeData<PageRespDto<JobPositionBean>>>() {}.getType());
                    if ("200000".equals(codeData.getCode())) {
                        mIvBack.post(new Runnable() {
                            @Override
                            public void run() {
                                mUtils.stop();
                                // Refresh branch: replaces the adapter's data; mReqKey moves only
                                // when the page has items.
                                if (pulltype == 0) {
                                    mAdapter.setDataList(codeData.getData().getElements());
                                    if (codeData.getData().getElements().size() > 0) {
                                        // Example: a first page of 6 items stores the 6th item's
                                        // reqKey, and the next load-more sends that key with
                                        // pullType 1.
                                        mReqKey = codeData.getData().getElements().get(codeData.getData().getElements().size() - 1).getReqKey();
                                    }
                                    if (mAdapter.getDataList().size() == 0) {
                                        mLrv.refreshComplete(0);
                                        //空内容显示
                                        ViewStub vsNull = (ViewStub) findViewById(R.id.vs_pcollect_null);
                                        // If the stub lookup gives null, as happens once the stub
                                        // has been replaced by its inflated layout, the empty view
                                        // already shown is left as it is.
                                        if (vsNull == null) {
                                            return;
                                        }
                                        View inflate = vsNull.inflate();
                                        mTvAddP = (TextView) inflate.findViewById(R.id.tv_pm_addp);
                                        TextView tvHint = (TextView) inflate.findViewById(R.id.tv_pm_hint);
                                        tvHint.setText("收藏的职位可以在这里查看\n遇到心仪的职位记得收藏哦");
                                        mTvAddP.setText("现在去收藏");
                                        mTvAddP.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                // Posts a GoHomeEvent carrying true on the default
                                                // EventBus, then closes this screen.
                                                EventBus.getDefault().post(new GoHomeEvent(true));
                                                finish();
                                            }
                                        });
                                    } else {
                                        // Ends the refresh state, passing the number of items
                                        // received.
                                        mLrv.refreshComplete(codeData.getData().getElements().size());
                                    }
                                } else {
                                    // Load-more branch: a non-empty page advances mReqKey and is
                                    // appended. An empty page marks the end with setNoMore(true)
                                    // instead of calling refreshComplete.
                                    if (codeData.getData().getElements().size() > 0) {
                                        mReqKey = codeData.getData().getElements().get(codeData.getData().getElements().size() - 1).getReqKey();
                                        mAdapter.addAll(codeData.getData().getElements());
                                        mLrv.refreshComplete(codeData.getData().getElements().size());
                                    } else {
                                        mLrv.setNoMore(true);
                                    }

                                }
                            }
                        });
                    } else {
                        mIvBack.post(new Runnable() {
                            @Override
                            public void run() {
                                // On a server error code or a timeout the spinner is stopped and
                                // the list's refresh or load-more state is reset.
                                mUtils.stop();
                                mLrv.refreshComplete(0);
                            }
                        });
                    }
                }

                @Override
                public void onTimeout() {
                    // A timeout stops the spinner, ends the refresh or load-more state with a
                    // count of 0, and shows the network timeout text.
                    mIvBack.post(new Runnable() {
                        @Override
                        public void run() {
                            mUtils.stop();
                            mLrv.refreshComplete(0);
                            TSnackbar snackbar = TSnackbar.make(PositionCollectActivity.this.getWindow().getDecorView(), getString(R.string.net_error_time), TSnackbar.LENGTH_SHORT, 0);
                            snackbar.setPromptThemBackground(Prompt.ERROR);
                            snackbar.show();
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
        // A pull-to-refresh always restarts from the first page with no cursor.
        loadData(0, null);
    }

    @Override
    public void onLoadMore() {
        // Sends the current cursor; if nothing has loaded yet it is still null.
        loadData(1, mReqKey);
    }
}
