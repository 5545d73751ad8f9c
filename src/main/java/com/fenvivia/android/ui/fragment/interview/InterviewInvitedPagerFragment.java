/*
 * Shows a paged list of interviews that can be pulled to refresh, taken from the
 * self-recommendation endpoint when isponsor is true and the invitation endpoint otherwise. The
 * flag comes from the arguments set by newInstance and can be replaced by setBundle, which also
 * turns badge rows into a map the adapter receives. Each onResume reloads the first page;
 * load-more calls postData with the cursor lastReqKey. postData parses the response and posts all
 * UI work to the list view: a first page replaces the list and toggles an empty-state view, a
 * later page is appended or ends paging.
 */
package com.fenvivia.android.ui.fragment.interview;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import com.github.jdsjlzx.interfaces.OnItemClickListener;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.github.jdsjlzx.view.MyRefreshHeader;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenvivia.android.R;
import com.fenvivia.android.adpater.InterviewInvitedPagerAdapter;
import com.fenvivia.android.app.SeekingApp;
import com.fenvivia.android.base.BaseFragment;
import com.fenvivia.android.comm.AppPage;
import com.fenvivia.android.data.CodeData;
import com.fenvivia.android.data.PageRespDto;
import com.fenvivia.android.entity.InterviewInfo;
import com.fenvivia.android.entity.SysMessage;
import com.fenvivia.android.event.PositionCollectEvent;
import com.fenvivia.android.helper.HttpUtils;
import com.fenvivia.android.helper.LoaddingUtils;
import com.fenvivia.android.helper.LogUtils;
import com.fenvivia.android.ui.fragment.me.MyResumeActivity;
import com.trycatch.mysnackbar.Prompt;
import com.trycatch.mysnackbar.TSnackbar;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * 邀请面试
 */
public class InterviewInvitedPagerFragment extends BaseFragment {
    private LRecyclerView lrInvited;
    private InterviewInvitedPagerAdapter invitedPagerAdapter;
    private LRecyclerViewAdapter mLRecyclerViewAdapter = null;
    /**
     * Cursor for load-more: the reqKey of the last item in the latest non-empty page; null
     * requests the first page.
     */
    private String lastReqKey = null;
    private boolean isponsor;
    /**
     * The view inflated from the empty-state ViewStub, kept so the stub is inflated once and then
     * only shown or hidden.
     */
    private View inflate;
    private View mView;
    private TextView mTvAddP;
    private ArrayList<SysMessage.BadgeRowsEntity> mDataMessage;
    /**
     * Maps each badge row's val to its key; rebuilt by dataToHashMap and handed to the adapter.
     */
    private HashMap<String, String> mHashMap = new HashMap<>();
    private LoaddingUtils mLoadingUtils;
    /**
     * Position of the last tapped row, -1 until a row is tapped; setBundle uses it to redraw just
     * that row.
     */
    private int mCheckP = -1;
    private Handler postDatahandler = new Handler();

