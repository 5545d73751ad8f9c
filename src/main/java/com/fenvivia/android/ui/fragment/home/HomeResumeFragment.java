/*
 * Shows an employer's home list of candidate resumes under a banner carousel header, pages through
 * them from the server, and lets resume playback and other actions go ahead only when the
 * company's status matches the PASSED status. initView builds the header and list and wires the
 * listeners. It then starts three independent requests: published jobs, the first page of resumes
 * and the banner config. Paging uses a cursor: the reqKey of the last row in each response becomes
 * lastReqKey, which a load-more request sends with pullType 1, while a refresh clears it and sends
 * pullType 0. The JSON of the loaded list is kept in the static mContentResult and handed to the
 * video screen together with the tapped position.
 */
package com.fenvivia.android.ui.fragment.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.github.jdsjlzx.interfaces.OnItemClickListener;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.github.jdsjlzx.view.MyLoadingFooter;
import com.github.jdsjlzx.view.MyRefreshHeader;
import com.github.why168.listener.OnBannerItemClickListener;
import com.github.why168.listener.OnLoadImageViewListener;
import com.github.why168.modle.BannerInfo;
import com.github.why168.modle.LoopStyle;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenvivia.android.R;
import com.fenvivia.android.activity.LoginMainActivity;
import com.fenvivia.android.adpater.HomeResumeAdapter;
import com.fenvivia.android.app.AppCore;
import com.fenvivia.android.app.SeekingApp;
import com.fenvivia.android.base.BaseMainFragment;
import com.fenvivia.android.comm.CompanyStatus;
import com.fenvivia.android.data.CodeData;
import com.fenvivia.android.data.PageRespDto;
import com.fenvivia.android.entity.BannerDto;
import com.fenvivia.android.entity.ConfigItemDto;
import com.fenvivia.android.entity.JobPositionBean;
import com.fenvivia.android.entity.LookingForRencai;
import com.fenvivia.android.helper.HttpUtils;
import com.fenvivia.android.helper.PreferenceUtils;
import com.fenvivia.android.helper.UiUtils;
import com.fenvivia.android.helper.Utils;
import com.fenvivia.android.ui.fragment.interview.OutsideInviteActivity;
import com.fenvivia.android.ui.fragment.me.CompanyInfoActivity;
import com.fenvivia.android.ui.fragment.me.EditCompanyInfoActivity;
import com.fenvivia.android.ui.fragment.me.HelpActivity;
import com.fenvivia.android.ui.fragment.me.PositionManagementActivity;
import com.fenvivia.android.weiget.HintDialog;
import com.fenvivia.android.weiget.LoopViewPagerLayout;
import com.fenvivia.android.weiget.showimage.PhotoActivity;
import com.fenvivia.android.weiget.showimage.ThumbViewInfo;
import com.trycatch.mysnackbar.Prompt;
import com.trycatch.mysnackbar.TSnackbar;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that is also the click listener for the title, search and more icons and the two header
 * rows; onClick tells them apart by view id.
 */
public class HomeResumeFragment extends BaseMainFragment implements View.OnClickListener {

        private LRecyclerView mRecyclerView = null;
        private ArrayList<LookingForRencai> mDatas;
        /**
         * Created together with the fragment, so it is bound to the looper of the thread that
         * constructs it; it is used both to post UI work and to receive the -3, -2 and -1
         * messages.
         */
        private PreviewHandler mHandler = new PreviewHandler(this);

        private HomeResumeAdapter homeResumeAdapter;
        /**
         * Wraps homeResumeAdapter to add header support; the positions its item listener reports
         * are passed unchanged to the video screen.
         */
        private LRecyclerViewAdapter mLRecyclerViewAdapter = null;
        private ListView lrJobView;
        private RelativeLayout rlHomeresumeBar;
        private TextView tvTitle;
        private ImageView mIvMore;
        private ImageView mIvSearch;
        /**
         * Paging cursor: the reqKey of the last row of the most recent non-empty page, or null to
         * ask for the first page.
         */
        private String lastReqKey = null;
        /**
         * Re-read from user preferences before each request and each gated action, so it follows
         * the current login rather than the value held when the fragment was created.
         */
        private Long companyId = null;

        /**
         * Returns a fragment with an empty argument bundle; no code in this class reads arguments.
         */
        public static HomeResumeFragment newInstance() {
            Bundle args = new Bundle();
            HomeResumeFragment fragment = new HomeResumeFragment();
            fragment.setArguments(args);
            return fragment;
        }


