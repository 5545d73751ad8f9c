/*
 * Shows the signed-in user's profile screen, with a menu whose rows depend on the user type and on
 * the company's review status. onCreateView looks up the views and renders either the cached user
 * info from AppCore or, when none is cached, the result of loadData. dataToView is the single
 * place that fills the views, sets the switch fields mHideOrShow and mIsShare, and wires most
 * click listeners. onClick opens other screens or flips a switch and posts it to the server; a
 * successful post calls loadData again. EventBus subscribers, registered from onCreate to
 * onDestroy, update the badge dots and the refresh icon, re-render, or trigger a reload.
 */
package com.fenvivia.android.ui.fragment.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenvivia.android.R;
import com.fenvivia.android.activity.Register5Activity;
import com.fenvivia.android.app.AppCore;
import com.fenvivia.android.app.SeekingApp;
import com.fenvivia.android.base.BaseMainFragment;
import com.fenvivia.android.comm.CompanyStatus;
import com.fenvivia.android.comm.Constant;
import com.fenvivia.android.data.CodeData;
import com.fenvivia.android.entity.UserInfoBean;
import com.fenvivia.android.event.MeFrementRefEvent;
import com.fenvivia.android.event.NetMessageEvent;
import com.fenvivia.android.event.ShowRefreshEvent;
import com.fenvivia.android.helper.HttpUtils;
import com.fenvivia.android.helper.ImageLoader;
import com.fenvivia.android.helper.ImageLoaderUtil;
import com.fenvivia.android.helper.StringUtils;
import com.fenvivia.android.ui.ShareAcitvity;
import com.fenvivia.android.weiget.DotImageView;
import com.fenvivia.android.weiget.HintDialog;
import com.trycatch.mysnackbar.Prompt;
import com.trycatch.mysnackbar.TSnackbar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @des 个人主页
 */
public class MeHomeFragment extends BaseMainFragment implements View.OnClickListener {
    /**
     * Argument keys read in onCreate; newInstance stores an empty Bundle, so Bundle.getString
     * returns null for both keys there.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    /**
     * Field names are kept exactly as spelled; each is assigned once in onCreateView and then
     * written again on every dataToView call.
     */
    private TextView tvUerName;
    private TextView tvJobName;
    private LinearLayout llResume;
    private LinearLayout llRencaiFavorite;
    private LinearLayout llJobFavorites;
    private LinearLayout llJobManager;
    private LinearLayout llSettings;
    private ImageView ivPortrait;
    private LinearLayout llCompanyTime;
    private LinearLayout llCompanyAuth;
    private LinearLayout llShare;
    private LinearLayout llBtnNotLet;
    private LinearLayout llBtnViewerManager;
    private LinearLayout llHideResume;
    private LinearLayout llCanShareResume;
    /**
     * Switch icons for the two resume settings; dataToView sets their images from server data, and
     * a click on either flips mHideOrShow or mIsShare before posting it.
     */
    private ImageView mIvHideResume;
    private ImageView mIvCanShareResume;
    private TextView tvPerfect;
    private TextView tvAuthCompany;
    /**
     * Badge dots, one per menu row, shown or hidden by the NetMessageEvent subscriber according to
     * the event's place number.
     */
    private DotImageView mDivResume;
    private DotImageView mDivLet;
    private DotImageView mDivAuth;
    private DotImageView mDivJobManager;
    private DotImageView mDivViewerManager;
    private DotImageView mDivJobFavorites;
    private DotImageView mDivRencaiFavorite;
    private DotImageView mDivSettings;
    /**
     * Refresh icon whose click calls refreshResume; a successful refresh, a non-zero user type in
     * dataToView, or a ShowRefreshEvent with isShow false hides it, and a ShowRefreshEvent with
     * isShow true shows it.
     */
    private ImageView mIvRefresh;
    /**
     * Avatar address built in dataToView as Constant.PORTRAIT_URL followed by the bean's avatar
     * path; it keeps its last value when a later bean has no avatar.
     */
    private String mUrl;

