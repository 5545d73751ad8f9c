/*
 * Loads and shows, page by page, the talent a company has collected, or the talent whose resumes
 * it has viewed when opened with isLookResume true. onCreate wires up the views, the adapter and
 * the refresh and load-more listeners, starts the loading indicator, and requests the first page
 * through loadData(0, null). loadData posts the company's id and the paging cursor to one of two
 * endpoints and parses the reply with Gson. It then applies the result through mIvBack.post, so
 * the list, mReqKey and the empty hint are only changed on the main thread. A refresh replaces the
 * list and a load-more appends to it; both read and move the shared cursor mReqKey.
 */
package com.fenvivia.android.ui.fragment.me;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.jdsjlzx.interfaces.OnItemClickListener;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.github.jdsjlzx.view.MyLoadingFooter;
import com.github.jdsjlzx.view.MyRefreshHeader;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenvivia.android.R;
import com.fenvivia.android.adpater.UCollectAdapter;
import com.fenvivia.android.app.AppCore;
import com.fenvivia.android.base.BaseAction;
import com.fenvivia.android.data.CodeData;
import com.fenvivia.android.data.PageRespDto;
import com.fenvivia.android.entity.LookingForRencai;
import com.fenvivia.android.helper.HttpUtils;
import com.fenvivia.android.helper.LoaddingUtils;
import com.fenvivia.android.ui.fragment.home.VideoResumeActivity;
import com.fenvivia.android.weiget.showimage.PhotoActivity;
import com.fenvivia.android.weiget.showimage.ThumbViewInfo;
import com.trycatch.mysnackbar.Prompt;
import com.trycatch.mysnackbar.TSnackbar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 企业收藏的人才（人才收藏）；以 "isLookResume" 为 true 打开时为企业看过的简历（标题取 "title"）。
 * 分页列表，下拉刷新、上拉加载更多，每页从已显示的最后一项的 reqKey 接着取。
 * 点击一项打开该人才的视频简历，点击头像看大图。
 */
