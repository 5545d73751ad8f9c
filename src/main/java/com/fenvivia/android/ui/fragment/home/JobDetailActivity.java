/*
 * Shows one job posting. On creation it fetches the position using the id and companyId from the
 * launching extras and marks its badge as read; once the position arrives, initData fills the
 * screen on the main thread through postDatahandler. The favourite and self-recommend buttons
 * start invisible and become visible only after their status replies or failed requests. postData
 * sends each action or query with an integer code (-1 recommend, -2 toggle favourite, 0 and 1
 * status queries), and the same code routes the reply through postDatahandler. mJobPositionBean,
 * hasCollection and collectionId are shared by click handlers, callbacks and the handler, so
 * postData needs the bean loaded first.
 */
package com.fenvivia.android.ui.fragment.home;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.fenvivia.android.R;
import com.fenvivia.android.app.AppCore;
import com.fenvivia.android.app.SeekingApp;
import com.fenvivia.android.base.BaseAction;
import com.fenvivia.android.comm.AppPage;
import com.fenvivia.android.comm.Constant;
import com.fenvivia.android.data.CodeData;
import com.fenvivia.android.entity.JobPositionBean;
import com.fenvivia.android.event.HomeEvent;
import com.fenvivia.android.event.NetMessageEvent;
import com.fenvivia.android.helper.HttpUtils;
import com.fenvivia.android.helper.LoaddingUtils;
import com.fenvivia.android.helper.LogUtils;
import com.fenvivia.android.helper.UiUtils;
import com.fenvivia.android.ui.ShareAcitvity;
import com.fenvivia.android.ui.fragment.company.CompanyInfoActivity;
import com.fenvivia.android.ui.fragment.interview.InterviewInfoActivity;
import com.fenvivia.android.ui.fragment.me.AddPositionActivity;
import com.fenvivia.android.ui.fragment.me.VideoResumeActivity;
import com.fenvivia.android.weiget.FluidLayout;
import com.fenvivia.android.weiget.HintDialog;
import com.trycatch.mysnackbar.Prompt;
import com.trycatch.mysnackbar.TSnackbar;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 职位详情
 */
public class JobDetailActivity extends BaseAction {


    private ImageView ivReturn, btnRight, ivMmodify;
    private TextView mTitleName;
    private TextView mJobAddr, mJobEdu, mJobWorkExp, mJobSalary, mjobDesc;
    private RelativeLayout mRelativeLayout;
    private ImageView mCompanyLogoUrl;
    private TextView mjobPushDate, mJobName, mWorkPropert, mTvWelfare, mCompanyName, mCompanyInfo;
    private ImageView mivJobStatus;
    private LinearLayout llBtn, llJobTag;
    private Button btnSel, btnFavorite;
    /**
     * Position loaded by getCompanyJobPosition; it is null until the first successful reply, and
     * every listener set in initData dereferences it.
     */
    private JobPositionBean mJobPositionBean;
    /**
     * 是否已自荐、是否已收藏
     */
    private boolean hasOneselfed,hasCollection;
    /**
     * Position id from the launching extras under "id"; Bundle.getLong yields 0 when the key is
     * missing.
     */
    long positionId;
    /**
     * Loading indicator started in onCreate and stopped either after initData runs or when the
     * position fetch times out.
     */
    private LoaddingUtils mUtils;
    /**
     * Launching extras, kept so onActivityResult can read "id" again when the editor returns.
     */
    private Bundle bundle;
    /**
     * When true, initData skips both status queries, so the two action buttons keep the INVISIBLE
     * state set in onCreate and cannot be tapped.
     */
    private boolean controll;
    Long companyId;
    private FluidLayout mTagJob;

