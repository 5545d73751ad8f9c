/*
 * Runs the home screen of the job app: a pull-to-refresh header, a banner carousel, daily task and
 * interview counters, and two tabbed job lists ("推荐" and "最新") inside a scrollable layout.
 * onCreateView registers for EventBus and calls initView, which wires the views and starts two
 * requests: loadBanner for the carousel and refreshData for the counters and both lists. Network
 * results reach the UI through runnables posted to mHandler or to a view, and message 0 on
 * mHandler makes initAdData rebuild the carousel from the shared bannerList. Pulling down calls
 * refreshData again, and HomeEvent posts either reload the counters or update the no-video prompt.
 */
package com.fenvivia.android.ui.fragment.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.github.why168.listener.OnBannerItemClickListener;
import com.github.why168.listener.OnLoadImageViewListener;
import com.github.why168.modle.BannerInfo;
import com.github.why168.modle.LoopStyle;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenvivia.android.R;
import com.fenvivia.android.activity.LoginMainActivity;
import com.fenvivia.android.app.AppCore;
import com.fenvivia.android.app.SeekingApp;
import com.fenvivia.android.base.BaseMainFragment;
import com.fenvivia.android.data.CodeData;
import com.fenvivia.android.entity.BannerDto;
import com.fenvivia.android.entity.ConfigItemDto;
import com.fenvivia.android.entity.HomeJobBean;
import com.fenvivia.android.event.HomeEvent;
import com.fenvivia.android.helper.HttpUtils;
import com.fenvivia.android.helper.UiUtils;
import com.fenvivia.android.helper.Utils;
import com.fenvivia.android.ui.fragment.BaseFragment1;
import com.fenvivia.android.ui.fragment.RecyclerViewSimpleFragment;
import com.fenvivia.android.ui.fragment.me.HelpActivity;
import com.fenvivia.android.ui.fragment.me.VideoResumeActivity;
import com.fenvivia.android.weiget.GuidanceDialogBuilder;
import com.fenvivia.android.weiget.LoopViewPagerLayout;
import com.fenvivia.android.weiget.NoScrollViewPager;
import com.fenvivia.android.weiget.ScrollableLayout;
import com.trycatch.mysnackbar.Prompt;
import com.trycatch.mysnackbar.TSnackbar;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.PtrUIHandler;
import in.srain.cube.views.ptr.indicator.PtrIndicator;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页
 */
public class HomeJobFragment extends BaseMainFragment implements PtrHandler, View.OnClickListener {