    public static InterviewInvitedPagerFragment newInstance(boolean isponsor) {
        Bundle args = new Bundle();
        InterviewInvitedPagerFragment fragment = new InterviewInvitedPagerFragment();
        // The flag is stored in the arguments so onCreate reads it back, including when the system
        // recreates the fragment.
        args.putBoolean("isponsor", isponsor);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            isponsor = getArguments().getBoolean("isponsor");
        }
    }


    //给boolean isponsor 标志量赋值的
    public void setBundle(Bundle bundle){
        // A null bundle changes nothing; isponsor is overwritten even without badge data, but the
        // adapter is updated only when both the badge list and the adapter exist, that is after
        // onCreateView.
        if(bundle != null){
            this.isponsor = bundle.getBoolean("isponsor");
            mDataMessage = bundle.getParcelableArrayList("data");
            if (mDataMessage!=null) {
                if (invitedPagerAdapter!=null){
                    dataToHashMap();
                    invitedPagerAdapter.setHashMap(mHashMap);
                    // After a row has been tapped only that row is redrawn; before any tap the
                    // whole list is.
                    if (mCheckP>-1) {
                        invitedPagerAdapter.notifyItemChanged(mCheckP);
                    }else {
                        invitedPagerAdapter.notifyDataSetChanged();
                    }

                }
            }
        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_interview_invited_tab_pager, container, false);
        mLoadingUtils = new LoaddingUtils(getActivity());
        // The loading indicator starts with the view and is stopped in the success, error and
        // timeout paths of postData.
        mLoadingUtils.startInFragment(mView);
        lrInvited = (LRecyclerView) mView.findViewById(R.id.lr_invited);
        lrInvited.setRefreshHeader(new MyRefreshHeader(getActivity()));// 设置刷新头
        invitedPagerAdapter = new InterviewInvitedPagerAdapter(getActivity());
        mLRecyclerViewAdapter = new LRecyclerViewAdapter(invitedPagerAdapter);
        lrInvited.setAdapter(mLRecyclerViewAdapter);
        lrInvited.setLayoutManager(new LinearLayoutManager(getContext()));
        lrInvited.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-down reloads the first page; the adapter is cleared only when that page
                // arrives with pullType 0.
                lastReqKey = null;
                initData();
            }
        });
        lrInvited.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Load-more sends the current cursor with pullType 1, and a non-empty result is
                // appended.
                postData(1,lastReqKey);
            }
        });
        mLRecyclerViewAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                mCheckP = position;
                InterviewInfo item = invitedPagerAdapter.getDataList().get(position);
                // The detail activity receives recordId, companyId and the isponsor flag in its
                // extras.
                Intent intent = new Intent(getContext(), InterviewDetailActivity.class);
                Bundle tempbundle = new Bundle();
                tempbundle.putLong("recordId",item.getRecordId());
                tempbundle.putLong("companyId",item.getCompanyId());
                tempbundle.putBoolean("isponsor",isponsor);
                intent.putExtras(tempbundle);
                getContext().startActivity(intent);
            }
        });
        //埋点
        MobclickAgent.onPageStart(isponsor? AppPage.SELL_ONESELF.name:AppPage.INVITED.name);
        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is loaded here rather than in onCreateView, so it reloads from the first page
        // every time the fragment resumes, such as on returning from the detail activity.
        initData();
        LogUtils.d(Thread.currentThread().getClass().getName()+"=InterviewInvitedPagerFragment=============onResume:");
    }

    @Override
    public boolean onBackPressedSupport() {
        LogUtils.d("onBackPressedSupport=============onResume:");
        return super.onBackPressedSupport();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
       LogUtils.d("onHiddenChanged=============onResume:");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        //埋点
        MobclickAgent.onPageEnd(isponsor? AppPage.SELL_ONESELF.name:AppPage.INVITED.name);
    }

    private void initData(){
        lastReqKey = null;
        postData(0, lastReqKey);
    }

    /**
     * pullType 0 requests the first page and replaces the list; pullType 1 sends reqKey as the
     * cursor and appends the result.
     */
    private void postData(final int pullType,final String reqKey){
        JSONObject data = new JSONObject();
        try {
            data.put("pullType", pullType);
            data.put("reqKey",reqKey);
            data.put("userId",SeekingApp.getInstance().getAppCore().getUserPrefs().getUserId());
            String url = isponsor?"/v3/interview/getInterviewByc": "/v3/interview/getInterviewByUser";
            new HttpUtils().postJsonData(url,data, new HttpUtils.HttpResultCallback() {
                @Override
                public void onCallbackDo(JSONObject result) {
                    Gson gson = new Gson();
                    // The whole response is parsed again with Gson into a code, a message and a
                    // page of elements.
                    final CodeData<PageRespDto<InterviewInfo>> codeData  = gson.fromJson(result.toString(),new TypeToken<CodeData<PageRespDto<InterviewInfo>>>(){}.getType());
                    // Only the code 200000 counts as success; any other code shows the server's
                    // message in a snackbar.
                    if("200000".equals(codeData.getCode())) {
                        // View.post runs the updates on the main thread, whatever thread the
                        // callback arrives on.
                        lrInvited.post(new Runnable() {
                            @Override
                            public void run() {
                                mLoadingUtils.stop();
                                if (pullType == 0) {
                                    // A first page replaces the list, so a refresh never
                                    // duplicates rows.
                                    invitedPagerAdapter.clear();
                                    invitedPagerAdapter.addAll(codeData.getData().getElements());
                                    lrInvited.refreshComplete(codeData.getData().getElements().size());
                                    // Example: a page of 5 items sets lastReqKey to the fifth
                                    // item's reqKey; an empty page leaves the cursor null as
                                    // initData set it.
                                    if (codeData.getData().getElements().size() > 0) {
                                        lastReqKey = codeData.getData().getElements().get(codeData.getData().getElements().size() - 1).getReqKey();
                                    }
                                    // The empty state is judged on the adapter after replacement,
                                    // so it appears whenever the first page is empty.
                                    if (invitedPagerAdapter.getDataList().size() == 0) {
                                        ViewStub vsNull = (ViewStub) mView.findViewById(R.id.vs_invited_null);
                                        // A ViewStub can be inflated only once because it replaces
                                        // itself in the layout, so later empty pages reuse the
                                        // cached view and just make it visible.
                                        if (inflate == null) {
                                            inflate = vsNull.inflate();
                                        } else {
                                            inflate.setVisibility(View.VISIBLE);
                                        }
                                        mTvAddP = (TextView) inflate.findViewById(R.id.tv_pm_addp);
                                        // The hint text, button label and button action all differ
                                        // by isponsor.
                                        if (isponsor) {
                                            ((TextView) inflate.findViewById(R.id.tv_pm_hint)).setText("你还没有自荐任何职位哦\n遇到喜欢职位的就勇敢下手吧");
                                            mTvAddP.setText("现在去自荐");
                                            mTvAddP.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    // Posts PositionCollectEvent(true) for its
                                                    // subscribers, then finishes the host activity with
                                                    // a slide-out-right transition.
                                                    EventBus.getDefault().post(new PositionCollectEvent(true));
                                                    getActivity().finish();
                                                    getActivity().overridePendingTransition(R.anim.base_slide_remain,R.anim.base_slide_right_out);
                                                }
                                            });
                                        } else {
                                            ((TextView) inflate.findViewById(R.id.tv_pm_hint)).setText("你还没有被公司邀约哦\n据说完善简历会收到更多公司的邀约呢");
                                            mTvAddP.setText("现在去完善");
                                            mTvAddP.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    Intent intent = new Intent(getActivity(), MyResumeActivity.class);
                                                    startActivity(intent);
                                                }
                                            });
                                        }
                                    } else if (inflate != null) {
                                        inflate.setVisibility(View.GONE);
                                    }
                                } else if (codeData.getData().getElements().size() > 0) {
                                    lastReqKey = codeData.getData().getElements().get(codeData.getData().getElements().size() - 1).getReqKey();
                                    invitedPagerAdapter.addAll(codeData.getData().getElements());
                                    lrInvited.refreshComplete(codeData.getData().getElements().size());
                                } else {
                                    // An empty later page stops further load-more calls.
                                    lrInvited.setNoMore(true);
                                }
                            }
                        });
                    }else{
                        lrInvited.post(new Runnable() {
                            @Override
                            public void run() {
                                mLoadingUtils.stop();
                                // refreshComplete(0) ends the refresh state on a rejected request
                                // without adding rows.
                                lrInvited.refreshComplete(0);
                                // getActivity is checked because the fragment may already be
                                // detached when the response lands.
                                if (getActivity() != null) {
                                    TSnackbar.make(getActivity().getWindow().getDecorView(),codeData.getMessage(),-1,0).setPromptThemBackground(Prompt.ERROR).show();
                                }
                            }
                        });
                    }
                }

                // A timeout stops the loader, completes the refresh state and shows the error
                // snackbar.
                @Override
                public void onTimeout() {
                    lrInvited.post(new Runnable() {
                        @Override
                        public void run() {
                            mLoadingUtils.stop();
                            lrInvited.refreshComplete(0);
                            if (getActivity() != null) {
                                TSnackbar.make(getActivity().getWindow().getDecorView(),getString(R.string.net_error_time),-1,0).setPromptThemBackground(Prompt.ERROR).show();
                            }
                        }
                    });
                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * Rebuilds mHashMap from mDataMessage; rows sharing the same val keep the key of the last one.
     */
    private void dataToHashMap() {
        mHashMap.clear();
        for (SysMessage.BadgeRowsEntity data :mDataMessage) {
            mHashMap.put(data.getVal(), data.getKey());
        }
    }
}
