/*
 * Shows one interview record: it fetches the record's detail from the server for the recordId
 * passed in its arguments, fills the candidate and job header views, lists the interview steps and
 * builds action buttons from the latest step. Network callbacks store the parsed ViewRecord in
 * viewRecord and signal postDatahandler, which does the rendering; message -1 renders the record
 * and message 3 fetches it again. Buttons route through action(), which either opens another
 * screen or calls postAction(), whose success sends the action code itself to the handler. The
 * fields companyId and viewRecord are only filled after the first successful fetch.
 */
package com.fenvivia.android.ui.fragment.interview;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenvivia.android.R;
import com.fenvivia.android.activity.OfferActivity;
import com.fenvivia.android.adpater.InterviewDetailAdapter;
import com.fenvivia.android.app.SeekingApp;
import com.fenvivia.android.base.BaseBackFragment;
import com.fenvivia.android.comm.Action;
import com.fenvivia.android.comm.Constant;
import com.fenvivia.android.data.CodeData;
import com.fenvivia.android.entity.JobPositionBean;
import com.fenvivia.android.entity.UserInfoBean;
import com.fenvivia.android.entity.interview.Button;
import com.fenvivia.android.entity.interview.InterviewHisInfo;
import com.fenvivia.android.entity.interview.ViewRecord;
import com.fenvivia.android.event.StartBrotherEvent;
import com.fenvivia.android.helper.HttpUtils;
import com.fenvivia.android.helper.LogUtils;
import com.fenvivia.android.helper.StringUtils;

import java.util.List;