    /**
     * Hidden-resume state, set from getHideResume in dataToView and flipped between 0 and 1 on
     * click; the value sent to /resume/hideResume is whatever this holds after the flip.
     */
    private int mHideOrShow;
    /**
     * Share state: 1 when the bean's isShareOff() is true and 0 when it is false; flipped on click
     * and sent as shareOff to /resume/shareOff.
     */
    private int mIsShare;

    /**
     * Builds the fragment with an empty argument Bundle, so getArguments is non-null in onCreate
     * but holds neither parameter key.
     */
    public static MeHomeFragment newInstance() {
        MeHomeFragment fragment = new MeHomeFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public MeHomeFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        // Registration lasts from onCreate to onDestroy, not only while the view exists; the
        // subscriber methods below are delivered on the main thread because each uses
        // ThreadMode.MAIN.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every lookup below must finish before dataToView runs at the end of this method, since
        // that method writes to these fields.
        View view = inflater.inflate(R.layout.fragment_me_home, container, false);
        ivPortrait = (ImageView) view.findViewById(R.id.iv_portrait_ic);
        mIvRefresh = (ImageView) view.findViewById(R.id.iv_me_refresh);
        tvUerName = (TextView) view.findViewById(R.id.tv_user_name);
        tvJobName = (TextView) view.findViewById(R.id.tv_jobName);
        llSettings = (LinearLayout) view.findViewById(R.id.ll_btn_settings);
        llResume = (LinearLayout) view.findViewById(R.id.ll_resume);
        llRencaiFavorite = (LinearLayout) view.findViewById(R.id.ll_btn_rencai_favorite);
        llJobFavorites = (LinearLayout) view.findViewById(R.id.ll_btn_job_favorites);
        llJobManager = (LinearLayout) view.findViewById(R.id.ll_btn_job_manager);
        llCompanyAuth = (LinearLayout) view.findViewById(R.id.ll_company_auth);
        llCompanyTime = (LinearLayout) view.findViewById(R.id.ll_company_time);
        llShare = (LinearLayout) view.findViewById(R.id.ll_btn_share);
        llBtnNotLet = (LinearLayout) view.findViewById(R.id.ll_btn_not_let);
        llBtnViewerManager = (LinearLayout) view.findViewById(R.id.ll_btn_viewer_manager);
        llHideResume = (LinearLayout) view.findViewById(R.id.ll_hide_resume);
        llCanShareResume = (LinearLayout) view.findViewById(R.id.ll_canshare_resume);
        mIvHideResume = (ImageView) view.findViewById(R.id.iv_hide_resume);
        mIvCanShareResume = (ImageView) view.findViewById(R.id.iv_canshare_resume);
        tvPerfect = (TextView) view.findViewById(R.id.tv_resume_perfect);
        tvAuthCompany = (TextView) view.findViewById(R.id.tv_auth_company);
        mDivResume = (DotImageView) view.findViewById(R.id.div_me_resume);
        mDivLet = (DotImageView) view.findViewById(R.id.div_me_let);
        mDivAuth = (DotImageView) view.findViewById(R.id.div_me_auth);
        mDivJobManager = (DotImageView) view.findViewById(R.id.div_me_job_manager);
        mDivViewerManager = (DotImageView) view.findViewById(R.id.div_me_viewer_manager);
        mDivJobFavorites = (DotImageView) view.findViewById(R.id.div_me_job_favorites);
        mDivRencaiFavorite = (DotImageView) view.findViewById(R.id.div_me_rencai_favorite);
        mDivSettings = (DotImageView) view.findViewById(R.id.div_me_settings);
        // Only settings and the portrait are clickable before user data is bound. The rest are
        // wired in dataToView(UserInfoBean).
        llSettings.setOnClickListener(this);
        ivPortrait.setOnClickListener(this);

        // A cached user renders at once with no request; otherwise the screen stays unbound until
        // loadData's callback renders the server result.
        if (SeekingApp.getInstance().getAppCore().getUserInfo() != null)
            dataToView(SeekingApp.getInstance().getAppCore().getUserInfo());
        else
            loadData();
        return view;
    }