public class UserCollectActivity extends BaseAction implements OnRefreshListener, OnLoadMoreListener {
    private LRecyclerView mLrv;
    private UCollectAdapter mAdapter;
    private LRecyclerViewAdapter mLRecyclerViewAdapter = null;
    private ImageView mIvBack;
    private TextView mTvTitle;
    private TextView mTvNull;
    private LoaddingUtils mUtils;
    /**
     * Set once from the intent. It picks the endpoint, the adapter's mode and the empty-list text.
     */
    private boolean mIsLookResume;
    /**
     * 下一页的起点：已取到的最后一项的 reqKey，取到空页时不变。
     */
    private String mReqKey = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_collect);
        // Read before the adapter is built and before the first loadData, because both depend on
        // it.
        mIsLookResume = getIntent().getBooleanExtra("isLookResume", false);
        mUtils = new LoaddingUtils(this);
        // The indicator stays up until a response arrives; the success, error-code and timeout
        // branches of loadData each stop it.
        mUtils.start();

        mIvBack = (ImageView) findViewById(R.id.iv_ucollect_back);
        mTvTitle = (TextView) findViewById(R.id.tv_ucollect_title);
        mTvNull = (TextView) findViewById(R.id.tv_ucollect_null);
        mLrv = (LRecyclerView) findViewById(R.id.lrv_ucollect);

        String title = getIntent().getStringExtra("title");
        // A missing or empty title leaves the title text from the layout in place.
        if (title != null && title.length() > 0) {
            mTvTitle.setText(title);
        }
        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mLrv.setHasFixedSize(true);
        mLrv.setRefreshHeader(new MyRefreshHeader(this));
        mLrv.setLoadMoreFooter(new MyLoadingFooter(this));
        // The header calls onRefresh and the footer calls onLoadMore, so pulling the list starts
        // the two paging paths.
        mLrv.setOnRefreshListener(this);
        mLrv.setOnLoadMoreListener(this);

        mAdapter = new UCollectAdapter(this, mIsLookResume);
        mAdapter.setOnImageClickLis(new UCollectAdapter.OnItemImageClickLis() {
            @Override
            public void onClick(View view, String url) {
                // The tapped avatar's on-screen rectangle is passed with its url as a one-image
                // list, so PhotoActivity receives the thumbnail's bounds for that single picture.
                Rect bounds = new Rect();
                view.getGlobalVisibleRect(bounds);
                ArrayList<ThumbViewInfo> pageBeans = new ArrayList<>();
                pageBeans.add(new ThumbViewInfo(url));
                pageBeans.get(0).setBounds(bounds);
                PhotoActivity.startActivity(UserCollectActivity.this, pageBeans);
            }
        });

        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        mLrv.setLayoutManager(llm);
        mLRecyclerViewAdapter = new LRecyclerViewAdapter(mAdapter);
        mLRecyclerViewAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                //查看人才的视频简历，并记一次浏览
                Intent intent = new Intent(UserCollectActivity.this, VideoResumeActivity.class);
                // The clicked row's LookingForRencai is passed as the "item" extra, together with
                // a "browseRencai" flag inside a nested "bundle" extra.
                intent.putExtra("item", mAdapter.getDataList().get(position));
                Bundle bundle = new Bundle();
                bundle.putBoolean("browseRencai", true);
                intent.putExtra("bundle", bundle);
                startActivity(intent);
            }
        });
        mLrv.setAdapter(mLRecyclerViewAdapter);

        // First page: pullType 0 with no cursor.
        loadData(0, null);
    }

    //加载数据
    private void loadData(final int pulltype, String reqKey) {
        JSONObject json = new JSONObject();
        try {
            // 每页 6 条。pullType 0 为从头取第一页（reqKey 为空），1 为取 reqKey 之后的一页。
            json.put("pageSize", 6);
            json.put("companyId", AppCore.getInstance(this).getUserPrefs().getCompanyId());
            // On a first page reqKey is null, and org.json's put with a null value removes the
            // key, so the request carries no reqKey at all.
            json.put("reqKey", reqKey);
            json.put("pullType", pulltype);
            String url = mIsLookResume ? "/browse/getBrowseRencai" : "/browse/getRencaiCollection";
            new HttpUtils().postJsonData(url, json, new HttpUtils.HttpResultCallback() {
                @Override
                public void onCallbackDo(JSONObject result) {
                    Gson gson = new Gson();
                    final CodeData<PageRespDto<LookingForRencai>> codeData = gson.fromJson(result.toString(), new
                            TypeToken<CodeData<PageRespDto<LookingForRencai>>>() {}.getType());
                    // Only the string code "200000" counts as success. Any other code goes to the
                    // error branch below.
                    if ("200000".equals(codeData.getCode())) {
                        mIvBack.post(new Runnable() {
                            @Override
                            public void run() {
                                mUtils.stop();
                                // A reply with no data or no elements becomes an empty list, so
                                // the size checks below work the same for "nothing" and "empty".
                                List<LookingForRencai> elements = codeData.getData() == null ? null : codeData.getData().getElements();
                                if (elements == null) {
                                    elements = new ArrayList<>();
                                }
                                // pullType 0 replaces the whole list. The cursor moves only when
                                // the page has items, so an empty first page leaves mReqKey as
                                // onRefresh set it (null).
                                if (pulltype == 0) {
                                    mAdapter.setDataList(elements);
                                    if (elements.size() > 0) {
                                        mReqKey = elements.get(elements.size() - 1).getReqKey();
                                    }
                                    // Ends the pull-to-refresh header with the number of rows
                                    // loaded.
                                    mLrv.refreshComplete(elements.size());
                                    //空内容显示
                                    if (mAdapter.getDataList().size() == 0) {
                                        mTvNull.setText(mIsLookResume ? "还没有看过的简历" : "还没有收藏的人才\n遇到心仪的人才记得收藏哦");
                                        mTvNull.setVisibility(View.VISIBLE);
                                    } else {
                                        mTvNull.setVisibility(View.GONE);
                                    }
                                } else {
                                    // For a load-more, a non-empty page moves the cursor to its
                                    // last item and appends it. For example, after two full pages
                                    // of 6 the cursor is the 12th item's reqKey. An empty page
                                    // appends nothing and marks the footer as having no more
                                    // pages.
                                    if (elements.size() > 0) {
                                        mReqKey = elements.get(elements.size() - 1).getReqKey();
                                        mAdapter.addAll(elements);
                                        mLrv.refreshComplete(elements.size());
                                    } else {
                                        mLrv.setNoMore(true);
                                    }
                                }
                            }
                        });
                    } else {
                        final String msg = codeData.getMessage();
                        mIvBack.post(new Runnable() {
                            @Override
                            public void run() {
                                mUtils.stop();
                                // Ends whichever header or footer is spinning, with 0 rows. The
                                // server's message is shown only when it is non-empty.
                                mLrv.refreshComplete(0);
                                if (msg != null && msg.length() > 0) {
                                    TSnackbar.make(getWindow().getDecorView(), msg, -1, 0)
                                            .setPromptThemBackground(Prompt.ERROR).show();
                                }
                            }
                        });
                    }
                }

                @Override
                public void onTimeout() {
                    mIvBack.post(new Runnable() {
                        @Override
                        public void run() {
                            mUtils.stop();
                            // A timeout also ends the spinner and shows the network-timeout text
                            // as an error snackbar.
                            mLrv.refreshComplete(0);
                            TSnackbar.make(getWindow().getDecorView(), getString(R.string.net_error_time), -1, 0)
                                    .setPromptThemBackground(Prompt.ERROR).show();
                        }
                    });
                }
            });
        } catch (Exception e) {
            // An exception while building or sending the request is only printed.
            e.printStackTrace();
        }
    }

    @Override
    public void onRefresh() {
        // Clears the cursor before reloading. loadData(0) sets mReqKey only for a non-empty page,
        // so without this an empty refresh would keep the cursor of the old list.
        mReqKey = null;
        loadData(0, null);
    }

    @Override
    public void onLoadMore() {
        // Continues after the last item received. Before any non-empty page this passes null.
        loadData(1, mReqKey);
    }
}