    /**
     * Posts the network results to the UI and handles message 0, which rebuilds the banner
     * carousel. It is built with the fragment, so it uses the looper of the thread that creates
     * the fragment.
     */
    private PreviewHandler mHandler = new PreviewHandler(this);

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Registration happens here but unregistration happens in onDestroy. If the view is
        // created again without the fragment being destroyed, the existing subscription is kept.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // The view must be inflated before initView, because initView looks up every child by id
        // inside it.
        View view = createSuccessView();
        initView(view);
        return view;
    }

    private PtrFrameLayout pfl_root;
    private ScrollableLayout sl_root;
    private NoScrollViewPager vp_scroll;
    /**
     * Always 0 or 1. The same value indexes the tab, the pager page and fragmentList, so these
     * three stay in step.
     */
    private int mTabPos;//tab选择位置
    private RecyclerViewSimpleFragment mRecyclerViewSimpleFragment1;
    private RecyclerViewSimpleFragment mRecyclerViewSimpleFragment2;
    /**
     * Final, so it outlives view recreation. initView fills it only while it is empty, so a second
     * initView keeps the same two page fragments.
     */
    private final List<BaseFragment1> fragmentList = new ArrayList<>();
    private RelativeLayout mLLNoVideo;
    private RelativeLayout mRlTask;
    private RelativeLayout mRlDate;
    private ImageView mIvAddResumeVideo;
    private ImageView mIvC;
    private TextView mTvDate;
    private TextView mTvTime;
    private TextView mTvTaskCount;
    private TextView mTvInterviewCount;
    private LinearLayout mLlSearch;
    private TabLayout mTl;
    private View mNullView;
    private LoopViewPagerLayout mLoopViewPagerLayout;
    /**
     * Set in initView to half the screen width, which gives a 2:1 banner. For example, a width of
     * 1080 px gives a height of 540 px.
     */
    private int mBannerHeight;
    /**
     * Attaches an empty arguments bundle. The fragment reads no arguments in the code here.
     */
    public static HomeJobFragment newInstance() {
        Bundle args = new Bundle();
        HomeJobFragment fragment = new HomeJobFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public View createSuccessView() {
        return View.inflate(getContext(), R.layout.home_job_fragment, null);
    }

    public void initView(View view) {
        mLLNoVideo = (RelativeLayout) view.findViewById(R.id.ll_head_notvideo);
        mRlTask = (RelativeLayout) view.findViewById(R.id.rl_heard_task);
        mRlDate = (RelativeLayout) view.findViewById(R.id.rl_heard_date);
        pfl_root = (PtrFrameLayout) view.findViewById(R.id.pfl_root);
        // The header is added both as a UI handler, so it gets the refresh state callbacks that
        // drive its animation, and as the visible header view.
        PtrClassicHeader header = new PtrClassicHeader(getContext());
        pfl_root.addPtrUIHandler(header);
        pfl_root.setHeaderView(header);
        sl_root = (ScrollableLayout) view.findViewById(R.id.sl_root);
        vp_scroll = (NoScrollViewPager) view.findViewById(R.id.vp_scroll);
        vp_scroll.setNoScroll(true);
        pfl_root.setEnabledNextPtrAtOnce(true);
        pfl_root.setPtrHandler(this);
        // Keeps the header shown while a refresh runs. It is released only when refreshComplete
        // calls pfl_root.refreshComplete().
        pfl_root.setKeepHeaderWhenRefresh(true);

        // Built on the child fragment manager, so the two list pages are nested inside this
        // fragment.
        CommonFragementPagerAdapter commonFragementPagerAdapter = new CommonFragementPagerAdapter(getChildFragmentManager());
        if (fragmentList.isEmpty()) {
            mRecyclerViewSimpleFragment1 = RecyclerViewSimpleFragment.newInstance(POSITION_RECOMMEND);
            mRecyclerViewSimpleFragment2 = RecyclerViewSimpleFragment.newInstance(POSITION_LAST);
            fragmentList.add(mRecyclerViewSimpleFragment1);
            fragmentList.add(mRecyclerViewSimpleFragment2);
        }
        vp_scroll.setAdapter(commonFragementPagerAdapter);
        // Tells the ScrollableLayout that the recommend page is the inner scroll target. This
        // matches the tab selected at start.
        sl_root.getHelper().setCurrentScrollableContainer(fragmentList.get(POSITION_RECOMMEND));
        mIvAddResumeVideo = (ImageView) view.findViewById(R.id.iv_heard_add);
        mIvC = (ImageView) view.findViewById(R.id.iv_home_camera);
        mTvDate = (TextView) view.findViewById(R.id.tv_heard_date);
        mTvTime = (TextView) view.findViewById(R.id.tv_heard_time);
        mTvInterviewCount = (TextView) view.findViewById(R.id.tv_heard_interview_count);
        mTvTaskCount = (TextView) view.findViewById(R.id.tv_heard_task_count);
        int width = UiUtils.getScreenWidth(getActivity());
        mBannerHeight = width / 2;
        mLoopViewPagerLayout = (LoopViewPagerLayout) view.findViewById(R.id.mLoopViewPagerLayout);
        // The height change is posted rather than applied at once. It runs after initView returns
        // and resizes the carousel to mBannerHeight, for example 540 px.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams layoutParams = mLoopViewPagerLayout.getLayoutParams();
                layoutParams.height = mBannerHeight;
                mLoopViewPagerLayout.setLayoutParams(layoutParams);
            }
        });
        mLlSearch = (LinearLayout) view.findViewById(R.id.ll_home_search);
        mTl = (TabLayout) view.findViewById(R.id.tl_header);
        // Passing true selects this tab. The selection listener is attached later, so it does not
        // fire here, and the scroll container was set directly above for that reason.
        mTl.addTab(mTl.newTab().setText("推荐"), true);
        mTl.addTab(mTl.newTab().setText("最新"));
        // Inflated with attachToRoot false. The parent lookup only supplies layout parameters and
        // is not used to attach the view.
        mNullView = LayoutInflater.from(getContext()).inflate(R.layout.layout_home_null, (ViewGroup) view.findViewById(android.R.id.content), false);
        mRlDate.setOnClickListener(this);
        mRlTask.setOnClickListener(this);
        mLlSearch.setOnClickListener(this);
        mIvAddResumeVideo.setOnClickListener(this);
        mIvC.setOnClickListener(this);
        // Must exist before loadBanner runs, because its response callback calls clear and addAll
        // on this list.
        bannerList = new ArrayList<>();
        loadBanner();//拉取的banner
        // Any position other than POSITION_RECOMMEND is treated as POSITION_LAST. The pager is
        // switched and the ScrollableLayout is pointed at the page now shown, so nested scrolling
        // follows the visible list.
        mTl.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab.getPosition() == POSITION_RECOMMEND) {
                    mTabPos = POSITION_RECOMMEND;
                    vp_scroll.setCurrentItem(POSITION_RECOMMEND);
                } else {
                    mTabPos = POSITION_LAST;
                    vp_scroll.setCurrentItem(POSITION_LAST);
                }
                sl_root.getHelper().setCurrentScrollableContainer(fragmentList.get(mTabPos));
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        initData();
        // The guide dialog appears only while the first-home flag is set. The flag is cleared
        // right after the dialog is shown, so it shows once.
        if (AppCore.getInstance(getActivity()).getUserPrefs().getFirstToHome()) {
            GuidanceDialogBuilder dialogBuilder = GuidanceDialogBuilder.getInstance(getContext());
            dialogBuilder.show();
            AppCore.getInstance(getActivity()).getUserPrefs().setFirstToHome(false);
        }
        // If user info is null, the no-video prompt keeps the visibility set in the layout. Any
        // video status other than 1 shows the prompt.
        if (AppCore.getInstance(getActivity()).getUserPrefs().getUserInfo() != null) {
            if (AppCore.getInstance(getActivity()).getUserPrefs().getUserInfo().getVideoStatus() != 1) {//未上传视频简历
                mLLNoVideo.setVisibility(View.VISIBLE);
            } else {
                mLLNoVideo.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Both values serve as the tab index, the pager position and the fragmentList index.
     */
    private static final int POSITION_RECOMMEND = 0;
    private static final int POSITION_LAST = 1;

    /**
     * 拉取初始数据
     */
    private void initData() {
        refreshData();
    }

    /**
     * Sends userId only when it is non-null and positive. Otherwise the request body is an empty
     * JSON object. The callback parses the response into HomeJobBean and does all UI work inside
     * runnables posted to mHandler. Each path of the callback ends in refreshComplete, so a pull
     * that started this call is released on success, on an error code and on timeout.
     */
    private void refreshData() {
        JSONObject data = new JSONObject();
        try {
            Long userId = SeekingApp.getInstance().getAppCore().getUserPrefs().getUserId();
            if (null != userId && userId > 0) {
                data.put("userId", userId);
            }
            HttpUtils httpUtils = new HttpUtils();
            httpUtils.postJsonData("/companyJob/getHomeJob", data, new HttpUtils.HttpResultCallback() {
                @Override
                public void onCallbackDo(JSONObject result) {
                    Gson gson = new Gson();
                    final HomeJobBean homeJobBean = gson.fromJson(result.toString(), new TypeToken<HomeJobBean>() {
                    }.getType());
                    // Success here is a substring match on the code, while loadBanner and
                    // loadCountData need an exact "200000".
                    if (homeJobBean.getCode().contains("200000")) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Html.fromHtml renders the remaining task count in the highlight
                                // colour inside the Chinese sentence.
                                mTvTaskCount.setText(Html.fromHtml("今日还剩 <font color='#FFCA00'>" + homeJobBean.getData().getOneselfNum() + "</font> 次"));
                                // Both formats use the default locale and time zone. mTvDate gets
                                // only the two-digit day, and mTvTime gets the month and day with
                                // the Chinese month and day suffixes.
                                SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日");
                                SimpleDateFormat sdf2 = new SimpleDateFormat("dd");
                                String date = sdf.format(new java.util.Date());
                                String date2 = sdf2.format(new Date());
                                mTvDate.setText(date2);
                                mTvTime.setText(date);
                                mTvInterviewCount.setText(Html.fromHtml("有 <font color='#FFCA00'>" + homeJobBean.getData().getNearInterviews() + "</font> 个面试"));
                                // The recommended list feeds page 0 and the newest list feeds page
                                // 1, matching POSITION_RECOMMEND and POSITION_LAST.
                                mRecyclerViewSimpleFragment1.setNewData(homeJobBean.getData().getRecommedList().getElements());
                                mRecyclerViewSimpleFragment2.setNewData(homeJobBean.getData().getNewestJobList().getElements());
                                refreshComplete();
                            }
                        });
                    } else {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The fragment may be detached by the time the runnable runs. The
                                // snackbar then needs an activity window, so it is skipped without
                                // one.
                                if (getActivity() != null) {
                                    TSnackbar.make(getActivity().getWindow().getDecorView(), homeJobBean.getMessage(), TSnackbar.LENGTH_SHORT, 0).setPromptThemBackground(Prompt.ERROR).show();
                                }
                                // Called on the error path as well, so the pull header does not
                                // stay in its refreshing state.
                                refreshComplete();
                            }
                        });
                    }
                }

                @Override
                public void onTimeout() {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            refreshComplete();
                            if (getActivity() != null) {
                                TSnackbar.make(getActivity().getWindow().getDecorView(), getString(R.string.net_error_time), TSnackbar.LENGTH_SHORT, 0).setPromptThemBackground(Prompt.ERROR).show();
                            }
                        }
                    });
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        // The add button and the camera icon fall through to the same case and both open
        // VideoResumeActivity. Ids that match no case are ignored.
        switch (view.getId()) {
            case R.id.iv_heard_add://添加视频
            case R.id.iv_home_camera:
                Intent intenth = new Intent(getContext(), VideoResumeActivity.class);
                startActivity(intenth);
                break;
            case R.id.ll_home_search://搜索工作
                Intent intent = new Intent(getContext(), JobSearchActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_heard_task://今日任务
                Intent intent1 = new Intent(getContext(), NewUserTaskActivity.class);
                startActivity(intent1);
                break;
            case R.id.rl_heard_date:
                Intent intent2 = new Intent(getContext(), InterviewDateActivity.class);
                startActivity(intent2);
                break;
            default:
                break;
        }
    }


    /**
     * Pages come from fragmentList. A position past its size gives null. Because fragmentList is
     * final and initialised, the count is simply its size, which is 2 once initView has run.
     */
    public class CommonFragementPagerAdapter extends FragmentPagerAdapter {
        public CommonFragementPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return getCount() > position ? fragmentList.get(position) : null;
        }

        @Override
        public int getCount() {
            return fragmentList == null ? 0 : fragmentList.size();
        }
    }

    /**
     * Pull-to-refresh header with a frame animation. The animation starts when a refresh begins
     * and stops on reset or on refresh prepare. onUIRefreshComplete leaves it running until the
     * reset that follows.
     */
    public class PtrClassicHeader extends FrameLayout implements PtrUIHandler {
        private ImageView mMainTopAnimation;
        private AnimationDrawable mAnim;
        private TranslateAnimation mShowAction;

        public PtrClassicHeader(Context context) {
            super(context);
            initView();
        }

        public PtrClassicHeader(Context context, AttributeSet attrs) {
            super(context, attrs);
            initView();
        }

        public PtrClassicHeader(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            initView();
        }

        /**
         * 初始化
         */
        private void initView() {
            View header = LayoutInflater.from(getContext()).inflate(R.layout.item_push_header_layout, this);
            mMainTopAnimation = (ImageView) header.findViewById(R.id.main_top_animation);

            // Moves the view from one of its own heights above its place down to its place, over
            // 400 ms.
            mShowAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                    0.0F, Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF,
                    -1F, Animation.RELATIVE_TO_SELF, 0.0F);
            mShowAction.setDuration(400);

            initAnim();
        }

        public void initAnim() {
            // The cast needs the drawable resource to be an animation list, or it throws
            // ClassCastException. Stopping it keeps the frames still until a refresh begins.
            mMainTopAnimation.setImageResource(R.drawable.refeshheader_anim);
            mAnim = (AnimationDrawable) mMainTopAnimation.getDrawable();
            mAnim.stop();
        }

        @Override
        public void onUIReset(PtrFrameLayout frame) {
            mAnim.stop();
        }

        @Override
        public void onUIRefreshPrepare(PtrFrameLayout frame) {
            mAnim.stop();
        }

        @Override
        public void onUIRefreshBegin(PtrFrameLayout frame) {
            mAnim.start();
        }

        @Override
        public void onUIRefreshComplete(PtrFrameLayout frame) {
        }

        @Override
        public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator ptrIndicator) {
            // Detects the moment a drag crosses the refresh offset while the finger is down and
            // the state is PREPARE. With an offset of 100, going from last 110 to current 90
            // crosses upward and calls the FromBottom hook. Going from last 90 to current 110
            // calls the FromTop hook. Staying on one side calls neither.
            final int mOffsetToRefresh = frame.getOffsetToRefresh();
            final int currentPos = ptrIndicator.getCurrentPosY();
            final int lastPos = ptrIndicator.getLastPosY();
            if (currentPos < mOffsetToRefresh && lastPos >= mOffsetToRefresh) {
                if (isUnderTouch && status == PtrFrameLayout.PTR_STATUS_PREPARE) {
                    crossRotateLineFromBottomUnderTouch(frame);
                }
            } else if (currentPos > mOffsetToRefresh && lastPos <= mOffsetToRefresh) {
                if (isUnderTouch && status == PtrFrameLayout.PTR_STATUS_PREPARE) {
                    crossRotateLineFromTopUnderTouch(frame);
                }
            }
        }

        private void crossRotateLineFromTopUnderTouch(PtrFrameLayout frame) {
        }

        private void crossRotateLineFromBottomUnderTouch(PtrFrameLayout frame) {
        }
    }


    /**
     * Banner数据集
     */
    List<BannerDto> bannerList;


    /**
     * Called from message 0, which can arrive more than once: when offline, after a successful
     * config response, and after a timeout. Each call sets the 2000 ms loop interval, the 800 ms
     * transition and the style, then re-initialises the carousel. Every BannerInfo carries its
     * BannerDto as the url object, which both listeners below rely on.
     */
    private void initAdData() {
        mLoopViewPagerLayout.setLoop_ms(2000);
        mLoopViewPagerLayout.setLoop_duration(800);
        mLoopViewPagerLayout.setLoop_style(LoopStyle.Empty);
        mLoopViewPagerLayout.initializeData(getContext());
        ArrayList<BannerInfo> data = new ArrayList<>();
        if (bannerList != null) {
            for (BannerDto bannerDto : bannerList) {
                data.add(new BannerInfo(bannerDto, bannerDto.getWinTitle()));//实例化banner 并传到处理中
            }
        }
        mLoopViewPagerLayout.setOnLoadImageViewListener(new OnLoadImageViewListener() {
            @Override
            public void onLoadImageView(ImageView view, Object url) {
                // The outer check and the inner check both send an empty bannerList to the
                // integer-resource branch. So the choice depends only on whether bannerList is
                // empty: empty treats url as a drawable resource id, and non-empty treats it as a
                // BannerDto.
                if (!Utils.isNetworkConnected() && (bannerList == null || bannerList.size() == 0)) {
                    Glide.with(HomeJobFragment.this.getContext()).load(Integer.valueOf((int) url)).into(view);
                } else {
                    if (bannerList == null || bannerList.size() == 0) {
                        Glide.with(HomeJobFragment.this.getContext()).load(Integer.valueOf((int) url)).into(view);
                    } else {
                        Glide.with(HomeJobFragment.this.getContext()).load(((BannerDto) url).getBannerUrl()).into(view);
                    }
                }
            }

            @Override
            public ImageView createImageView(Context context) {
                ImageView view = new ImageView(context);
                view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                return view;
            }
        });
        // Clicks do nothing while offline. A banner with no link opens VideoResumeActivity for an
        // online user, or LoginMainActivity otherwise. A banner with a link opens HelpActivity
        // with the "title" and "url" extras.
        mLoopViewPagerLayout.setOnBannerItemClickListener(new OnBannerItemClickListener() {
            @Override
            public void onBannerClick(int position, ArrayList<BannerInfo> banner) {
                if (Utils.isNetworkConnected()) {
                    Intent intent;
                    BannerDto bannerItem = (BannerDto) banner.get(position).url;
                    if (TextUtils.isEmpty(bannerItem.getLinkUrl())) {
                        if (SeekingApp.getInstance().getAppCore().isOnline()) {
                            intent = new Intent(getActivity(), VideoResumeActivity.class);
                        } else {
                            intent = new Intent(getActivity(), LoginMainActivity.class);
                        }
                    } else {
                        intent =new Intent(getActivity(), HelpActivity.class);
                        intent.putExtra("title", bannerItem.getWinTitle());
                        intent.putExtra("url", bannerItem.getLinkUrl());
                    }
                    startActivity(intent);
                }
            }
        });
        //加载数据
        mLoopViewPagerLayout.setLoopData(data);
    }

    /**
     * When offline, message 0 is sent at once, so the carousel is built from the current, possibly
     * empty, bannerList. The config request is still sent. Success replaces the list and sends
     * message 0 again. A timeout sends it and shows the timeout snackbar. Any other response code
     * leaves the carousel as it was.
     */
    private void loadBanner() {
        if (!Utils.isNetworkConnected()) {
            mHandler.sendEmptyMessage(0);
        }
        Long userId = SeekingApp.getInstance().getAppCore().getUserPrefs().getUserId();
        JSONObject params = new JSONObject();
        if (null != userId && userId > 0) {
            try {
                params.put("userId", userId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.postJsonData("/base/getConfig", params,
                new HttpUtils.HttpResultCallback() {

                    @Override
                    public void onCallbackDo(JSONObject result) {
                        Gson gson = new Gson();
                        CodeData<ConfigItemDto> data = gson.fromJson(
                                result.toString(),
                                new TypeToken<CodeData<ConfigItemDto>>() {
                                }.getType());
                        if ("200000".equals(data
                                .getCode())) {
                            // The list is cleared before addAll, so repeated loads replace the
                            // banners instead of appending to them.
                            bannerList.clear();
                            bannerList.addAll(data.getData().getBannerList());
                            mHandler.sendEmptyMessage(0);
                        }
                    }

                    @Override
                    public void onTimeout() {
                        mHandler.sendEmptyMessage(0);
                        // Posting through mTvTime runs the snackbar on the UI thread. Unlike
                        // refreshData, it does not check that an activity is still attached.
                        mTvTime.post(new Runnable() {
                            @Override
                            public void run() {
                                TSnackbar.make(getActivity().getWindow().getDecorView(), getString(R.string.net_error_time), TSnackbar.LENGTH_SHORT, 0).setPromptThemBackground(Prompt.ERROR).show();
                            }
                        });
                    }
                });
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        return sl_root.isCanPullToRefresh() ? PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header) : false;
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        refreshData();
    }

    /**
     * pfl_root is null until initView runs, so an early call does nothing. Otherwise the header is
     * released 500 ms after the call.
     */
    public void refreshComplete() {
        if (pfl_root != null) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    pfl_root.refreshComplete();
                }
            }, 500);
        }
    }

    /**
     * The fragment is held through a WeakReference, and messages are dropped once it is collected
     * or is being removed. Only what == 0 is handled, which rebuilds the banner carousel, and any
     * other value is ignored.
     */
    private class PreviewHandler extends Handler {
        private WeakReference<HomeJobFragment> ref;

        PreviewHandler(HomeJobFragment activity) {
            ref = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            HomeJobFragment activity = ref.get();
            if (activity == null || activity.isRemoving()) {
                return;
            }
            switch (msg.what) {
                case 0:
                    initAdData();
                    break;
            }
        }
    }

    /**
     * Reloads only the two header counters, sending userId when it is positive. Both fields are
     * read with getInt, so a missing or non-numeric field throws JSONException. It is caught here
     * and neither counter changes. Updates run through mIvC.post so they happen on the UI thread.
     */
    private void loadCountData() {
        try {
            JSONObject params = new JSONObject();
            Long userId = SeekingApp.getInstance().getAppCore().getUserPrefs().getUserId();
            if (null != userId && userId > 0) {
                params.put("userId", userId);
            }
            new HttpUtils().postJsonData("/companyJob/getOneselfORInterviewNum", params, new HttpUtils.HttpResultCallback() {
                @Override
                public void onCallbackDo(JSONObject result) {
                    // Logs the whole response at error level under the "info" tag.
                    Log.e("info", "result" + result);
                    try {
                        if (result.getString("code").equals("200000")) {
                            JSONObject jsonObject = result.getJSONObject("data");
                            final int nearInterviews = jsonObject.getInt("nearInterviews");
                            final int oneselfNum = jsonObject.getInt("oneselfNum");
                            mIvC.post(new Runnable() {
                                @Override
                                public void run() {
                                    mTvTaskCount.setText(Html.fromHtml("今日还剩 <font color='#FFCA00'>" + oneselfNum + "</font> 次"));
                                    mTvInterviewCount.setText(Html.fromHtml("有 <font color='#FFCA00'>" + nearInterviews + "</font> 个面试"));
                                }
                            });
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onTimeout() {
                    mIvC.post(new Runnable() {
                        @Override
                        public void run() {
                            TSnackbar.make(getActivity().getWindow().getDecorView(), getString(R.string.net_error_time), TSnackbar.LENGTH_SHORT, 0)
                                    .setPromptThemBackground(Prompt.ERROR).show();
                        }
                    });
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void resetHomeData(HomeEvent evemt) {
        if (evemt.getChange() == 1) {
            loadCountData();
        } else if (evemt.getChange() == 2) {
            loadCountData();
        } else if (evemt.getChange() == 3) {
            if (AppCore.getInstance(getActivity()).getUserPrefs().getUserInfo().getVideoStatus() != 1) {//未上传视频简历
                mLLNoVideo.setVisibility(View.VISIBLE);
            } else {
                mLLNoVideo.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreateView, so the bus stops delivering HomeEvent once
        // the fragment is destroyed.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

}