    /**
     * Fetches the profile for the stored userId, saves it to prefs and renders it; it runs at
     * first show without a cache, after each successful switch change, on MeFrementRefEvent with
     * isFef true, and on NetMessageEvent place 13.
     */
    private void loadData() {
        JSONObject data = new JSONObject();
        // A JSONException from put is only printed; the request is still sent with whatever data
        // holds at that point.
        try {
            data.put("userId", AppCore.getInstance(getActivity()).getUserPrefs().getUserId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Each callback below moves its view work onto the UI thread by posting a Runnable through
        // a view's post method.
        new HttpUtils().postJsonData("/user/getUserInfo", data, new HttpUtils.HttpResultCallback() {
            @Override
            public void onCallbackDo(JSONObject result) {
                Gson gson = new Gson();
                // The anonymous TypeToken keeps the generic type, so Gson builds a CodeData whose
                // data field is a UserInfoBean rather than a raw map.
                final CodeData<UserInfoBean> codeData = gson.fromJson(result.toString(), new TypeToken<CodeData<UserInfoBean>>() {
                }.getType());
                System.out.println("getUserInfo=====" + result);
                System.out.println(codeData.getData());
                tvUerName.post(new Runnable() {
                    @Override
                    public void run() {
                        // Only the code "200000" together with a non-null payload changes
                        // anything; any other response is dropped with no message shown.
                        if (codeData.getCode().equals("200000") && codeData.getData() != null) {
                            // The company id is stored only when the server sent one, so a null in
                            // the response leaves any id already in prefs untouched.
                            if (codeData.getData().getCompanyId() != null) {
                                AppCore.getInstance(getActivity()).getUserPrefs().setCompanyId(codeData.getData().getCompanyId());
                            }
                            // Prefs are updated even when the fragment has been detached; the
                            // check that follows only skips the view binding in that case.
                            AppCore.getInstance(getActivity()).getUserPrefs().setUserInfo(codeData.getData());
                            if (getActivity() == null) {
                                return;
                            }
                            dataToView(codeData.getData());
                        }
                    }
                });
            }

            @Override
            public void onTimeout() {
                // A timeout shows the shared network-error text from resources; the detach check
                // prevents calling getWindow on a null activity.
                mIvRefresh.post(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() == null) {
                            return;
                        }
                        TSnackbar.make(getActivity().getWindow().getDecorView(), getString(R.string.net_error_time), -1, 0).setPromptThemBackground(Prompt.ERROR).show();
                    }
                });
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the register call in onCreate, so no events reach this fragment after it is
        // destroyed.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Handles every view that was given this listener, by id; four company rows share one
     * three-way gate, described at the company time row.
     */
    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.iv_portrait_ic:
                // User type 0 opens InformationActivity; any other user type opens
                // Register5Activity.
                if (SeekingApp.getInstance().getAppCore().getUserPrefs().getUserType() == 0) {
                    Intent intentInformation = new Intent(getActivity(), InformationActivity.class);
                    startActivity(intentInformation);
                } else {
                    Intent intentCompany = new Intent(getActivity(), Register5Activity.class);
                    startActivity(intentCompany);
                }
                break;
            case R.id.ll_resume:
                intent = new Intent(getActivity(), MyResumeActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_btn_job_favorites:
                Intent intentJob = new Intent(getActivity(), PositionCollectActivity.class);
                startActivity(intentJob);
                break;
            case R.id.ll_company_auth:
                // A stored company id above zero opens CompanyInfoActivity; a null or non-positive
                // id opens EditCompanyInfoActivity. Example: a stored id of 0 goes to the edit
                // screen, and an id of 42 goes to the info screen.
                if (SeekingApp.getInstance().getAppCore().getUserPrefs().getCompanyId() != null && SeekingApp.getInstance().getAppCore().getUserPrefs().getCompanyId() > 0) {
                    Intent intentAuth = new Intent(getActivity(), CompanyInfoActivity.class);
                    startActivity(intentAuth);
                } else {
                    Intent intentAuth = new Intent(getActivity(), EditCompanyInfoActivity.class);
                    startActivity(intentAuth);
                }
                break;
            case R.id.ll_company_time:
                // Gate: a company status equal to CompanyStatus.PASSED.ordinal() opens the target
                // screen. Otherwise a stored company id above zero shows an error snackbar whose
                // action opens CompanyInfoActivity, and a null or non-positive id shows a
                // HintDialog whose confirm button opens EditCompanyInfoActivity.
                if (CompanyStatus.PASSED.ordinal() == SeekingApp.getInstance().getAppCore().getUserInfo().getCompanyStatus()) {
                    Intent intentTime = new Intent(getActivity(), WorkTimeSelectActivity.class);
                    startActivity(intentTime);
                } else {
                    if (AppCore.getInstance(getContext()).getUserPrefs().getCompanyId() != null && AppCore.getInstance(getContext()).getUserPrefs().getCompanyId() > 0) {
                        TSnackbar.make(getActivity().getWindow().getDecorView(), "企业认证通过后才能进行该操作", 0, 0).setPromptThemBackground(Prompt.ERROR)
                                .setAction("查看", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        Intent intent = new Intent(getActivity(), CompanyInfoActivity.class);
                                        startActivity(intent);
                                    }
                                }).show();
                    } else {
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
            case R.id.iv_canshare_resume:
                // Flips 0 to 1 or 1 to 0 before the request, so the server receives the new state;
                // any other value is sent unchanged.
                if (mIsShare == 0) {
                    mIsShare = 1;
                } else if (mIsShare == 1) {
                    mIsShare = 0;
                }
                canShareResumeInfo();
                break;
            case R.id.iv_hide_resume:
                // Same flip as the share switch: 0 becomes 1, 1 becomes 0, and any other value
                // passes through to hideResumeInfo as it is.
                if (mHideOrShow == 0) {
                    mHideOrShow = 1;
                } else if (mHideOrShow == 1) {
                    mHideOrShow = 0;
                }
                hideResumeInfo();
                break;
            case R.id.ll_btn_not_let:
                Intent intentLet = new Intent(getActivity(), PingBiCompanyActivity.class);
                startActivity(intentLet);
                break;
            case R.id.ll_btn_viewer_manager:
                // Same company-status gate as the company time row; a passed company opens
                // InterviewerManagementActivity.
                if (CompanyStatus.PASSED.ordinal() == SeekingApp.getInstance().getAppCore().getUserInfo().getCompanyStatus()) {
                    Intent intentViewer = new Intent(getActivity(), InterviewerManagementActivity.class);
                    startActivity(intentViewer);
                } else {
                    if (AppCore.getInstance(getContext()).getUserPrefs().getCompanyId() != null && AppCore.getInstance(getContext()).getUserPrefs().getCompanyId() > 0) {
                        TSnackbar.make(getActivity().getWindow().getDecorView(), "企业认证通过后才能进行该操作", 0, 0).setPromptThemBackground(Prompt.ERROR)
                                .setAction("查看", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        Intent intent = new Intent(getActivity(), CompanyInfoActivity.class);
                                        startActivity(intent);
                                    }
                                }).show();
                    } else {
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
            case R.id.ll_btn_job_manager:
                // Same company-status gate; a passed company opens PositionManagementActivity.
                if (CompanyStatus.PASSED.ordinal() == SeekingApp.getInstance().getAppCore().getUserInfo().getCompanyStatus()) {
                    Intent intentManger = new Intent(getActivity(), PositionManagementActivity.class);
                    startActivity(intentManger);
                } else {
                    if (AppCore.getInstance(getContext()).getUserPrefs().getCompanyId() != null && AppCore.getInstance(getContext()).getUserPrefs().getCompanyId() > 0) {
                        TSnackbar.make(getActivity().getWindow().getDecorView(), "企业认证通过后才能进行该操作", 0, 0).setPromptThemBackground(Prompt.ERROR)
                                .setAction("查看", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        Intent intent = new Intent(getActivity(), CompanyInfoActivity.class);
                                        startActivity(intent);
                                    }
                                }).show();
                    } else {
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
            case R.id.ll_btn_rencai_favorite:
                // Same company-status gate; a passed company opens UserCollectActivity.
                if (CompanyStatus.PASSED.ordinal() == SeekingApp.getInstance().getAppCore().getUserInfo().getCompanyStatus()) {
                    Intent intentUColl = new Intent(getActivity(), UserCollectActivity.class);
                    startActivity(intentUColl);
                } else {
                    if (AppCore.getInstance(getContext()).getUserPrefs().getCompanyId() != null && AppCore.getInstance(getContext()).getUserPrefs().getCompanyId() > 0) {
                        TSnackbar.make(getActivity().getWindow().getDecorView(), "企业认证通过后才能进行该操作", 0, 0).setPromptThemBackground(Prompt.ERROR)
                                .setAction("查看", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        Intent intent = new Intent(getActivity(), CompanyInfoActivity.class);
                                        startActivity(intent);
                                    }
                                }).show();
                    } else {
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
            case R.id.ll_btn_share:
                Intent intentShare = new Intent(getActivity(), ShareAcitvity.class);
                // ShareAcitvity receives a fixed title and content plus a per-user address built
                // by appending the stored userId.
                intentShare.putExtra("title", "【干脆面】让面试更干脆");
                intentShare.putExtra("content", "线上预约视频面试，24小时极速反馈");
                intentShare.putExtra("url", "http://api.interview-app.example/api/share/app/" + AppCore.getInstance(getActivity()).getUserPrefs().getUserId());
                startActivity(intentShare);
                break;
            case R.id.ll_btn_settings:
                Intent settingIntent = new Intent(getActivity(), SettingActivity.class);
                startActivity(settingIntent);
                break;
            // The refresh icon only receives clicks after dataToView has attached the listener to
            // it.
            case R.id.iv_me_refresh:
                refreshResume();
                break;
        }
    }

    /**
     * Asks the server to refresh the stored user's resume. Success hides the refresh icon until a
     * ShowRefreshEvent shows it again; a failure code or a timeout only shows an error snackbar.
     */
    private void refreshResume() {
        JSONObject data = new JSONObject();
        try {
            data.put("userId", AppCore.getInstance(getActivity()).getUserPrefs().getUserId());
            new HttpUtils().postJsonData("/resume/refresh", data, new HttpUtils.HttpResultCallback() {
                @Override
                public void onCallbackDo(JSONObject result) {
                    try {
                        // getString throws JSONException when the response has no code field; that
                        // exception is printed and nothing appears on screen.
                        if (result.getString("code").equals("200000")) {
                            // The switch icon's post is used here only to run the Runnable on the
                            // UI thread; the icon itself is not changed.
                            mIvHideResume.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (getActivity() == null) {
                                        return;
                                    }
                                    mIvRefresh.setVisibility(View.GONE);
                                    TSnackbar.make(getActivity().getWindow().getDecorView(), "您的简历将会被更多人看到", -1, 0).setPromptThemBackground(Prompt.SUCCESS).show();
                                }
                            });
                        } else {
                            mIvHideResume.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (getActivity() == null) {
                                        return;
                                    }
                                    TSnackbar.make(getActivity().getWindow().getDecorView(), "简历刷新失败", -1, 0).setPromptThemBackground(Prompt.ERROR).show();
                                }
                            });
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onTimeout() {
                    mIvHideResume.post(new Runnable() {
                        @Override
                        public void run() {
                            if (getActivity() == null) {
                                return;
                            }
                            TSnackbar.make(getActivity().getWindow().getDecorView(), getString(R.string.net_error_time), -1, 0).setPromptThemBackground(Prompt.ERROR).show();
                        }
                    });
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the current mHideOrShow for the stored user, then reloads the profile on success so
     * the switch image and the field match what the server now holds.
     */
    private void hideResumeInfo() {

        JSONObject data = new JSONObject();
        try {
            data.put("userId", AppCore.getInstance(getActivity()).getUserPrefs().getUserId());
            data.put("hideResume", mHideOrShow);
            new HttpUtils().postJsonData("/resume/hideResume", data, new HttpUtils.HttpResultCallback() {
                @Override
                public void onCallbackDo(JSONObject result) {
                    try {
                        if (result.getString("code").equals("200000")) {
                            mIvHideResume.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (getActivity() == null) {
                                        return;
                                    }
                                    // The text is chosen from the value just sent: 0 picks the
                                    // first success message, and any other value picks the second.
                                    if (mHideOrShow == 0) {
                                        TSnackbar.make(getActivity().getWindow().getDecorView(), "企业可以查看你的视频简历", -1, 0).setPromptThemBackground(Prompt.SUCCESS).show();
                                    } else {
                                        TSnackbar.make(getActivity().getWindow().getDecorView(), "企业看不到你的视频简历", -1, 0).setPromptThemBackground(Prompt.SUCCESS).show();
                                    }
                                    // Reloading ends in dataToView, which resets mHideOrShow from
                                    // the server's getHideResume and redraws the switch.
                                    loadData();
                                }
                            });
                        } else {
                            // On a failure code mHideOrShow keeps the flipped value and the switch
                            // image stays as it was until the next dataToView call.
                            mIvHideResume.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (getActivity() == null) {
                                        return;
                                    }
                                    TSnackbar.make(getActivity().getWindow().getDecorView(), "状态修改失败", -1, 0).setPromptThemBackground(Prompt.ERROR).show();
                                }
                            });
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onTimeout() {
                    mIvRefresh.post(new Runnable() {
                        @Override
                        public void run() {
                            if (getActivity() == null) {
                                return;
                            }
                            TSnackbar.make(getActivity().getWindow().getDecorView(), getString(R.string.net_error_time), -1, 0).setPromptThemBackground(Prompt.ERROR).show();
                        }
                    });
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the current mIsShare as shareOff for the stored user; success reloads the profile, and
     * a failure code or a timeout shows an error snackbar.
     */
    private void canShareResumeInfo() {
        JSONObject data = new JSONObject();
        try {
            data.put("userId", AppCore.getInstance(getActivity()).getUserPrefs().getUserId());
            data.put("shareOff", mIsShare);
            new HttpUtils().postJsonData("/resume/shareOff", data, new HttpUtils.HttpResultCallback() {
                @Override
                public void onCallbackDo(JSONObject result) {
                    try {
                        if (result.getString("code").equals("200000")) {
                            mIvHideResume.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (getActivity() == null) {
                                        return;
                                    }
                                    // 0 picks the first success message and any other value the
                                    // second, matching the shareOff value that was just posted.
                                    if (mIsShare == 0) {
                                        TSnackbar.make(getActivity().getWindow().getDecorView(), "企业可以分享你的视频简历", -1, 0).setPromptThemBackground(Prompt.SUCCESS).show();
                                    } else {
                                        TSnackbar.make(getActivity().getWindow().getDecorView(), "企业不能分享你的视频简历", -1, 0).setPromptThemBackground(Prompt.SUCCESS).show();
                                    }
                                    // The reload resets mIsShare from isShareOff, so a server that
                                    // ignored the change restores the earlier switch state.
                                    loadData();
                                }
                            });
                        } else {
                            mIvHideResume.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (getActivity() == null) {
                                        return;
                                    }
                                    TSnackbar.make(getActivity().getWindow().getDecorView(), "状态修改失败", -1, 0).setPromptThemBackground(Prompt.ERROR).show();
                                }
                            });
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onTimeout() {
                    mIvRefresh.post(new Runnable() {
                        @Override
                        public void run() {
                            if (getActivity() == null) {
                                return;
                            }
                            TSnackbar.make(getActivity().getWindow().getDecorView(), getString(R.string.net_error_time), -1, 0).setPromptThemBackground(Prompt.ERROR).show();
                        }
                    });
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Renders a UserInfoBean posted on EventBus; unlike loadData, it does not save the bean to
     * prefs or update the company id.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSignEvent(UserInfoBean event) {
        dataToView(event);
    }

    /**
     * Fills every view from one bean and then attaches this listener to all the remaining rows, so
     * those rows react only after the first render. Each later call re-applies visibility, texts
     * and switch state from the new bean.
     */
    private void dataToView(UserInfoBean userInfo) {

        String posiName;
        String experName;
        String cityName;
        // Builds the subtitle pieces: a blank value becomes empty, and work experience and city
        // each get three leading spaces. Example: position "Designer", experience "3 years", city
        // "Beijing" gives "Designer   3 years   Beijing"; with a blank city the result is
        // "Designer   3 years".
        if (StringUtils.isNotBlank(userInfo.getPositionName())) {
            posiName = userInfo.getPositionName();
        } else {
            posiName = "";
        }

        if (StringUtils.isNotBlank(userInfo.getWorkExp())) {
            experName = "   " + userInfo.getWorkExp();
        } else {
            experName = "";
        }

        if (StringUtils.isNotBlank(userInfo.getCityName())) {
            cityName = "   " + userInfo.getCityName();
        } else {
            cityName = "";
        }

        // User type 0 shows the resume row, job favorites, llBtnNotLet, both resume switches, the
        // completeness text and the full subtitle. Any other type shows the company rows and the
        // company name, uses only the position as the subtitle, and hides the refresh icon.
        if (AppCore.getInstance(getActivity()).getUserPrefs().getUserType() == 0) {
            llCompanyAuth.setVisibility(View.GONE);
            llCompanyTime.setVisibility(View.GONE);
            llJobManager.setVisibility(View.GONE);
            llBtnViewerManager.setVisibility(View.GONE);
            llRencaiFavorite.setVisibility(View.GONE);
            llJobFavorites.setVisibility(View.VISIBLE);
            llHideResume.setVisibility(View.VISIBLE);
            llResume.setVisibility(View.VISIBLE);
            llCanShareResume.setVisibility(View.VISIBLE);
            llBtnNotLet.setVisibility(View.VISIBLE);
            tvPerfect.setText(userInfo.getResumeCompleteDegree());
            tvJobName.setText(posiName + experName + cityName);
        } else {
            llCompanyAuth.setVisibility(View.VISIBLE);
            llCompanyTime.setVisibility(View.VISIBLE);
            tvAuthCompany.setText(userInfo.getCompanyName());
            llJobManager.setVisibility(View.VISIBLE);
            llBtnViewerManager.setVisibility(View.VISIBLE);
            llRencaiFavorite.setVisibility(View.VISIBLE);
            llJobFavorites.setVisibility(View.GONE);
            llResume.setVisibility(View.GONE);
            llBtnNotLet.setVisibility(View.GONE);
            llHideResume.setVisibility(View.GONE);
            llCanShareResume.setVisibility(View.GONE);
            mIvRefresh.setVisibility(View.GONE);
            tvJobName.setText(posiName);
        }

        // Keeps the cached AppCore user info's name in step with this bean, but only when such a
        // cache exists.
        if (AppCore.getInstance(getActivity()).getUserInfo() != null)
            AppCore.getInstance(getActivity()).getUserInfo().setUserName(userInfo.getUserName());

        tvUerName.setText(userInfo.getUserName());
        // mHideOrShow takes the server value as it is; for a value other than 0 or 1, the switch
        // image keeps whatever it showed before.
        mHideOrShow = userInfo.getHideResume();
        if (userInfo.getHideResume() == 0) {
            mIvHideResume.setImageResource(R.drawable.ic_switch_off);
        } else if (userInfo.getHideResume() == 1) {
            mIvHideResume.setImageResource(R.drawable.ic_switch_on);
        }

        // isShareOff true maps to mIsShare 1 and the on image; false maps to 0 and the off image.
        if (!userInfo.isShareOff()) {
            mIsShare = 0;
            mIvCanShareResume.setImageResource(R.drawable.ic_switch_off);
        } else {
            mIsShare = 1;
            mIvCanShareResume.setImageResource(R.drawable.ic_switch_on);
        }

        // The avatar loads as a circle image only when the bean has an avatar path; otherwise the
        // portrait keeps its previous image.
        if (userInfo.getAvatarUrl() != null) {
            ImageLoaderUtil imageLoaderUtil = new ImageLoaderUtil();
            mUrl = Constant.PORTRAIT_URL + userInfo.getAvatarUrl();
            ImageLoader imageLoader = new ImageLoader.Builder()
                    .imgView(ivPortrait)
                    .url(Constant.PORTRAIT_URL + userInfo.getAvatarUrl())
                    .build();
            imageLoaderUtil.loadCircleImage(getActivity(), imageLoader);
        }

        // Listeners are set again on every call, and setOnClickListener replaces the previous
        // listener, so repeated renders do not stack handlers.
        llResume.setOnClickListener(this);
        mIvHideResume.setOnClickListener(this);
        mIvCanShareResume.setOnClickListener(this);
        llBtnViewerManager.setOnClickListener(this);
        llBtnNotLet.setOnClickListener(this);
        llCompanyAuth.setOnClickListener(this);
        llCompanyTime.setOnClickListener(this);
        llJobManager.setOnClickListener(this);
        llJobFavorites.setOnClickListener(this);
        llRencaiFavorite.setOnClickListener(this);
        llShare.setOnClickListener(this);
        mIvRefresh.setOnClickListener(this);
    }

    /**
     * EventBus chooses among the onMoonEvent overloads by event type; this one reloads the profile
     * only when isFef is true.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoonEvent(MeFrementRefEvent event) {
        if (event.isFef()) {
            loadData();
        }
    }

    /**
     * Shows or hides the refresh icon exactly as the event says, whatever the user type; a later
     * dataToView for a non-zero type hides it again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoonEvent(ShowRefreshEvent event) {
        if (event.isShow()) {
            mIvRefresh.setVisibility(View.VISIBLE);
        } else {
            mIvRefresh.setVisibility(View.GONE);
        }
    }

    /**
     * Maps the event's place to one badge: 5 mDivResume, 6 mDivLet, 7 mDivJobFavorites, 8
     * mDivSettings, 9 mDivRencaiFavorite, 10 mDivJobManager, 11 mDivViewerManager, 12 mDivAuth. A
     * count above zero shows the dot and zero or less hides it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoonEvent(NetMessageEvent event) {
        switch (event.getPlace()) {
            case 5:
                if (event.getMessageCount() > 0) {
                    mDivResume.setIsShow(true);
                } else {
                    mDivResume.setIsShow(false);
                }
                break;
            case 6:
                if (event.getMessageCount() > 0) {
                    mDivLet.setIsShow(true);
                } else {
                    mDivLet.setIsShow(false);
                }
                break;
            case 7:
                if (event.getMessageCount() > 0) {
                    mDivJobFavorites.setIsShow(true);
                } else {
                    mDivJobFavorites.setIsShow(false);
                }
                break;
            case 8:
                if (event.getMessageCount() > 0) {
                    mDivSettings.setIsShow(true);
                } else {
                    mDivSettings.setIsShow(false);
                }
                break;
            case 9:
                if (event.getMessageCount() > 0) {
                    mDivRencaiFavorite.setIsShow(true);
                } else {
                    mDivRencaiFavorite.setIsShow(false);
                }
                break;

            case 10:
                if (event.getMessageCount() > 0) {
                    mDivJobManager.setIsShow(true);
                } else {
                    mDivJobManager.setIsShow(false);
                }
                break;
            case 11:
                if (event.getMessageCount() > 0) {
                    mDivViewerManager.setIsShow(true);
                } else {
                    mDivViewerManager.setIsShow(false);
                }
                break;
            case 12:
                if (event.getMessageCount() > 0) {
                    mDivAuth.setIsShow(true);
                } else {
                    mDivAuth.setIsShow(false);
                }
                break;
            // Place 13 ignores the count and reloads the profile instead; any place not listed
            // here is ignored.
            case 13:
                loadData();
                break;
        }
    }
}