import jp.wasabeef.glide.transformations.CropCircleTransformation;
import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class InterviewDetailFragment extends BaseBackFragment implements View.OnClickListener{

    /**
     * Id of the interview record, read from the arguments in onCreate and sent with both the
     * detail request and every action request.
     */
    private Long recordId;

    private ImageButton ibReturn;
    private TextView tvRencaiName;
    private TextView tvEduName;
    private TextView tvJobName;
    private TextView tvWorkProName;
    private TextView tvRecruitJobName;
    private TextView tvWorkProery;
    private TextView tvCompanyName;
    private TextView tvSalaryDesc;
    private ImageView ivUserAvatar;
    private ImageView ivCompanyLogo;
    private ImageView ivInterviewResult;
    private LRecyclerView lvInterviewDetail;
    private LinearLayout llOperBtn;

    private InterviewDetailAdapter interviewDetailAdapter;

    private LRecyclerViewAdapter mLRecyclerViewAdapter = null;

    /**
     * Latest detail parsed from the server; null until the first fetch succeeds, then replaced on
     * each successful reload, and read by the handler and by action().
     */
    private ViewRecord viewRecord;

    /**
     * Company of the record, copied from viewRecord when it is rendered and passed on when an
     * invitation is accepted; null until the first render.
     */
    private Long companyId;

    /**
     * Stores recordId in the arguments Bundle under "recordId", where onCreate reads it back, so
     * the id survives the fragment being recreated by the system.
     */
    public static InterviewDetailFragment newInstance(Long recordId) {
        InterviewDetailFragment fragment = new InterviewDetailFragment();
        Bundle args = new Bundle();
        args.putLong("recordId", recordId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getLong returns 0 when the key is absent, for example when the fragment was built
        // without newInstance.
        recordId = getArguments().getLong("recordId");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_interview_detail, container, false);
        ibReturn = (ImageButton) view.findViewById(R.id.ib_return);
        tvRencaiName = (TextView) view.findViewById(R.id.tv_rencai_name);
        tvEduName = (TextView) view.findViewById(R.id.tv_edu_name);
        tvJobName = (TextView) view.findViewById(R.id.tv_job_name);
        tvWorkProName = (TextView) view.findViewById(R.id.tv_work_propery_name);
        tvRecruitJobName = (TextView) view.findViewById(R.id.tv_recruit_job_name);
        tvWorkProery = (TextView) view.findViewById(R.id.tv_work_proery);
        tvCompanyName = (TextView) view.findViewById(R.id.tv_company_name);
        tvSalaryDesc = (TextView) view.findViewById(R.id.tv_salary_desc);
        ivUserAvatar = (ImageView) view.findViewById(R.id.iv_user_avatar);
        ivCompanyLogo = (ImageView) view.findViewById(R.id.iv_company_logo);
        ivInterviewResult = (ImageView) view.findViewById(R.id.iv_interview_result);
        lvInterviewDetail = (LRecyclerView) view.findViewById(R.id.lv_interview_detail);
        llOperBtn = (LinearLayout) view.findViewById(R.id.ll_oper_btn);
        ibReturn.setOnClickListener(this);

        // The list adapter is wrapped by LRecyclerViewAdapter, so data goes into
        // interviewDetailAdapter while change notifications go to the wrapper (see the handler).
        interviewDetailAdapter = new InterviewDetailAdapter(getActivity());
        mLRecyclerViewAdapter = new LRecyclerViewAdapter(interviewDetailAdapter);
        lvInterviewDetail.setAdapter(mLRecyclerViewAdapter);
        lvInterviewDetail.setLayoutManager(new LinearLayoutManager(getContext()));
        // Pull-to-refresh and load-more are off: the list shows one record's steps and is
        // refreshed only by the handler.
        lvInterviewDetail.setPullRefreshEnabled(false);
        lvInterviewDetail.setLoadMoreEnabled(false);

        // The fetch starts as the view is built; its result arrives later through postDatahandler.
        postData();
        return view;
    }

    @Override
    protected void onEnterAnimationEnd(Bundle savedInstanceState) {
        super.onEnterAnimationEnd(savedInstanceState);
        // While the page is shown the window resizes for the soft keyboard; onDestroyView sets it
        // back to pan mode.
        _mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        _mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }


    /**
     * The Handler takes the looper of the thread that constructs the fragment, so messages sent
     * from the HTTP callbacks, whatever thread those run on, are handled there. The message code
     * selects the work: -1 renders viewRecord, 3 reloads it, and any other code is ignored.
     */
    private Handler postDatahandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case -1:
                    // companyId is taken here so that a later accept action can pass it on.
                    companyId = viewRecord.getCompanyId();
                    UserInfoBean userBean = viewRecord.getRencaiInfo();
                    tvRencaiName.setText(userBean.getUserName());
                    if (StringUtils.isNotBlank(userBean.getAvatarUrl())) {
                        // Avatar paths from the server are relative and get the portrait base
                        // prefix; a blank path skips loading and leaves the view as laid out.
                        String avatarUrl = Constant.PORTRAIT_URL + userBean.getAvatarUrl();
                        Glide.with(_mActivity)
                                .load(avatarUrl)
                                .bitmapTransform(new CropCircleTransformation(_mActivity))
                                .crossFade(1000)
                                .into(ivUserAvatar);
                    }
                    tvEduName.setText(userBean.getEdu());
                    // The candidate's position may be absent; then the job name text keeps
                    // whatever it showed before.
                    if (userBean.getJobPosition() != null) {
                        tvJobName.setText(userBean.getJobPosition().getPositionName());
                    }
                    tvWorkProName.setText(userBean.getWorkExp());

                    JobPositionBean jobPositionBean = viewRecord.getCompanyJobInfo();
                    tvRecruitJobName.setText(jobPositionBean.getPositionName());
                    tvCompanyName.setText(jobPositionBean.getCompanyName());
                    tvWorkProery.setText(jobPositionBean.getWproperty());
                    tvSalaryDesc.setText(jobPositionBean.getSalaryDesc());

                    // The logo path is relative and gets the logo base prefix; it is shown with
                    // corners rounded by 30 and the grey placeholder while loading, and a blank
                    // path skips the load.
                    if (StringUtils.isNotBlank(jobPositionBean.getLogoUrl())) {
                        String companyLogo = Constant.LOGO_LICENSE_URL + jobPositionBean.getLogoUrl();
                        Glide.with(getContext())
                                .load(companyLogo)
                                .placeholder(R.drawable.logo_grey)
                                .bitmapTransform(new RoundedCornersTransformation(getContext(), 30, 0, RoundedCornersTransformation.CornerType.ALL))
                                .crossFade(1000)
                                .into(ivCompanyLogo);
                    }
                    // Status 0 shows the not-passed mark and 1 the passed mark; any other status,
                    // such as 2, leaves the image as it was.
                    switch (viewRecord.getResultStatus()){
                        case 0:
                            ivInterviewResult.setImageResource(R.drawable.ic_no_pass);
                            break;
                        case 1:
                            ivInterviewResult.setImageResource(R.drawable.ic_pass);
                            break;
                    }

                    // The old steps are cleared first, so a reload through what 3 replaces the
                    // steps instead of appending them.
                    interviewDetailAdapter.clear();
                    interviewDetailAdapter.addAll(viewRecord.getInterviewList());
                    interviewDetailAdapter.setUserId(viewRecord.getUserId());
                    // Reports the number of loaded steps so LRecyclerView ends its refresh state,
                    // then the wrapping adapter is notified so the list redraws.
                    lvInterviewDetail.refreshComplete(viewRecord.getInterviewList().size());
                    mLRecyclerViewAdapter.notifyDataSetChanged();

                    // the operation buttons come from the latest interview step
                    final InterviewHisInfo interviewHisInfo = viewRecord.getInterviewList().get(viewRecord.getInterviewList().size() - 1);
                    // The buttons belong to interviewHisInfo, for example the step at index 2 when
                    // three steps were returned.
                    List<Button> btnList = interviewHisInfo.getButtonList();

                    // The layout is cleared first, so a reload replaces the old buttons with the
                    // ones of the latest step.
                    llOperBtn.removeAllViews();
                    if (btnList != null && !btnList.isEmpty()) {
                        // One platform Button is built per server button, styled with white 15sp
                        // text and the login button selector.
                        for (final Button obtn : btnList) {
                            android.widget.Button btn = new android.widget.Button(getContext());
                            System.out.println("obtn.getAction():" + obtn.getAction());
                            btn.setText(obtn.getTxt());
                            btn.setTextSize(15f);
                            btn.setTextColor(getResources().getColor(R.color.white));
                            btn.setBackground(getResources().getDrawable(R.drawable.selector_btn_login));
                            // WRAP_CONTENT width with weight 1 splits the row's leftover width
                            // evenly, so with two buttons each grows by half of the spare space.
                            LinearLayout.LayoutParams btnLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
                            btnLayoutParams.gravity = Gravity.CENTER;

                            btn.setLayoutParams(btnLayoutParams);
                            btn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Each click passes its own button's action code and the
                                    // process record id of the latest step; both are final locals
                                    // so the anonymous listener can capture them.
                                    action(obtn.getAction(), interviewHisInfo.getProcessRecord().getId());
                                }
                            });
                            llOperBtn.addView(btn);
                        }
                    } else {
                        llOperBtn.removeAllViews();
                    }
                    break;
                case 3:
                    // Reload after a successful action: postAction sends the action code as the
                    // message, so this branch runs only when that code equals 3.
                    postData();
                    break;
            }
        }
    };

    /**
     * Requests the detail with the current user id and recordId. The response is parsed through a
     * TypeToken so the generic CodeData payload becomes a ViewRecord. Only a response whose code
     * is "200000" is stored; any other code or a timeout leaves the screen as it is.
     */
    private void postData() {
        JSONObject data = new JSONObject();
        try {
            data.put("userId", SeekingApp.getInstance().getAppCore().getUserPrefs().getUserId());
            data.put("recordId", recordId);
            new HttpUtils().postJsonData("/v3/interview/getInterviewDetail", data, new HttpUtils.HttpResultCallback() {
                @Override
                public void onCallbackDo(JSONObject result) {
                    Gson gson = new Gson();
                    CodeData<ViewRecord> codeData = gson.fromJson(result.toString(),
                            new TypeToken<CodeData<ViewRecord>>() {
                            }.getType());
                    if ("200000".equals(codeData.getCode())) {
                        viewRecord = codeData.getData();
                        // The view work is handed to the handler instead of being done inside the
                        // callback.
                        postDatahandler.sendEmptyMessage(-1);
                    }
                }

                @Override
                public void onTimeout() {

                }
            });
        } catch (Exception e) {
            // Any exception while building the body or sending is only printed, and the screen
            // stays unchanged.
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ib_return:
                _mActivity.onBackPressed();
                break;
        }
    }

    /**
     * Maps the raw action code to an Action constant and dispatches on it; constants not listed
     * here pass through the switch without effect.
     */
    private void action(int action, Long processId) {
        switch (Action.getAction(action)) {
            case VIEW_OFFER:
                Intent intent = new Intent(getContext(), OfferActivity.class);
                Bundle bundle = new Bundle();
                // OfferActivity receives the record id inside a nested Bundle stored under the
                // "bundle" extra, not as a direct extra.
                bundle.putLong("recordId", viewRecord.getRecordId());
                intent.putExtra("bundle", bundle);
                startActivity(intent);
                break;

            case ACCEPT_INVITATION:
            case B_ACCEPT_INVITE:
                // Both accept variants open the time-selection fragment through the event bus,
                // with this record and the companyId set during rendering.
                EventBus.getDefault().post(new StartBrotherEvent(InviteSelViewTimeFragment.newInstance(recordId, companyId)));
                break;

            case CANCEL_INVITATION:
                System.out.println("取消自荐");

                // Cancel and discard differ only in endpoint; both send the latest step's
                // processId.
                postAction("/v3/interview/cancelInvite", action, processId);
                break;

            case DISCARD:
                postAction("/v3/interview/rejectInvite", action, processId);
                break;

        }
    }


    /**
     * Posts userId, recordId and processId to url. On code "200000" the action code is sent to
     * postDatahandler as the message, which is how a successful action can trigger a reload
     * through case 3. The parameter is final so the anonymous callback can read it.
     */
    private void postAction(String url, final int action, Long processId) {
        JSONObject data = new JSONObject();
        try {
            data.put("userId", SeekingApp.getInstance().getAppCore().getUserPrefs().getUserId());
            data.put("recordId", recordId);
            data.put("processId", processId);
            new HttpUtils().postJsonData(url, data, new HttpUtils.HttpResultCallback() {
                @Override
                public void onCallbackDo(JSONObject result) {
                    Gson gson = new Gson();
                    LogUtils.d(result.toString());
                    CodeData<Object> codeData = gson.fromJson(result.toString(),
                            new TypeToken<CodeData<Object>>() {
                            }.getType());
                    if ("200000".equals(codeData.getCode())) {
                        postDatahandler.sendEmptyMessage(action);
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
}
