/*
 * Shows the signed-in user's system messages in a paged pull-to-refresh list and marks them read
 * when the screen opens. onCreate wires the list, its refresh header and load-more footer and the
 * back button, then calls loadData(0, null) for the first page and readData to report the page as
 * read. loadData posts userId, reqKey and pullType to the message list endpoint, parses a success
 * response with Gson and hands the UI work to the main thread through mIvBack.post. mReqKey is the
 * shared cursor: each non-empty page stores its last element's reqKey, onLoadMore sends it back,
 * and onRefresh starts over with null.
 */
package com.fenvivia.android.ui.fragment.message;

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
import com.fenvivia.android.adpater.SysMessageAdapter;
import com.fenvivia.android.app.AppCore;
import com.fenvivia.android.app.SeekingApp;
import com.fenvivia.android.base.BaseAction;
import com.fenvivia.android.comm.AppPage;
import com.fenvivia.android.data.CodeData;
import com.fenvivia.android.data.PageRespDto;
import com.fenvivia.android.entity.MessageBean;
import com.fenvivia.android.event.NetMessageEvent;
import com.fenvivia.android.helper.HttpUtils;
import com.fenvivia.android.helper.LoaddingUtils;
import com.trycatch.mysnackbar.Prompt;
import com.trycatch.mysnackbar.TSnackbar;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class SysMessageActivity extends BaseAction implements OnRefreshListener, OnLoadMoreListener {
    private LRecyclerView mlRv;
    private SysMessageAdapter mAdapter;
    private LinearLayoutManager mLlm;
    private LRecyclerViewAdapter mLRecyclerViewAdapter = null;
    private ImageView mIvBack;
    private LoaddingUtils mLoadingUtils;
    /**
     * Cursor for the next load-more request; it stays null until a non-empty page arrives, so a
     * load-more before then sends no reqKey at all.
     */
    private String mReqKey = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sys_message);
        mLoadingUtils = new LoaddingUtils(this);
        // The loading indicator starts before the first request. It is stopped in the UI
        // callbacks for a response or a timeout.
        mLoadingUtils.start();
        mlRv = (LRecyclerView) findViewById(R.id.lrv_sysmessage);
        mlRv.setHasFixedSize(true);
        mlRv.setRefreshHeader(new MyRefreshHeader(this));
        mlRv.setLoadMoreFooter(new MyLoadingFooter(this));
        // The activity itself answers pull-down through onRefresh and reaching the bottom through
        // onLoadMore, and both only call loadData with a different pullType and cursor.
        mlRv.setOnRefreshListener(this);
        mlRv.setOnLoadMoreListener(this);
        mAdapter = new SysMessageAdapter(this);
        mLlm = new LinearLayoutManager(this);
        mLlm.setOrientation(LinearLayoutManager.VERTICAL);
        mlRv.setLayoutManager(mLlm);

        // 为rv加入adapter
        mLRecyclerViewAdapter = new LRecyclerViewAdapter(mAdapter);
        // The list is given the LRecyclerViewAdapter wrapper, while data changes later go through
        // mAdapter (setDataList, addAll).
        mlRv.setAdapter(mLRecyclerViewAdapter);
        mIvBack = (ImageView) findViewById(R.id.iv_sysmessage_back);
        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // This sets the same adapter a second time (already set above).
        mlRv.setAdapter(mLRecyclerViewAdapter);
        // The two requests start together and do not wait on each other, so their callbacks may
        // arrive in either order.
        loadData(0, null);
        readData();
    }

    /**
     * 将系统消息设置为已读
     */
    private void readData() {
        JSONObject data = new JSONObject();
        try {
            data.put("userId", SeekingApp.getInstance().getAppCore().getUserPrefs().getUserId());
            data.put("pageName", AppPage.SYS_MSG.name);
            // The body carries the user id and the SYS_MSG page name; the response is only checked
            // for the success code.
            new HttpUtils().postJsonData("/message/readBadge", data, new HttpUtils.HttpResultCallback() {
                @Override
                public void onCallbackDo(JSONObject json) {
                    try {
                        String code = json.getString("code");
                        if ("200000".equals(code)) {
                            // On success a NetMessageEvent is posted on the default EventBus for
                            // any subscribers; a failure code or a timeout posts nothing.
                            EventBus.getDefault().post(new NetMessageEvent(2, 0));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // A timeout here is ignored; the message list is loaded by its own request.
                @Override
                public void onTimeout() {

                }
            });
        } catch (Exception e) {
            // Errors building the body or starting the request are only printed, and nothing is
            // shown to the user.
            e.printStackTrace();
        }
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
            // On refresh reqKey is null, and JSONObject.put with a null value removes the key, so
            // the first-page request carries no reqKey field.
            data.put("reqKey", reqKey);
            data.put("pullType", pulltype);
            new HttpUtils().postJsonData("/message/getList", data, new HttpUtils.HttpResultCallback() {
                @Override
                public void onCallbackDo(JSONObject json) {
                    try {
                        String code = json.getString("code");
                        // code is read with getString, so a response without it throws
                        // JSONException, which is only printed below, and no UI runnable is
                        // posted.
                        if (code.equals("200000")) {
                            Gson gson = new Gson();
                            // The TypeToken keeps the full generic type, so Gson builds CodeData,
                            // PageRespDto and MessageBean objects instead of plain maps.
                            final CodeData<PageRespDto<MessageBean>> codeData = gson
                                    .fromJson(json.toString(), new TypeToken<CodeData<PageRespDto<MessageBean>>>() {
                                    }.getType());
                            // The network callback's thread is not assumed here: View.post queues
                            // the runnable on the main thread, where adapter and list view changes
                            // must run.
                            mIvBack.post(new Runnable() {
                                @Override
                                public void run() {
                                    mLoadingUtils.stop();
                                    // pullType 0 replaces the whole list. For example, a refresh
                                    // returning 3 messages shows those 3 and sets mReqKey to the
                                    // third one's reqKey; an empty page leaves the previous cursor
                                    // in place.
                                    if (pulltype == 0) {
                                        mAdapter.setDataList(codeData.getData().getElements());
                                        if (codeData.getData().getElements().size() > 0)
                                            mReqKey = codeData.getData().getElements()
                                                    .get(codeData.getData().getElements().size() - 1).getReqKey();
                                        // After its first inflate a ViewStub removes itself from
                                        // the layout, so findViewById returns null later and the
                                        // null check keeps a second empty refresh from inflating
                                        // it again.
                                        if (mAdapter.getDataList().size() == 0) {
                                            ViewStub vsNull = (ViewStub) findViewById(R.id.vs_sysmessage_null);
                                            if (vsNull != null) {
                                                View inflate = vsNull.inflate();
                                                TextView mTvAddP = (TextView) inflate.findViewById(R.id.tv_pm_addp);
                                                TextView mTvHint = (TextView) inflate.findViewById(R.id.tv_pm_hint);
                                                mTvHint.setText("喔噢~你还没有系统消息哦");
                                                mTvAddP.setVisibility(View.GONE);
                                            }
                                            mlRv.refreshComplete(0);
                                        } else {
                                            // refreshComplete receives the page size, which lets
                                            // the list decide whether to show the footer. On the
                                            // empty branch it is called with 0, which closes the
                                            // refresh header there.
                                            mlRv.refreshComplete(codeData.getData().getElements().size());
                                        }
                                    } else {
                                        // pullType 1 appends. A non-empty page moves the cursor to
                                        // its last element and appends; an empty page calls
                                        // setNoMore(true) instead of refreshComplete, marking the
                                        // end of the list.
                                        if (codeData.getData().getElements().size() > 0) {
                                            mReqKey = codeData.getData().getElements()
                                                    .get(codeData.getData().getElements().size() - 1).getReqKey();
                                            mAdapter.addAll(codeData.getData().getElements());
                                            mlRv.refreshComplete(codeData.getData().getElements().size());
                                        } else {
                                            mlRv.setNoMore(true);
                                        }
                                    }
                                }
                            });
                        } else {
                            // A non-success code hides the loading indicator and ends the list's
                            // request state. The list and the cursor are left as they were.
                            mIvBack.post(new Runnable() {
                                @Override
                                public void run() {
                                    mLoadingUtils.stop();
                                    mlRv.refreshComplete(0);
                                }
                            });
                        }
                    } catch (JSONException e) {
                        // A parse error is only printed; the list, the cursor and the loading
                        // indicator are left untouched.
                        e.printStackTrace();
                    }
                }

                @Override
                public void onTimeout() {
                    // A timeout shows an error snackbar and stops the indicator, the refresh header
                    // and the load-more footer.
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

    @Override
    public void onRefresh() {
        // Refresh always restarts from the first page with a null cursor.
        loadData(0, null);
    }

    @Override
    public void onLoadMore() {
        // Load-more sends the cursor saved from the last non-empty page.
        loadData(1, mReqKey);
    }
}