        /**
         * Builds and wires the whole screen synchronously; network requests start inside initView
         * before the view is returned.
         */
        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
           View view =  createSuccessView();
            initView(view);
            return view;
        }

        /**
         * Inflates the fragment layout without attaching it to a parent.
         */
        public View createSuccessView() {
            return View.inflate(getContext(), R.layout.home_resume_fragment, null);
        }

        private LoopViewPagerLayout mLvpl;
        private RelativeLayout mRlSelectUser;
        private RelativeLayout mRlWorkDate;
        private TextView mTvDate;
        private View mHeardView;

        /**
         * A primitive long, so it starts at 0 and is sent as 0 in every resume request until it is
         * assigned.
         */
        private long positionId;

        /**
         * Order matters: the header must exist before it is added to the adapter, and bannerList
         * must be created before loadBanner, whose success callback clears and refills it and
         * whose posted initAdData reads it.
         */
        public void initView(View view) {
            //头部
            mHeardView = LayoutInflater.from(getContext())
                    .inflate(R.layout.view_home_resume_heardview, (ViewGroup) view.findViewById(android.R.id.content),false);
            // The header holds the banner pager and the select-user and work-date rows, which send
            // their clicks to onClick.
            mLvpl = (LoopViewPagerLayout)mHeardView.findViewById(R.id.lvpl_resume);
            mRlSelectUser = (RelativeLayout) mHeardView.findViewById(R.id.rl_heard_selectu);
            mRlWorkDate = (RelativeLayout) mHeardView.findViewById(R.id.rl_heard_date);
            mRlSelectUser.setOnClickListener(this);
            mRlWorkDate.setOnClickListener(this);

            // Banner height is half the screen width, a 2:1 ratio; a 1080 px wide screen gives 540
            // px. The change is posted to mHandler, so it runs as a later step on the handler's
            // queue rather than inline.
            int width = UiUtils.getScreenWidth(getActivity());
            final int mBannerHeight = width / 2;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    ViewGroup.LayoutParams layoutParams = mLvpl.getLayoutParams();
                    layoutParams.height = mBannerHeight;
                    mLvpl.setLayoutParams(layoutParams);
                }
            });
            mTvDate = (TextView)mHeardView.findViewById(R.id.tv_heardr_date);
            // Shows only today's day of month as two digits, e.g. 05 on the fifth, in the device's
            // default time zone.
            mTvDate.setText(new SimpleDateFormat("dd").format(new Date()));
            rlHomeresumeBar = (RelativeLayout)view.findViewById(R.id.rl_homeresume_bar);
            tvTitle = (TextView)view.findViewById(R.id.tv_title);
            mIvMore = (ImageView)view.findViewById(R.id.iv_home_resume_more);
            mIvSearch = (ImageView)view.findViewById(R.id.iv_home_resume_search);
            mRecyclerView = (LRecyclerView)view.findViewById(R.id.list_resume);

            //init mRecyclerView
            mRecyclerView.setRefreshHeader(new MyRefreshHeader(getActivity()));
            mRecyclerView.setLoadMoreFooter(new MyLoadingFooter(getActivity()));

            //setAdapter
            homeResumeAdapter = new HomeResumeAdapter(getActivity());
            // Tapping an image in a row opens the photo viewer with a single ThumbViewInfo that
            // carries the URL and the tapped image's visible rectangle in window coordinates.
            homeResumeAdapter.setOnImageClickLis(new HomeResumeAdapter.OnItemImageClickLis() {
                @Override
                public void onClick(View view, String url) {

                    Rect bounds = new Rect();
                    view.getGlobalVisibleRect(bounds);

                    ArrayList<ThumbViewInfo> pageBeans = new ArrayList<>();
                    pageBeans.add(new ThumbViewInfo(url));
                    pageBeans.get(0).setBounds(bounds);
                    PhotoActivity.startActivity(getActivity(), pageBeans);
                }
            });
            // The header is added before the adapter is installed on the list, so it sits above
            // the first resume row.
            mLRecyclerViewAdapter = new LRecyclerViewAdapter(homeResumeAdapter);

            mLRecyclerViewAdapter.addHeaderView(mHeardView);
            mRecyclerView.setAdapter(mLRecyclerViewAdapter);
            mRecyclerView.setHasFixedSize(true);
            mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

            //request data
            mRecyclerView.setOnRefreshListener(new OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Clearing the cursor makes the next request ask for the first page again;
                    // initData clears it as well.
                    lastReqKey = null;
                    initData();
                }
            });
            //加载更多
            mRecyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
                @Override
                public void onLoadMore() {
                    // pullType 1 with the current lastReqKey asks the server for the rows after
                    // the last one already loaded.
                    requestData(1, -1);
                }
            });
            mLRecyclerViewAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    Log.e("info","HomeFragmeng mPosition="+position);
                    // Three outcomes depend on the saved company id and the user's status. An id
                    // above 0 with a status equal to PASSED's ordinal opens the video screen. An
                    // id above 0 with any other status shows a top snackbar whose action opens
                    // company info. A null or non-positive id offers a dialog that leads to the
                    // company edit screen. The status is an int compared with the enum's position,
                    // so reordering CompanyStatus changes this test.
                    companyId = SeekingApp.getInstance().getAppCore()
                            .getUserPrefs().getCompanyId();
                    int companyStatus = SeekingApp.getInstance().getAppCore().getUserInfo().getCompanyStatus();
                    Log.e("info","Home companyStatus="+SeekingApp.getInstance().getAppCore().getUserInfo().getCompanyStatus());
                    if(companyId!=null&&companyId>0&&CompanyStatus.PASSED.ordinal()==companyStatus)//通过认证
                    {
                        // The mobile-data warning appears only when preview on mobile data is
                        // enabled, the device is not on Wi-Fi, and the user has not yet
                        // acknowledged it. Confirming stores the acknowledgement, so later taps
                        // open the screen directly.
                        if(PreferenceUtils.getInstance().getIs3Or4Preview()&&!Utils.isWifiState()&&!PreferenceUtils.getInstance().getIsKnow3Or4Preview())
                        {
                            HintDialog dialog1 = new HintDialog(getActivity());
                            dialog1.setmTvTitle("您手机现在是非WIFI网络状态");
                            dialog1.setmTvHint("是否继续播放?");
                            dialog1.setOnClickListening(new HintDialog.OnClickListening() {
                                @Override
                                public void onClick() {
                                    PreferenceUtils.getInstance().setIsKnow3Or4Preview(true);
                                    Intent intent = new Intent(getContext(), MyVideoResumeActivity.class);
                                    // mContentResult is the JSON of the whole loaded list, so the
                                    // video screen receives every row plus the tapped position
                                    // rather than a single item.
                                    intent.putExtra("mContentResult", mContentResult);
                                    intent.putExtra("mPosition", position);
                                    startActivity(intent);
                                }
                            });
                            dialog1.show();
                        }
                        else
                        {
                            // Same launch as the confirmed-dialog path, used when no warning is
                            // needed.
                            Intent intent = new Intent(getContext(), MyVideoResumeActivity.class);
                            intent.putExtra("mContentResult", mContentResult);
                            intent.putExtra("mPosition", position);
                            startActivity(intent);
                        }
                    } else if(companyId!=null&&companyId>0)
                    {
                        TSnackbar.make(getActivity().getWindow().getDecorView(), "企业认证通过后才能进行该操作", TSnackbar.LENGTH_LONG, TSnackbar.APPEAR_FROM_TOP_TO_DOWN).setPromptThemBackground(Prompt.ERROR).setAction("查看", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(getActivity(), CompanyInfoActivity.class);
                                startActivity(intent);
                            }
                        }).show();

                    } else{
                        HintDialog dialog = new HintDialog(getActivity());
                        dialog.setmTvTitle("企业未认证");
                        dialog.setmTvHint("您未认证去企业信息,去企业认证?");
                        dialog.setmTvOk("去认证");
                        dialog.setmTvCancal("下次吧");
                        dialog.setOnClickListening(new HintDialog.OnClickListening() {
                            @Override
                            public void onClick() {

                                Intent intentRZ = new Intent(getContext(), EditCompanyInfoActivity.class);
                                startActivity(intentRZ);

                            }
                        });
                        dialog.show();
                    }

                }
            });

            tvTitle.setOnClickListener(this);
            mIvMore.setOnClickListener(this);
            mIvSearch.setOnClickListener(this);
            // Turns off the fading-edge effect on the root view.
            view.setFadingEdgeLength(0);
            // Three requests start here without waiting for each other: published jobs, the first
            // resume page, then banner config. Their callbacks can arrive in any order.
            getJobData();
            //初始化数据
            bannerList = new ArrayList<>();
            // bannerList is created just above, so loadBanner's callback has a list to clear and
            // fill.
            initData();
            loadBanner();


        }

        /**
         * Redraws through the wrapping adapter rather than homeResumeAdapter; used by the handler
         * messages.
         */
        private void notifyDataSetChanged() {
            mLRecyclerViewAdapter.notifyDataSetChanged();
        }

        /**
         * Used by the handler's -1 message, which finishes the load and notifies right after
         * appending.
         */
        private void addItems(ArrayList<LookingForRencai> list) {
            homeResumeAdapter.addAll(list);
        }

        /**
         * Starts a first-page request with the cursor cleared and pullType 0.
         */
        private void initData() {
            lastReqKey = null;
            requestData(0,-1);
        }




        /**
         * Static, so it is shared by all instances of this fragment. It holds the Gson JSON of the
         * list: replaced by the new page on refresh and rebuilt from the full adapter list on
         * load-more.
         */
        private static String mContentResult;
        /**
         * Posts the resume query to /user/findUserList with pullType (0 for the first page, 1 for
         * the next), the reqKey cursor, positionId and companyId. A null reqKey or companyId
         * passed to JSONObject.put removes that key, so the first-page request carries no reqKey.
         */
        private void postData(final int pullType,String reqKey){

            JSONObject data = new JSONObject();
            try {
                companyId = SeekingApp.getInstance().getAppCore()
                        .getUserPrefs().getCompanyId();
                data.put("pullType",pullType);
                data.put("reqKey",reqKey);
                data.put("positionId",positionId);
                data.put("companyId", companyId);
                new HttpUtils().postJsonData("/user/findUserList", data, new HttpUtils.HttpResultCallback()
                           {
                    @Override
                    public void onCallbackDo(JSONObject result) {
                        Gson gson = new Gson();
                        // Decoding through a TypeToken keeps the element class of the nested
                        // generic page type; code 200000 marks success.
                        final CodeData<PageRespDto<LookingForRencai>> codeData = gson.fromJson(result.toString(),new TypeToken<CodeData<PageRespDto<LookingForRencai>>>(){}.getType());
                        if(codeData.getCode().equals("200000"))
                        {

                            // All list changes are posted through tvTitle, so they run on the main
                            // thread's queue.
                            tvTitle.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Refresh replaces the list. For example, 10 returned rows set
                                    // the cursor to the tenth row's reqKey and report 10 to
                                    // refreshComplete. An empty page leaves lastReqKey null from
                                    // initData.
                                    if(pullType== 0) {
                                        homeResumeAdapter.setDataList(codeData.getData().getElements());
                                        mContentResult = gson.toJson(codeData.getData().getElements());
                                        if(codeData.getData().getElements().size()>0)
                                            lastReqKey = codeData.getData().getElements().get(codeData.getData().getElements().size()-1).getReqKey();
                                        mRecyclerView.refreshComplete(codeData.getData().getElements().size());
                                    }else{

                                        // Load-more: a non-empty page moves the cursor, appends
                                        // the rows and ends the loading state. An empty page marks
                                        // the list as having no more data instead.
                                        if(codeData.getData().getElements().size()>0) {
                                            lastReqKey = codeData.getData().getElements().get(codeData.getData().getElements().size()-1).getReqKey();
                                            if (mLRecyclerViewAdapter.getHeaderViewsCount()>1) {
                                                mLRecyclerViewAdapter.removeHeaderView();
                                            }

                                            homeResumeAdapter.addAll(codeData.getData().getElements());
                                            // After appending, the JSON is rebuilt from the whole
                                            // adapter list, so the video screen can reach earlier
                                            // rows too.
                                            mContentResult = gson.toJson(homeResumeAdapter.getDataList());
                                            mRecyclerView.refreshComplete(codeData.getData().getElements().size());
                                        }else{
                                            mRecyclerView.setNoMore(true);
                                        }
                                    }
                                }
                            });

                        }else
                        {
                            // Any other code shows the server's message in an error snackbar.
                            tvTitle.post(new Runnable() {
                                @Override
                                public void run() {

                                    TSnackbar.make(getActivity().getWindow().getDecorView(), codeData.getMessage(), TSnackbar.LENGTH_SHORT, TSnackbar.APPEAR_FROM_TOP_TO_DOWN)
                                            .setPromptThemBackground(Prompt.ERROR).show();

                                }
                            });

                        }
                    }

                    @Override
                    public void onTimeout() {
                        // Timeout ends the refresh or load indicator with a count of 10 and shows
                        // the timeout text. It returns early when the fragment is no longer
                        // attached, because getActivity is then null.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (getActivity() == null) {
                                    return;
                                }
                                mRecyclerView.refreshComplete(10);
                                TSnackbar.make(getActivity().getWindow().getDecorView(),getString(R.string.net_error_time), TSnackbar.LENGTH_SHORT, TSnackbar.APPEAR_FROM_TOP_TO_DOWN)
                                        .setPromptThemBackground(Prompt.ERROR).show();
                            }
                        });
                    }
                });
            } catch (Exception e) {
                // JSON put errors and exceptions thrown while sending end up here and are only
                // printed.
                e.printStackTrace();
            }
        }

        /**
         * Starts with capacity 0, then gets a placeholder all-positions entry ahead of the
         * server's jobs.
         */
        private ArrayList<JobPositionBean> mjobPosData = new ArrayList<>(0);
        /**
         * Builds the job-position list: first the placeholder, then the jobs returned for the
         * current company by /companyJob/findPublishJobByCompany. The placeholder is added on
         * every call, and a non-200000 response leaves only it. Completion is signalled with
         * message -4 on mHandler.
         */
        private void getJobData() {


            JobPositionBean headerBean = new JobPositionBean();
            headerBean.setPositionName("全部职位");
            headerBean.setSalaryDesc("所有薪酬");
            mjobPosData.add(headerBean);
            JSONObject data = new JSONObject();
            try {
                 companyId = SeekingApp.getInstance().getAppCore()
                        .getUserPrefs().getCompanyId();
                data.put("companyId", companyId);
                new HttpUtils().postJsonData("/companyJob/findPublishJobByCompany", data, new HttpUtils.HttpResultCallback()
                {
                    @Override
                    public void onCallbackDo(JSONObject result) {
                        Gson gson = new Gson();
                        CodeData<PageRespDto<JobPositionBean>> codeData = gson.fromJson(result.toString(),new TypeToken<CodeData<PageRespDto<JobPositionBean>>>(){}.getType());
                        if("200000".equals(codeData.getCode())) {
                            // A null element list is skipped, leaving the placeholder as the only
                            // entry.
                            if (codeData.getData().getElements() != null)
                                mjobPosData.addAll(codeData.getData().getElements());
                        }
                        mHandler.sendEmptyMessage(-4);
                    }

                    @Override
                    public void onTimeout() {
                        // Timeout shows the timeout text, posted through mIvMore so it runs on the
                        // main thread.
                        mIvMore.post(new Runnable() {
                            @Override
                            public void run() {
                                TSnackbar.make(getActivity().getWindow().getDecorView(),getString(R.string.net_error_time), TSnackbar.LENGTH_SHORT, TSnackbar.APPEAR_FROM_TOP_TO_DOWN)
                                        .setPromptThemBackground(Prompt.ERROR).show();

                            }
                        });

                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Replaced each time the more icon is tapped; the entry listeners read this field at click
         * time, so they dismiss the popup currently shown.
         */
        private PopupWindow mPopupWindow;

        @Override
        public void onClick(View view) {
            switch (view.getId()){
                case R.id.tv_title:
                    break;
                case R.id.iv_home_resume_search:
                    //简历搜索
                    Intent intentSearch = new Intent(getActivity(), ResumeSearchActivity.class);
                    startActivity(intentSearch);
                    break;
                case R.id.iv_home_resume_more:
                    //更多

                    View contentView = LayoutInflater.from(getContext()).inflate(R.layout.home_resume_pop_view, null, false);
                    // The popup has two entries: tv_rp_wb opens the outside-invite screen with the
                    // company id, and tv_rp_fb opens position management. Both dismiss the popup
                    // first and apply the same three-way verification check as the list's item
                    // click.
                    TextView mTvFb = (TextView) contentView.findViewById(R.id.tv_rp_fb);
                    TextView mTvWb = (TextView) contentView.findViewById(R.id.tv_rp_wb);
                    mTvWb.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            mPopupWindow.dismiss();
                             companyId = SeekingApp.getInstance().getAppCore()
                                    .getUserPrefs().getCompanyId();
                            int companyStatus = SeekingApp.getInstance().getAppCore().getUserInfo().getCompanyStatus();
                            if(companyId!=null&&companyId>0&&CompanyStatus.PASSED.ordinal()==companyStatus) {//通过认证
                                Intent intent = new Intent(getActivity(), OutsideInviteActivity.class);
                                // companyId is a Long, so it is auto-unboxed and stored as a long
                                // extra.
                                intent.putExtra("companyId", companyId);
                                startActivity(intent);
                            }else if(companyId!=null&&companyId>0)//已经填写，未通过认证，查看认证状态
                            {
                                TSnackbar.make(getActivity().getWindow().getDecorView(), "企业认证通过后才能进行该操作", TSnackbar.LENGTH_LONG, TSnackbar.APPEAR_FROM_TOP_TO_DOWN).setPromptThemBackground(Prompt.ERROR).setAction("查看", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        Intent intent = new Intent(getActivity(), CompanyInfoActivity.class);
                                        startActivity(intent);
                                    }
                                }).show();

                            }else {
                                HintDialog dialog = new HintDialog(getActivity());
                                dialog.setmTvTitle("企业未认证");
                                dialog.setmTvHint("您未认证去企业信息,去企业认证?");
                                dialog.setmTvOk("去认证");
                                dialog.setmTvCancal("下次吧");
                                dialog.setOnClickListening(new HintDialog.OnClickListening() {
                                    @Override
                                    public void onClick() {
                                        Intent intentRZ = new Intent(getContext(), EditCompanyInfoActivity.class);
                                        startActivity(intentRZ);

                                    }
                                });
                                dialog.show();
                            }


                        }
                    });
                    mTvFb.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            mPopupWindow.dismiss();
                             companyId = SeekingApp.getInstance().getAppCore()
                                    .getUserPrefs().getCompanyId();

                            int companyStatus = SeekingApp.getInstance().getAppCore().getUserInfo().getCompanyStatus();
                            if(companyId!=null&&companyId>0&&CompanyStatus.PASSED.ordinal()==companyStatus) {//通过认证

                                Intent intent = new Intent(getContext(), PositionManagementActivity.class);
                                startActivity(intent);
                            }
                            else if(companyId!=null&&companyId>0)//已经填写，未通过认证，查看认证状态
                            {
                                TSnackbar.make(getActivity().getWindow().getDecorView(), "企业认证通过后才能进行该操作", TSnackbar.LENGTH_LONG, TSnackbar.APPEAR_FROM_TOP_TO_DOWN).setPromptThemBackground(Prompt.ERROR).setAction("查看", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        Intent intent = new Intent(getActivity(), CompanyInfoActivity.class);
                                        startActivity(intent);
                                    }
                                }).show();

                            }else{
                                HintDialog dialog = new HintDialog(getActivity());
                                dialog.setmTvTitle("企业未认证");
                                dialog.setmTvHint("您未认证去企业信息");
                                dialog.setmTvOk("去认证");
                                dialog.setmTvCancal("下次吧");
                                dialog.setOnClickListening(new HintDialog.OnClickListening() {
                                    @Override
                                    public void onClick() {
                                        Intent intentRZ = new Intent(getContext(), EditCompanyInfoActivity.class);
                                        startActivity(intentRZ);
                                    }
                                });
                                dialog.show();
                            }
                        }
                    });
                    // 140 dp wide with a wrapped height, and focusable so it takes touches and the
                    // back key. A background drawable is set because older Android versions only
                    // dismiss a PopupWindow on outside touch when it has a background.
                    mPopupWindow = new PopupWindow(contentView, UiUtils.dip2px(140), WindowManager.LayoutParams.WRAP_CONTENT, true);
                    mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
                    mPopupWindow.setOutsideTouchable(true);
                    mPopupWindow.setTouchable(true);
                    // Anchored directly below the more icon with no offset.
                    mPopupWindow.showAsDropDown(mIvMore, 0, 0);
                    break;
                case R.id.rl_heard_date:
                    //更换日期
                    Intent intentDate = new Intent(getActivity(), WorkDateActivity.class);
                    startActivity(intentDate);
                    break;
                case R.id.rl_heard_selectu:

                    // Here the status is checked first, so PASSED opens user selection without
                    // looking at the company id. Otherwise a positive id gives the snackbar and
                    // anything else gives the verification dialog. The id is read through
                    // AppCore.getInstance rather than through SeekingApp.
                    if (CompanyStatus.PASSED.ordinal() == SeekingApp.getInstance().getAppCore().getUserInfo().getCompanyStatus()) {
                        Intent intentSelectU = new Intent(getActivity(), SelectUserActivity.class);
                        startActivity(intentSelectU);
                    } else
                    {
                        if (AppCore.getInstance(getContext()).getUserPrefs().getCompanyId() != null && AppCore.getInstance(getContext()).getUserPrefs().getCompanyId() > 0) {
                            TSnackbar.make(getActivity().getWindow().getDecorView(), "企业认证通过后才能进行该操作", TSnackbar.LENGTH_LONG, TSnackbar.APPEAR_FROM_TOP_TO_DOWN).setPromptThemBackground(Prompt.ERROR).setAction("查看", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent intent = new Intent(getActivity(), CompanyInfoActivity.class);
                                    startActivity(intent);
                                }
                            }).show();

                        }else {

                            HintDialog dialog = new HintDialog(getActivity());
                            dialog.setmTvTitle("企业未认证");
                            dialog.setmTvHint("您未认证去企业信息");
                            dialog.setmTvOk("去认证");
                            dialog.setmTvCancal("下次吧");
                            dialog.setOnClickListening(new HintDialog.OnClickListening() {
                                @Override
                                public void onClick() {

                                    Intent intentRZ = new Intent(getContext(), EditCompanyInfoActivity.class);
                                    startActivity(intentRZ);
                                }
                            });
                            dialog.show();
                        }
                    }

                    break;
                default:
                    break;

            }

        }

        /**
         * Holds only the pull type; lastReqKey is read when run executes, not when the object is
         * built.
         */
        class ReqData implements Runnable
        {
            int pullType;
            public ReqData(int pullType)
            {
                this.pullType = pullType;
            }
            public void run() {
                postData(pullType,lastReqKey);
            }
        }
        /**
         * Calls run directly, so postData begins at once on the caller's thread; no new thread is
         * started.
         */
        private void requestData(int pullType,int postion) {

            new ReqData(pullType).run();

        }




        /**
         * Non-static inner class that also holds the fragment through a weak reference. Messages
         * are ignored once that reference is cleared or while the fragment is being removed.
         */
        private class PreviewHandler extends Handler {

            private WeakReference<HomeResumeFragment> ref;

            PreviewHandler(HomeResumeFragment activity) {
                ref = new WeakReference<>(activity);
            }

            @Override
            public void handleMessage(Message msg) {

                HomeResumeFragment activity = ref.get();

                if (activity != null) {
                    if (activity.isRemoving()) {
                    } else {
                        switch (msg.what) {
                            // -3 ends the refresh with a count of 10 and redraws; -2 only redraws;
                            // -1 appends mDatas, finishes loading with its size and redraws. Other
                            // what values match no case.
                            case -3:
                            activity.mRecyclerView.refreshComplete(10);
                                activity.notifyDataSetChanged();
                                break;
                            case -2:
                                activity.notifyDataSetChanged();
                                break;
                            case -1:
                                addItems(mDatas);
                                mRecyclerView.refreshComplete(mDatas.size());
                                activity.notifyDataSetChanged();
                                break;

                        }
                    }

                }
            }
        }


        @Override
        public void onStop() {
            super.onStop();

        }

        /**
         * Banner entries from the config response; cleared and refilled on each success, and read
         * by initAdData and its image loader.
         */
        private List<BannerDto> bannerList;
        /**
         * Fetches /base/getConfig, sending userId only when the stored id is above 0, so a request
         * with no logged-in user sends an empty object. On code 200000 the banner list is replaced
         * and initAdData is posted to mHandler. Other codes change nothing.
         */
        private void   loadBanner()
        {

            if (!Utils.isNetworkConnected() ) {

            }

            // 加载轮播广告

            Long userId = SeekingApp.getInstance().getAppCore()
                    .getUserPrefs().getUserId();
            JSONObject params = new JSONObject();
            if (null != userId && userId > 0) {
                try {
                    params.put("userId", userId);

                } catch (JSONException e) {
                    e.printStackTrace();

                }
            }
            new HttpUtils().postJsonData("/base/getConfig", params, new HttpUtils.HttpResultCallback() {
                @Override
                public void onCallbackDo(JSONObject result) {
                    Gson gson = new Gson();
                    CodeData<ConfigItemDto> codeData = gson.fromJson(result.toString(), new TypeToken<CodeData<ConfigItemDto>>() {
                    }.getType());

                    if ("200000".equals(codeData.getCode())) {
                        bannerList.clear();
                        bannerList.addAll(codeData.getData().getBannerList());

                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // 更新主界面轮播广告条
                                initAdData();

                            }
                        });


                    }

                }

                @Override
                public void onTimeout() {
                    // Timeout sends message 0, then posts the timeout snackbar, skipping it when
                    // the fragment is detached.
                    mHandler.sendEmptyMessage(0);

                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (getActivity() == null) {
                                return;
                            }
                            //超时处理
                            TSnackbar.make(getActivity().getWindow().getDecorView(),getString(R.string.net_error_time), TSnackbar.LENGTH_SHORT, TSnackbar.APPEAR_FROM_TOP_TO_DOWN)
                                    .setPromptThemBackground(Prompt.ERROR).show();

                        }
                    });

                }
            });


        }



        /**
         * Configures the carousel with 2000 ms between slides, an 800 ms transition and
         * LoopStyle.Empty. It initializes the pager before the listeners are set, and supplies the
         * data last.
         */
        private void initAdData() {
            mLvpl.setLoop_ms(2000);
            mLvpl.setLoop_duration(800);
            mLvpl.setLoop_style(LoopStyle.Empty);

            mLvpl.initializeData(getContext());

            ArrayList<BannerInfo> data = new ArrayList<>();
            if (bannerList != null) {
                for (BannerDto bannerDto : bannerList) {
                    // The BannerDto itself is stored as the BannerInfo url object, so the image
                    // loader and the click listener cast it back.
                    data.add(new BannerInfo(bannerDto, bannerDto.getWinTitle()));
                }
            }

            //如需自定义加载图片，可实现OnLoadImageViewListener方法。
            mLvpl.setOnLoadImageViewListener(new OnLoadImageViewListener() {
                @Override
                public void onLoadImageView(ImageView imageView, Object url) {
                    // The branches depend only on whether bannerList is empty. A non-empty list
                    // loads the BannerDto's bannerUrl. An empty list treats the url object as an
                    // Integer resource id, whether online or not. For example, online with three
                    // banners reaches the inner else, while offline with none reaches the outer
                    // else.
                    if (Utils.isNetworkConnected() || ( bannerList != null&&bannerList.size() != 0)) {
                        if (bannerList == null || bannerList.size() == 0)
                            Glide.with(getContext())
                                    .load(((Integer) url).intValue())
                                    .into(imageView);
                        else
                            Glide.with(getContext())
                                    .load(((BannerDto) url).getBannerUrl())
                                    .into(imageView);
                    } else
                        Glide.with(getContext())
                                .load(((Integer) url).intValue())
                                .into(imageView);


                }

                @Override
                public ImageView createImageView(Context context) {
                    //自定义一个ImageView,这里可以使用任何继承自ImageView的图片加载开源框架
                    ImageView imageView = new ImageView(context);
                    // CENTER_CROP fills the 2:1 banner area and crops images of other shapes.
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    return imageView;
                }
            });
            mLvpl.setOnBannerItemClickListener(new OnBannerItemClickListener() {
                @Override
                public void onBannerClick(int index, ArrayList<BannerInfo> banner) {
                    // Clicks do nothing while offline. An entry without a link opens the video
                    // resume screen when the user is online in the app, or the login screen
                    // otherwise. An entry with a link opens the help screen with its title and
                    // URL.
                    if (Utils.isNetworkConnected()) {
                        BannerDto bannerItem = (BannerDto) banner.get(index).url;
                        Intent intent = null;

                        if (TextUtils.isEmpty(bannerItem.getLinkUrl())) {
                            if (SeekingApp.getInstance().getAppCore().isOnline())
                                intent = new Intent(getActivity(), com.fenvivia.android.ui.fragment.me.VideoResumeActivity.class);
                            else {
                                intent = new Intent(getActivity(), LoginMainActivity.class);
                            }
                        } else {
                            intent = new Intent(getActivity(), HelpActivity.class);
                            intent.putExtra("title", bannerItem.getWinTitle());
                            intent.putExtra("url", bannerItem.getLinkUrl());

                        }

                        startActivity(intent);
                    }
                }

            });
            // The data is supplied after the timing, style and both listeners have been set.
            mLvpl.setLoopData(data);

        }
    }