    /**
     * Id of the user's collection record for this position. It is taken from a numeric reply,
     * reused when cancelling, and cleared when a cancel reply carries boolean true.
     */
    private Long collectionId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_job_detail);
        mUtils = new LoaddingUtils(this);
        mUtils.start();
        Intent intent = getIntent();
        bundle = intent.getExtras();
        initView();
        // Hidden until a status reply or a failed request makes them visible again in postData or
        // postDatahandler.
        btnFavorite.setVisibility(View.INVISIBLE);
        btnSel.setVisibility(View.INVISIBLE);
        controll = bundle.getBoolean("controll");
        companyId = bundle.getLong("companyId");
        positionId = bundle.getLong("id");
        // The position fetch and the badge call run independently; the screen is filled only when
        // the fetch posts message 3 to the handler.
        getCompanyJobPosition(positionId);
        readData();
    }

    /**
     * Reports this position's badge on the job management page as read; a 200000 reply broadcasts
     * NetMessageEvent(10, 1) on the default EventBus, while a timeout is ignored and nothing is
     * retried.
     */
    private void readData() {
        JSONObject data = new JSONObject();
        try {
            data.put("userId", SeekingApp.getInstance().getAppCore().getUserPrefs().getUserId());
            data.put("rowId", positionId);
            data.put("pageName", AppPage.JOB_MNG.name);
            new HttpUtils().postJsonData("/message/readBadge", data, new HttpUtils.HttpResultCallback() {
                @Override
                public void onCallbackDo(JSONObject result) {
                    try {
                        if ("200000".equals(result.getString("code"))) {
                            EventBus.getDefault().post(new NetMessageEvent(10, 1));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onTimeout() {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds the views and wires the return, self-recommend and favourite clicks; both action
     * clicks go through checkVideoThenPost, with -1 for recommending and -2 for toggling the
     * favourite.
     */
    private void initView() {
        btnRight = (ImageView) findViewById(R.id.btn_right);
        llBtn = (LinearLayout) findViewById(R.id.ll_btn);
        llJobTag = (LinearLayout) findViewById(R.id.ll_job_tag);
        ivReturn = (ImageView) findViewById(R.id.iv_return);
        mTitleName = (TextView) findViewById(R.id.toolbar_title);
        mRelativeLayout = (RelativeLayout) findViewById(R.id.ll_company_info);
        mTitleName.setText(R.string.job_detail_title);
        mTvWelfare = (TextView) findViewById(R.id.tv_welfare);
        mTagJob = (FluidLayout) findViewById(R.id.tag_job);
        mJobName = (TextView) findViewById(R.id.tv_jobName);
        mJobAddr = (TextView) findViewById(R.id.tv_jobAddr);
        mJobEdu = (TextView) findViewById(R.id.tv_jobEdu);
        mJobWorkExp = (TextView) findViewById(R.id.tv_jobWorkExp);
        mWorkPropert = (TextView) findViewById(R.id.tv_workPropert);
        mJobSalary = (TextView) findViewById(R.id.tv_jobSalary);
        mjobDesc = (TextView) findViewById(R.id.tv_job_desc);
        mCompanyName = (TextView) findViewById(R.id.tv_companyName);
        mCompanyLogoUrl = (ImageView) findViewById(R.id.iv_companyLogoUrl);
        mCompanyInfo = (TextView) findViewById(R.id.tv_companyinfo);
        mjobPushDate = (TextView) findViewById(R.id.tv_jobPushDate);
        btnSel = (Button) findViewById(R.id.btn_sel);
        btnFavorite = (Button) findViewById(R.id.btn_favorite);
        ivMmodify = (ImageView) findViewById(R.id.iv_modify);
        mivJobStatus = (ImageView) findViewById(R.id.iv_job_status);
        ivReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btnSel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkVideoThenPost(-1, btnSel);
            }
        });
        btnFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkVideoThenPost(-2, btnFavorite);
            }
        });
    }

    /**
     * Runs on postDatahandler's message 3 after each successful fetch, including the refetch after
     * editing, so it can run more than once: listeners are replaced and the tag layout is cleared
     * before rebuilding.
     */
    private void initData() {

        // A user type other than 0 gets the edit icon and loses the bottom button bar; the editor
        // is launched with request code 10, which onActivityResult pairs with result code 10.
        if (AppCore.getInstance(this).getUserPrefs().getUserType() != 0) {
            ivMmodify.setVisibility(View.VISIBLE);
            llBtn.setVisibility(View.GONE);
            ivMmodify.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(JobDetailActivity.this, AddPositionActivity.class);
                    intent.putExtra("content", mJobPositionBean);
                    startActivityForResult(intent, 10);
                }
            });
        } else {
            ivMmodify.setVisibility(View.GONE);
        }
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intentShare = new Intent(JobDetailActivity.this, ShareAcitvity.class);
                // Title is the position name followed by the salary in parentheses, e.g. name
                // "Designer" and salary "8k-10k" become "Designer(8k-10k)".
                intentShare.putExtra("title", mJobPositionBean.getPositionName() + "(" + mJobPositionBean.getSalaryDesc() + ")");
                intentShare.putExtra("imageUrl", Constant.LOGO_LICENSE_URL + mJobPositionBean.getLogoUrl());
                intentShare.putExtra("url", "http://api.app-host.example/api/share/jobs/" + mJobPositionBean.getCompanyId() + "/" + mJobPositionBean.getId());
                // Share body puts the company name on the first line, then city, modify time,
                // experience and education on the second, joined by the enumeration comma.
                intentShare.putExtra("content", mJobPositionBean.getCompanyName() + "\n" +
                        mJobPositionBean.getCityName() + "、" + mJobPositionBean.getModifyTime() + "、"
                        + mJobPositionBean.getWorkExp() + "、" + mJobPositionBean.getEdu());
                startActivity(intentShare);
            }
        });
        // Query 0 asks whether the position is already a favourite and query 1 whether the user
        // already recommended themself; their replies are what reveal the buttons.
        if (!controll) {
            postData(0);
            postData(1);
        }
        mRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(JobDetailActivity.this, CompanyInfoActivity.class);
                intent.putExtra("companyId", mJobPositionBean.getCompanyId());
                startActivity(intent);
            }
        });
        mjobPushDate.setText(mJobPositionBean.getCreateTime());
        mJobName.setText(mJobPositionBean.getPositionName());
        mJobAddr.setText(mJobPositionBean.getCityName());
        mJobWorkExp.setText(mJobPositionBean.getWorkExp());
        mJobEdu.setText(mJobPositionBean.getEdu());
        mWorkPropert.setText(mJobPositionBean.getWproperty());
        mJobSalary.setText(mJobPositionBean.getSalaryDesc());
        mCompanyName.setText(mJobPositionBean.getCompanyName());
        // The logo is requested only when the bean carries a path, which is appended to
        // Constant.LOGO_LICENSE_URL.
        if (mJobPositionBean.getLogoUrl() != null) {
            ImageLoader.getInstance().displayImage(Constant.LOGO_LICENSE_URL + mJobPositionBean.getLogoUrl(), mCompanyLogoUrl, SeekingApp.getInstance().getImageOptions());
        }
        mCompanyInfo.setText(mJobPositionBean.getJobIndustry() + " | " + mJobPositionBean.getCompanyRanges() + " | " + mJobPositionBean.getCompanyProperty());
        mTvWelfare.setText(mJobPositionBean.getWelfare());
        String positionLabel = mJobPositionBean.getPositionLabel();

        if (positionLabel != null) {
            //职位标签动态布局
            String[] mNorDatas = positionLabel.split(",");
            // Clearing first keeps a refetch from stacking a second copy of the tags; a label
            // "A,B" yields exactly two tag views.
            mTagJob.removeAllViews();
            for (int i = 0; i < mNorDatas.length; i++) {
                TextView tv = new TextView(this);
                tv.setText(mNorDatas[i]);
                //设置字体大小 为12sp
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                //设置内边距
                tv.setPadding(UiUtils.dip2px(8), UiUtils.dip2px(4), UiUtils.dip2px(8), UiUtils.dip2px(4));
                // 设置文本的内容居中
                tv.setGravity(Gravity.CENTER);
                tv.setBackgroundResource(R.drawable.lable_bg3);
                tv.setTextColor(getResources().getColor(R.color.title));

                FluidLayout.LayoutParams params = new FluidLayout.LayoutParams(FluidLayout.LayoutParams.WRAP_CONTENT, FluidLayout.LayoutParams.WRAP_CONTENT);
                // setMargins takes raw pixels, unlike the padding above, which is converted from
                // dp.
                params.setMargins(10, 10, 10, 10);

                mTagJob.addView(tv, params);
            }
        }
        mjobDesc.setText(mJobPositionBean.getJobDesc());
        //已经收藏
        if (mJobPositionBean.isHashPostCollection()) {
            // Seeds hasCollection from the bean, so the first favourite tap goes to the cancel
            // endpoint.
            hasCollection = true;
            btnFavorite.setBackgroundResource(R.drawable.btn_bottom);
            btnFavorite.setEnabled(true);
            btnFavorite.setText(getResources().getString(R.string.cancel_favorite));
        }
        //已经自荐
        if (mJobPositionBean.isRecommendOneself()) {
            btnSel.setBackgroundResource(R.drawable.btn_bottom_not);
            btnSel.setEnabled(false);
            btnSel.setText(getResources().getString(R.string.oneselfed));
        }
        // Statuses 0 to 3 each pick an icon; any other value leaves the image from the layout
        // untouched.
        switch (mJobPositionBean.getStatus()) {
            case 0:
                mivJobStatus.setImageResource(R.drawable.authentication_now);
                break;
            case 1:
                mivJobStatus.setImageResource(R.drawable.authentication_pass);
                break;
            case 2:
                mivJobStatus.setImageResource(R.drawable.ic_no_pass);
                break;
            case 3:
                mivJobStatus.setImageResource(R.drawable.ic_invalidate);
                break;
        }
    }

    /**
     * Disables the pressed button first, so further taps are ignored while the request is pending.
     * Recommending (-1) also requires video status 1; otherwise a dialog offers the video resume
     * screen and no request is sent.
     */
    private void checkVideoThenPost(int what, Button btn) {
        btn.setBackgroundResource(R.drawable.btn_bottom_not);
        btn.setEnabled(false);
        if (what == -1 && AppCore.getInstance(this).getUserPrefs().getUserInfo().getVideoStatus() != 1) {
            HintDialog dialog = new HintDialog(this);
            dialog.hintTitle();
            dialog.setmTvHint("视频简历认证后才能自荐哦");
            dialog.setmTvOk("是");
            dialog.setmTvCancal("否");
            dialog.setCancalOnClickListening(new HintDialog.OnClickListening() {
                @Override
                public void onClick() {
                    // Both dialog choices only re-enable the button; its background stays the
                    // disabled drawable set above.
                    btnSel.setEnabled(true);
                }
            });
            dialog.setOnClickListening(new HintDialog.OnClickListening() {
                @Override
                public void onClick() {
                    Intent intentRZ = new Intent(JobDetailActivity.this, VideoResumeActivity.class);
                    startActivity(intentRZ);
                    btnSel.setEnabled(true);
                }
            });
            dialog.show();
        } else {
            postData(what);
        }
    }

    /**
     * Sends one request chosen by what. On a 200000 reply it forwards the same what to
     * postDatahandler; failures and timeouts restore the related button instead. The bean must be
     * loaded, because its id and company id are always sent.
     */
    private void postData(final int what) {

        JSONObject data = new JSONObject();
        try {
            data.put("userId", SeekingApp.getInstance().getAppCore().getUserPrefs().getUserId());
            data.put("positionId", mJobPositionBean.getId());
            data.put("companyId", mJobPositionBean.getCompanyId());
            // Any what other than -2, -1, 0 or 1 leaves the url empty.
            String url = "";
            switch (what) {
                case -1:
                    url = "/v3/interview/csendInvite";
                    break;
                case -2:
                    // Cancelling reuses the id cached from an earlier numeric reply when there is
                    // one; otherwise the bean's collection id is sent, e.g. after a fresh load of
                    // a position that was already saved.
                    collectionId=hasCollection&&collectionId!=null?collectionId:mJobPositionBean.getCollectionId();
                    data.put("id",collectionId);
                    if (hasCollection) {
                        url = "/job/cancelPostCollection";
                    } else {
                        url = "/job/postCollection";
                    }
                    break;
                case 0:
                    url = "/job/hasCollections";
                    break;
                case 1:
                    url = "/v3/interview/hasSendInterview";
                    break;
            }
            System.out.println(data);
            new HttpUtils().postJsonData(url, data, new HttpUtils.HttpResultCallback() {
                @Override
                public void onCallbackDo(JSONObject result) {
                    Gson gson = new Gson();
                    // Gson maps an untyped JSON boolean to Boolean and a number to Double, and the
                    // instanceof checks below rely on that.
                    final CodeData<Object> codeData = gson.fromJson(result.toString(), new TypeToken<CodeData<Object>>() {
                    }.getType());
                    // Posting to a view moves the UI work onto the main thread, whatever thread
                    // the callback runs on.
                    ivReturn.post(new Runnable() {
                        @Override
                        public void run() {
                            if ("200000".equals(codeData.getCode())) {
                                // A successful recommendation broadcasts HomeEvent(1, 2), opens
                                // the interview screen and finishes this one; the handler message
                                // below is still sent.
                                if (what == -1) {
                                    EventBus.getDefault().post(new HomeEvent(1, 2));
                                    Intent intent = new Intent(JobDetailActivity.this, InterviewInfoActivity.class);
                                    startActivity(intent);
                                    finish();
                                }
                                if (what == -2) {
                                    // The prompt reads hasCollection before the numeric reply
                                    // below updates it, so a cancel shows the cancel text and an
                                    // add shows the success text.
                                    if (hasCollection) {
                                        TSnackbar.make(getWindow().getDecorView(), "取消收藏", -1, 0).setPromptThemBackground(Prompt.SUCCESS).show();
                                    } else {
                                        TSnackbar.make(getWindow().getDecorView(), "收藏成功", -1, 0).setPromptThemBackground(Prompt.SUCCESS).show();
                                    }
                                }

                                // This Bundle shadows the field of the same name; it carries "has"
                                // only when the payload is a boolean.
                                Message msg = new Message();
                                Bundle bundle = new Bundle();
                                if (codeData.getData() instanceof Boolean) {
                                    bundle.putBoolean("has", (Boolean) codeData.getData());
                                }
                                if(codeData.getData() instanceof Double){
                                    // A numeric payload is a collection id: a reply of 57 arrives
                                    // as 57.0, becomes collectionId 57 and marks the position as
                                    // collected.
                                    collectionId=codeData.getData() != null ? ((Double) codeData.getData()).longValue() : null;
                                    hasCollection=collectionId!=null;
                                }

                                msg.setData(bundle);
                                msg.what = what;
                                postDatahandler.sendMessage(msg);
                            } else {
                                // Codes -2 and 0 concern the favourite button and every other code
                                // concerns the self-recommend button, which is re-enabled,
                                // restyled and shown again before the server message appears.
                                Button btn = what == -2 || what == 0 ? btnFavorite : btnSel;
                                btn.setEnabled(true);
                                btn.setBackgroundResource(R.drawable.btn_bottom);
                                btn.setVisibility(View.VISIBLE);
                                TSnackbar.make(getWindow().getDecorView(), codeData.getMessage(), -1, 0).setPromptThemBackground(Prompt.ERROR).show();
                            }
                        }
                    });
                }

                @Override
                public void onTimeout() {
                    mCompanyInfo.post(new Runnable() {
                        @Override
                        public void run() {
                            // Same button choice as the error branch, with the network timeout
                            // text instead of the server's message.
                            Button btn = what == -2 || what == 0 ? btnFavorite : btnSel;
                            btn.setEnabled(true);
                            btn.setBackgroundResource(R.drawable.btn_bottom);
                            btn.setVisibility(View.VISIBLE);
                            TSnackbar.make(getWindow().getDecorView(), getString(R.string.net_error_time), -1, 0).setPromptThemBackground(Prompt.ERROR).show();
                        }
                    });
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Created with the activity on the main thread, so its messages are handled there; its what
     * values match those given to postData, plus 3 for a freshly loaded position.
     */
    private Handler postDatahandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // collectionId is non-null here only if this or an earlier reply carried a
                    // numeric id; a boolean reply leaves the label unchanged.
                    if (collectionId != null) {
                        btnFavorite.setText(getResources().getString(R.string.cancel_favorite));
                    }
                    btnFavorite.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    // A missing "has" reads as false, so a non-boolean reply leaves the button as
                    // initData set it.
                    hasOneselfed = msg.getData().getBoolean("has");
                    if (hasOneselfed) {
                        btnSel.setEnabled(false);
                        btnSel.setBackgroundResource(R.drawable.btn_bottom_not);
                        btnSel.setText(getResources().getString(R.string.oneselfed));
                    }
                    btnSel.setVisibility(View.VISIBLE);
                    break;
                case -1:
                    // Runs even though the reply callback has already called finish().
                    btnSel.setText(getResources().getString(R.string.oneselfed));
                    break;
                // The favourite button is re-enabled here because checkVideoThenPost disabled it
                // before the request was sent. When the payload was boolean true, the local
                // favourite state is cleared and the label goes back to "favorite".
                case -2:
                    // A successful add whose reply carried a numeric id has already set
                    // collectionId in the callback, so the label switches to cancel here.
                    if (collectionId != null) {
                        btnFavorite.setText(getResources().getString(R.string.cancel_favorite));
                    }
                    if (msg.getData().getBoolean("has")) {
                        collectionId = null;
                        hasCollection = false;
                        btnFavorite.setText(getResources().getString(R.string.favorite));
                    }
                    btnFavorite.setEnabled(true);
                    btnFavorite.setBackground(getResources().getDrawable(R.drawable.btn_bottom));
                    btnFavorite.setVisibility(View.VISIBLE);
                    break;
                // Sent by getCompanyJobPosition once mJobPositionBean holds a freshly fetched
                // position.
                case 3:
                    initData();
                    mUtils.stop();
                    break;
            }
        }
    };

    /**
     * Fetches the position by id and by the companyId from the extras. Only a 200000 reply stores
     * the bean and sends message 3, which leaves the rest of the screen to initData. A timeout
     * stops the loader and shows the network error, and any other reply code changes nothing.
     */
    private void getCompanyJobPosition(Long jid) {
        JSONObject data = new JSONObject();
        try {
            data.put("id", jid);
            data.put("companyId", companyId);
            new HttpUtils().postJsonData("/companyJob/getCompanyJobPosition", data, new HttpUtils.HttpResultCallback() {
                @Override
                public void onCallbackDo(JSONObject result) {
                    Gson gson = new Gson();
                    LogUtils.d(result.toString());
                    CodeData<JobPositionBean> codeData = gson.fromJson(result.toString(), new TypeToken<CodeData<JobPositionBean>>() {
                    }.getType());
                    if ("200000".equals(codeData.getCode())) {
                        // The bean is stored before the message is sent, so initData sees the new
                        // value when message 3 is handled.
                        mJobPositionBean = codeData.getData();
                        postDatahandler.sendEmptyMessage(3);
                    }
                }

                @Override
                public void onTimeout() {
                    mTvWelfare.post(new Runnable() {
                        @Override
                        public void run() {
                            mUtils.stop();
                            TSnackbar.make(getWindow().getDecorView(), getString(R.string.net_error_time), -1, 0).setPromptThemBackground(Prompt.ERROR).show();
                        }
                    });
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the editor launched with request 10 and returning result 10 triggers a refetch,
        // which then runs initData again.
        if (requestCode == 10 && resultCode == 10) {
            getCompanyJobPosition(bundle.getLong("id"));
        }
    }
}
