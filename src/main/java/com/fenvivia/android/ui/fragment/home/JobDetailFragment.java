/*
 * Shows one job posting, passed in as a parcelable JobPositionBean, and lets the user favorite it
 * or send an interview invite request for it. onCreateView fills the views from the bean and fires
 * two status queries: what 0 for the favorite record and what 1 for an earlier send. Button taps
 * go through redirectToLogin, which either sends the user to login or disables the button and
 * calls postData with -2 or -1. Each reply with code "200000" becomes a Message carrying the same
 * what code, and postDatahandler updates the buttons from it. collectionId and hasCollection are
 * shared by postData, its reply callback and the handler.
 */
package com.fenvivia.android.ui.fragment.home;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.fenvivia.android.R;
import com.fenvivia.android.app.SeekingApp;
import com.fenvivia.android.base.BaseBackFragment;
import com.fenvivia.android.comm.Constant;
import com.fenvivia.android.data.CodeData;
import com.fenvivia.android.entity.JobPositionBean;
import com.fenvivia.android.event.StartBrotherEvent;
import com.fenvivia.android.helper.HttpUtils;
import com.fenvivia.android.ui.fragment.company.CompanyInfoFragment;
import com.trycatch.mysnackbar.Prompt;
import com.trycatch.mysnackbar.TSnackbar;

import me.gujun.android.taggroup.TagGroup;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class JobDetailFragment extends BaseBackFragment {

    private Toolbar mToolbar;

    private TextView mTitleName;

    private TagGroup mTagWelfare;

    private TagGroup mTagJob;//职位类别

    private TextView mJobName;

    private TextView mJobAddr;

    private TextView mJobEdu;

    private TextView mJobWorkExp;

    private TextView mWorkPropert;

    private TextView mJobSalary;

    private TextView mjobDesc;

    private TextView mCompanyName;

    private ImageView mCompanyLogoUrl;

    private TextView mCompanyPropert;

    private TextView mCompanyRange;

    private RelativeLayout mRelativeLayout;

    private Button btnSel;

    private Button btnFavorite;

    /**
     * Read from the arguments in onCreate. Every view fill and every request reads it, so onCreate
     * must run before onCreateView.
     */
    private JobPositionBean mJobPositionBean;

    /**
     * Holds the last "has" flag from a what 1 or -1 reply; true leaves btnSel disabled.
     */
    private boolean hasOneselfed;

    /**
     * Id of the favorite record, sent as "id" by the favorite request. It is set from a numeric
     * reply and cleared when a cancel reply carries has=true.
     */
    private Long collectionId;

    /**
     * Becomes true only when a reply's data is a number. postData uses it to choose between the
     * cancel and add favorite endpoints.
     */
    private boolean hasCollection;

    private static final String ARG_MSG = "arg_msg_job";

    /**
     * The bean travels in the arguments bundle, so it is restored if the fragment is recreated.
     */
    public static JobDetailFragment newInstance(JobPositionBean jobPositionBean) {
        Bundle args = new Bundle();
        args.putParcelable(ARG_MSG, jobPositionBean);
        JobDetailFragment fragment = new JobDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mJobPositionBean = getArguments().getParcelable(ARG_MSG);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View mJobDetail = inflater.inflate(R.layout.fragment_job_detail, container, false);
        initView(mJobDetail);
        // Both buttons start invisible. The handler shows btnFavorite on a what 0 or -2 reply and
        // btnSel on a what 1 or -1 reply, so a reply with any other code leaves them hidden.
        btnFavorite.setVisibility(View.INVISIBLE);
        // what 0 asks whether this job is already favorited; what 1 asks whether an invite was
        // already sent.
        postData(0);
        postData(1);
        btnSel.setVisibility(View.INVISIBLE);
        initData();
        return attachToSwipeBack(mJobDetail);
    }

    private void initView(View view) {
        mToolbar = (Toolbar) view.findViewById(R.id.toolbar);
        mTitleName = (TextView) view.findViewById(R.id.toolbar_title);
        mRelativeLayout = (RelativeLayout) view.findViewById(R.id.ll_company_info);
        mTitleName.setText(R.string.job_detail_title);
        mTagWelfare = (TagGroup) view.findViewById(R.id.tag_welfare);
        mTagJob = (TagGroup) view.findViewById(R.id.tag_job);
        mJobName = (TextView) view.findViewById(R.id.tv_jobName);
        mJobAddr = (TextView) view.findViewById(R.id.tv_jobAddr);
        mJobEdu = (TextView) view.findViewById(R.id.tv_jobEdu);
        mJobWorkExp = (TextView) view.findViewById(R.id.tv_jobWorkExp);
        mWorkPropert = (TextView) view.findViewById(R.id.tv_workPropert);
        mJobSalary = (TextView) view.findViewById(R.id.tv_jobSalary);
        mjobDesc = (TextView) view.findViewById(R.id.tv_job_desc);

        mCompanyName = (TextView) view.findViewById(R.id.tv_companyName);
        mCompanyLogoUrl = (ImageView) view.findViewById(R.id.iv_companyLogoUrl);
        mCompanyPropert = (TextView) view.findViewById(R.id.tv_companyPropert);
        mCompanyRange = (TextView) view.findViewById(R.id.tv_companyRange);

        btnSel = (Button) view.findViewById(R.id.btn_sel);
        btnFavorite = (Button) view.findViewById(R.id.btn_favorite);

        initToolbarNav(mToolbar);

        // Tapping the company block posts a StartBrotherEvent on the default EventBus, carrying a
        // CompanyInfoFragment for this job's company id.
        mRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("mRelativeLayout OnClickListener...." + v);
                EventBus.getDefault().post(new StartBrotherEvent(CompanyInfoFragment.newInstance(mJobPositionBean.getCompanyId())));
            }
        });

        // -1 and -2 are the what codes that postData maps to the invite endpoint and the favorite
        // endpoint.
        btnSel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                redirectToLogin(-1, btnSel);
            }
        });


        btnFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                redirectToLogin(-2, btnFavorite);
            }
        });


    }

    @Override
    protected void onEnterAnimationEnd(Bundle savedInstanceState) {
        super.onEnterAnimationEnd(savedInstanceState);
        // The window resizes for the keyboard only while this screen is shown; onDestroyView
        // switches it back to pan mode.
        _mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        _mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        hideSoftInput();
    }


    private void initData() {

        mJobName.setText(mJobPositionBean.getPositionName());
        mJobAddr.setText(mJobPositionBean.getCityName());
        mJobWorkExp.setText(mJobPositionBean.getWorkExp());
        mJobEdu.setText(mJobPositionBean.getEdu());

        mWorkPropert.setText(mJobPositionBean.getWproperty());
        mJobSalary.setText(mJobPositionBean.getSalaryDesc());

        mCompanyName.setText(mJobPositionBean.getCompanyName());
        // The logo loads only when a path is present. Its URL is Constant.LOGO_LICENSE_URL with
        // the bean's logo path appended.
        if (mJobPositionBean.getLogoUrl() != null) {
            ImageLoader.getInstance().displayImage(Constant.LOGO_LICENSE_URL+mJobPositionBean.getLogoUrl(), mCompanyLogoUrl, SeekingApp.getInstance().getImageOptions());
        }
        mCompanyPropert.setText(mJobPositionBean.getCompanyProperty());
        mCompanyRange.setText(mJobPositionBean.getCompanyRanges());
        String welfare = mJobPositionBean.getWelfare();
        // Comma-separated values become one tag each; for example "bonus,meals" gives two tags,
        // and a string with no comma gives one.
        if (welfare != null) {
            String[] welfares = welfare.split(",");
            mTagWelfare.setTags(welfares);
        }
        String positionLabel = mJobPositionBean.getPositionLabel();
        if (positionLabel != null) {
            String[] positionLabels = positionLabel.split(",");
            mTagJob.setTags(positionLabels);
        }
        mjobDesc.setText(mJobPositionBean.getJobDesc());

        //设置按钮状态
        if(mJobPositionBean.isHashPostCollection()) {
            // A bean already marked as favorited shows the cancel label before any reply arrives.
            btnFavorite.setBackgroundResource(R.drawable.selector_btn_login);
            btnFavorite.setEnabled(true);
            btnFavorite.setText(getResources().getString(R.string.cancel_favorite));
        }
        // A bean already marked as sent greys out and disables btnSel.
        if (mJobPositionBean.isRecommendOneself()) {
            btnSel.setBackgroundResource(R.drawable.ic_btn_noraml);
            btnSel.setEnabled(false);
            btnSel.setText(getResources().getString(R.string.oneselfed));
        }


    }

    /**
     * Built with no Looper, so it handles messages on the looper of the thread that constructs the
     * fragment. The getActivity check skips view updates once the fragment is detached.
     */
    private Handler postDatahandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (getActivity() == null) {
                return;
            }

            switch (msg.what) {
                // Trace of a favorite toggle: an add reply with data 42.0 sets collectionId to 42
                // before this runs, so the label shows cancel. A later cancel reply with has=true
                // clears the id and restores the favorite label. Either way the button is enabled
                // again.
                case -2://-2收藏
                    if(collectionId != null)
                        btnFavorite.setText(getResources().getString(R.string.cancel_favorite));
                    boolean flag = msg.getData().getBoolean("has");
                    if(flag) {
                        collectionId = null;
                        hasCollection = false;
                        btnFavorite.setText(getResources().getString(R.string.favorite));
                    }
                    btnFavorite.setEnabled(true);
                    btnFavorite.setBackground(getResources().getDrawable(R.drawable.selector_btn_login));
                    btnFavorite.setVisibility(View.VISIBLE);
                    break;
                // There is no break here, so this case goes on into the case 1 steps. Those steps
                // only ever disable btnSel, so it stays disabled from redirectToLogin.
                case -1://-1推荐
                    btnSel.setText(getResources().getString(R.string.oneselfed));
                case 1:
                    // A missing "has" key reads as false, which happens when the reply data was
                    // not a Boolean.
                    hasOneselfed = msg.getData().getBoolean("has");
                    if (hasOneselfed) {
                        btnSel.setEnabled(false);
                        btnSel.setBackgroundResource(R.drawable.ic_btn_noraml);
                        btnSel.setText(getResources().getString(R.string.oneselfed));
                    }
                    btnSel.setVisibility(View.VISIBLE);
                    break;
                case 0://0收藏接口
                    // collectionId is non-null here only if the hasCollections reply returned a
                    // number, because the callback stores it before it sends the message.
                    if(collectionId != null)
                        btnFavorite.setText(getResources().getString(R.string.cancel_favorite));
                    btnFavorite.setVisibility(View.VISIBLE);
                    break;
            }

        }
    };

    /**
     * Offline: the user goes to login and the button is left alone. Online: the button is greyed
     * and disabled so repeated taps cannot resend before the reply.
     */
    private void redirectToLogin(int what, Button btn) {
        boolean online = SeekingApp.getInstance().getAppCore().isOnline();
        if (!online) {
            SeekingApp.getInstance().getAppCore().redirectToLogin();
        } else {
            btn.setBackgroundResource(R.drawable.ic_btn_noraml);
            btn.setEnabled(false);
            postData(what);
        }

    }


    private void postData(final int what) {
        JSONObject data = new JSONObject();
        try {
            data.put("userId", SeekingApp.getInstance().getAppCore().getUserPrefs().getUserId());
            data.put("positionId", mJobPositionBean.getId());
            data.put("companyId", mJobPositionBean.getCompanyId());

            String url = "";

            switch (what) {
                case -2:// FAVORITE
                    // The stored id is reused only while a numeric reply has marked a live record.
                    // Otherwise the bean's collectionId is used; if that is null, Android's
                    // JSONObject.put drops the "id" key.
                    collectionId = hasCollection && collectionId != null? collectionId : mJobPositionBean.getCollectionId();
                    data.put("id", collectionId);
                    if(hasCollection)
                        url = "/job/cancelPostCollection";
                    else
                        url = "/job/postCollection";
                    break;
                case -1://ONESLEFED
                    url = "/v3/interview/csendInvite";
                    break;
                case 1:
                    url = "/v3/interview/hasSendInterview";
                    break;
                case 0:
                    url = "/job/hasCollections";
                    break;
            }
            System.out.println(data);
            new HttpUtils().postJsonData(url, data, new HttpUtils.HttpResultCallback() {
                @Override
                public void onCallbackDo(JSONObject result) {
                    // Gson maps an untyped JSON number to Double and true/false to Boolean, which
                    // is why there are the two instanceof checks. Any other data leaves the bundle
                    // empty.
                    Gson gson = new Gson();
                    CodeData<Object> codeData = gson.fromJson(result.toString(), new TypeToken<CodeData<Object>>() {
                    }.getType());
                    // Only code "200000" produces a message. Any other code sends nothing, so a
                    // button disabled by redirectToLogin stays disabled.
                    if ("200000".equals(codeData.getCode())) {
                        Message msg = new Message();//传递参数
                        Bundle bundle = new Bundle();
                        if(codeData.getData() instanceof Boolean) {
                            bundle.putBoolean("has", (Boolean) codeData.getData());
                        }
                        if(codeData.getData() instanceof Double) {
                            // The number is narrowed to a long id; for example 15.0 becomes 15,
                            // which also sets hasCollection to true.
                            collectionId = codeData.getData() != null? ((Double) codeData.getData()).longValue() : null;
                            hasCollection = collectionId != null;
                        }
                        msg.setData(bundle);
                        msg.what = what;
                        postDatahandler.sendMessage(msg);
                    }
                }

                @Override
                public void onTimeout() {
                    // The error snackbar is queued through the logo view's post, so it runs on the
                    // UI thread. It checks getActivity again because the fragment may have
                    // detached by then.
                    mCompanyLogoUrl.post(new Runnable() {
                        @Override
                        public void run() {
                            if (getActivity() == null) {
                                return;
                            }
                            TSnackbar snackbar = TSnackbar.make(getActivity().getWindow().getDecorView(),
                                    getString(R.string.net_error_time), -1, 0);
                            snackbar.setPromptThemBackground(Prompt.ERROR).show();
                        }
                    });
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
