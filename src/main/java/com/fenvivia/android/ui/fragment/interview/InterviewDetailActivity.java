/*
 * Shows one interview record: it loads the record's detail from the server, fills a header with
 * the candidate and job data, lists the interview rounds in a recycler, and builds one action
 * button for each entry in the last round's button list. Every onResume calls postData; a
 * successful load stores viewRecord and sends message -1 to postDatahandler, which renders
 * everything on the main thread. A tap on a generated button goes through action(), which either
 * opens another screen with a bundle or calls postAction. A successful post sends the action
 * number to the same handler, which reloads the detail for the codes it lists. The event bus is
 * registered in onCreate and unregistered in onDestroy, and readData marks the record's badge as
 * read once per creation.
 */
package com.fenvivia.android.ui.fragment.interview;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenvivia.android.R;
import com.fenvivia.android.activity.OfferActivity;
import com.fenvivia.android.activity.Register2Activity;
import com.fenvivia.android.adpater.InterviewDetailAdapter;
import com.fenvivia.android.app.AppCore;
import com.fenvivia.android.app.SeekingApp;
import com.fenvivia.android.base.BaseAction;
import com.fenvivia.android.comm.Action;
import com.fenvivia.android.comm.AppPage;
import com.fenvivia.android.comm.CompanyStatus;
import com.fenvivia.android.comm.Constant;
import com.fenvivia.android.data.CodeData;
import com.fenvivia.android.entity.JobPositionBean;
import com.fenvivia.android.entity.UserInfoBean;
import com.fenvivia.android.entity.interview.Button;
import com.fenvivia.android.entity.interview.InterviewHisInfo;
import com.fenvivia.android.entity.interview.ViewRecord;
import com.fenvivia.android.event.ForceToExitEvent;
import com.fenvivia.android.event.HomeEvent;
import com.fenvivia.android.event.InterviewInfoChangeEvent;
import com.fenvivia.android.event.NoticeEvent;
import com.fenvivia.android.helper.HttpUtils;
import com.fenvivia.android.helper.ImageLoader;
import com.fenvivia.android.helper.ImageLoaderUtil;
import com.fenvivia.android.helper.LoaddingUtils;
import com.fenvivia.android.helper.StringUtils;
import com.fenvivia.android.helper.UiUtils;
import com.fenvivia.android.ui.fragment.home.JobDetailActivity;
import com.fenvivia.android.ui.fragment.interview.room.RencaiEnteryRoomActivity;
import com.fenvivia.android.ui.fragment.interview.room.ViewerEnteryRoomActivity;
import com.fenvivia.android.ui.fragment.me.CompanyInfoActivity;
import com.fenvivia.android.ui.fragment.me.EditCompanyInfoActivity;
import com.fenvivia.android.ui.fragment.me.ResumePreviewActivity;
import com.fenvivia.android.weiget.HintDialog;
import com.fenvivia.android.weiget.HintDialog2;
import com.trycatch.mysnackbar.Prompt;
import com.trycatch.mysnackbar.TSnackbar;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks for the return button and the two header rows. The generated action buttons get
 * their own anonymous listeners, which are built during rendering.
 */
public class InterviewDetailActivity extends BaseAction implements View.OnClickListener {

    private ImageButton ibReturn;
    private LRecyclerView lvInterviewDetail;
    private InterviewDetailAdapter interviewDetailAdapter;
    /**
     * The header layout is inflated once and handed to the LRecyclerViewAdapter as a header, so it
     * scrolls together with the round list; the header's text and image fields below are looked up
     * inside it.
     */
    private View mHeardView;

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
    /**
     * Lives in the activity layout, not in the header. Its children are the generated action
     * buttons, which are removed and rebuilt on every render.
     */
    private LinearLayout llOperBtn;

    private LinearLayout llPost;
    private LinearLayout llRencai;

    private LRecyclerViewAdapter mLRecyclerViewAdapter = null;

    /**
     * Taken from the extras with Bundle.getLong, so a missing extra gives 0. After each render it
     * is overwritten with the loaded record's id, so later reloads use the record endpoint even
     * when the screen was opened by invite code.
     */
    private Long recordId;
    /**
     * Set during rendering to the last round's process record id. action() receives the same id
     * directly from the button's listener.
     */
    private Long processId;
    /**
     * This and hrUserId stay null until a not-pass action or a non-HR send-offer action sets both
     * to the current user; postAction sends them, and once set they keep that value for later
     * posts.
     */
    private Long viewerUserId;
    private Long hrUserId;
    private Long companyId;
    private String inviteCode;
    /**
     * Chooses which page name readData reports when it marks the badge read.
     */
    private boolean isponsor;

    /**
     * These are copied from the last round's process record at the end of each render. When both
     * are non-blank, the accept actions post straight away instead of opening a picker screen.
     */
    private String viewDate;
    private String viewTime;

    private LoaddingUtils loaddingUtils;
    /**
     * Null until the first successful load. The header click cases check for null, while the
     * action buttons only exist after a render, so they always see a loaded record.
     */
    private ViewRecord viewRecord;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_interview_detail);

        // The loading indicator stays up until the handler's render step, a failure code or a
        // timeout in postData stops it.
        loaddingUtils = new LoaddingUtils(this);
        loaddingUtils.start();

        Intent intent = getIntent();
        // getExtras() must not be null here, so callers always have to pass at least one extra. An
        // absent recordId reads as 0, which makes postData use the invite-code endpoint.
        recordId = intent.getExtras().getLong("recordId");
        inviteCode = intent.getExtras().getString("inviteCode");
        isponsor = intent.getBooleanExtra("isponsor", false);

        ibReturn = (ImageButton) findViewById(R.id.ib_return);
        lvInterviewDetail = (LRecyclerView) findViewById(R.id.lv_interview_detail);

        // The content view is passed only to resolve the header's layout params; attachToRoot is
        // false because the recycler adapter adds the view itself.
        mHeardView = LayoutInflater.from(this).inflate(R.layout.header_interview_detail,
                (ViewGroup) findViewById(android.R.id.content), false);
        tvRencaiName = (TextView) mHeardView.findViewById(R.id.tv_rencai_name);
        tvEduName = (TextView) mHeardView.findViewById(R.id.tv_edu_name);
        tvJobName = (TextView) mHeardView.findViewById(R.id.tv_job_name);
        tvWorkProName = (TextView) mHeardView.findViewById(R.id.tv_work_propery_name);

        tvRecruitJobName = (TextView) mHeardView.findViewById(R.id.tv_recruit_job_name);
        tvWorkProery = (TextView) mHeardView.findViewById(R.id.tv_work_proery);
        tvCompanyName = (TextView) mHeardView.findViewById(R.id.tv_company_name);
        tvSalaryDesc = (TextView) mHeardView.findViewById(R.id.tv_salary_desc);
        ivUserAvatar = (ImageView) mHeardView.findViewById(R.id.iv_user_avatar);

        ivCompanyLogo = (ImageView) mHeardView.findViewById(R.id.iv_company_logo);
        ivInterviewResult = (ImageView) mHeardView.findViewById(R.id.iv_interview_result);
        llOperBtn = (LinearLayout) findViewById(R.id.ll_oper_btn);
        llPost = (LinearLayout) mHeardView.findViewById(R.id.ll_post);
        llRencai = (LinearLayout) mHeardView.findViewById(R.id.ll_rencai);

        ibReturn.setOnClickListener(this);

        interviewDetailAdapter = new InterviewDetailAdapter(this);
        mLRecyclerViewAdapter = new LRecyclerViewAdapter(interviewDetailAdapter);
        // The header is added before the adapter is set on the recycler, so the first layout
        // already includes it.
        mLRecyclerViewAdapter.addHeaderView(mHeardView);
        lvInterviewDetail.setAdapter(mLRecyclerViewAdapter);
        lvInterviewDetail.setLayoutManager(new LinearLayoutManager(this));
        // Pull-to-refresh and load-more are off because the whole record arrives in one response;
        // refreshes come from onResume, events and handler messages instead.
        lvInterviewDetail.setPullRefreshEnabled(false);
        lvInterviewDetail.setLoadMoreEnabled(false);
        ivCompanyLogo.setOnClickListener(this);
        ivUserAvatar.setOnClickListener(this);
        llPost.setOnClickListener(this);
        llRencai.setOnClickListener(this);

        // Registration enables onNoticeEvent; it is undone in onDestroy so that a destroyed screen
        // receives no events.
        EventBus.getDefault().register(this);

        // Runs once per creation, unlike postData, which runs on every resume and also performs
        // the first load right after onCreate.
        readData();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloading on every resume means that returning from a picker, offer or room screen shows
        // fresh state and rebuilds the action buttons that the tap disabled.
        postData();
        System.out.println(this.getClass() + "=================onResume==");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering comes first, so no event can reach onNoticeEvent once the adapter fields
        // below are cleared.
        EventBus.getDefault().unregister(this);

        viewRecord = null;
        // With the adapter set to null, the handler drops any late action message; a late load
        // message reaches its own null check and finishes.
        interviewDetailAdapter.clear();
        interviewDetailAdapter = null;
        mLRecyclerViewAdapter = null;
        lvInterviewDetail = null;
        System.out.println(this.getClass() + "=======onDestroy========");
    }

    private void postData() {
        JSONObject data = new JSONObject();
        try {
            data.put("userId", SeekingApp.getInstance().getAppCore().getUserPrefs().getUserId());
            data.put("recordId", recordId);
            data.put("inviteCode",inviteCode);
            String s = null;
            // The endpoint depends on how the screen was opened: recordId 0 (extra missing) uses
            // the invite-code lookup, and any positive id uses the record lookup. Both bodies
            // carry both keys.
            if(recordId != null && recordId > 0){
                s = "/v3/interview/getInterviewDetail";
            }else{
                s = "/v3/interview/getInterviewDetailByInviteCode";
            }

            // A success is handed to postDatahandler, and failure UI work is posted through
            // ibReturn, so all view changes run on the main thread.
            new HttpUtils().postJsonData(
                    s,
                    data, new HttpUtils.HttpResultCallback() {

                        @Override
                        public void onCallbackDo(JSONObject result) {
                            Gson gson = new Gson();
                            System.out.println(result.toString());

                            // The whole response is parsed as CodeData wrapping a ViewRecord; only
                            // code "200000" counts as success, and every other code shows the
                            // server's message.
                            final CodeData<ViewRecord> codeData = gson.fromJson(result.toString(), new TypeToken<CodeData<ViewRecord>>() {
                            }.getType());
                            if ("200000".equals(codeData.getCode())) {
                                viewRecord = codeData.getData();
                                // Message -1 marks a finished load; it is kept apart from the
                                // action codes that postAction sends, which are all handled by
                                // separate cases.
                                postDatahandler.sendEmptyMessage(-1);
                            } else {
                                // On a failure code the indicator stops, but viewRecord keeps its
                                // previous value, so an earlier render stays on screen.
                                ibReturn.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        loaddingUtils.stop();
                                        TSnackbar.make(getWindow().getDecorView(), codeData.getMessage(), -1, 0).setPromptThemBackground(Prompt.ERROR).show();
                                    }
                                });

                            }
                        }

                        @Override
                        public void onTimeout() {
                            ibReturn.post(new Runnable() {
                                @Override
                                public void run() {
                                    loaddingUtils.stop();
                                    TSnackbar.make(getWindow().getDecorView(), InterviewDetailActivity.this.getString(R.string.net_error_time), -1, 0).setPromptThemBackground(Prompt.ERROR).show();
                                }
                            });

                        }
                    });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports this record as read on the server, using the record id under the key rowId together
     * with the invite code.
     */
    private void readData() {
        JSONObject data = new JSONObject();
        try {

            data.put("userId", SeekingApp.getInstance().getAppCore().getUserPrefs().getUserId());
            data.put("rowId", recordId);
            data.put("inviteCode",inviteCode);
            // A sponsored record reports the SELL_ONESELF page, and any other record reports the
            // INVITED page.
            if (isponsor) {
                data.put("pageName", AppPage.SELL_ONESELF.name);
            } else {
                data.put("pageName", AppPage.INVITED.name);
            }

            new HttpUtils().postJsonData(
                    "/message/readBadge",
                    data, new HttpUtils.HttpResultCallback() {

                        @Override
                        public void onCallbackDo(JSONObject result) {
                            try {
                                if ("200000".equals(result.getString("code"))) {
                                    // Only a success code posts the change event, so other
                                    // subscribers refresh their badge state just after the server
                                    // has accepted the read.
                                    EventBus.getDefault().post(new InterviewInfoChangeEvent(true));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        // A timeout is ignored here; the badge simply stays unread until a later
                        // visit.
                        @Override
                        public void onTimeout() {
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ib_return:
                // Before finishing, user type 2 always posts ForceToExitEvent(10), and user type 0
                // does so only when the stored avatar URL is null or empty. onBackPressedSupport
                // repeats these same checks.
                if (AppCore.getInstance(this).getUserPrefs().getUserType() == 2) {
                    EventBus.getDefault().post(new ForceToExitEvent(10));
                }
                if (AppCore.getInstance(this).getUserPrefs().getUserType() == 0 && (AppCore.getInstance(this).getUserPrefs().getAvatarUrl() == null || "".equals(AppCore.getInstance(this).getUserPrefs().getAvatarUrl()))) {
                    EventBus.getDefault().post(new ForceToExitEvent(10));
                }
                finish();
                break;
            case R.id.ll_rencai: {
                // Before the first load there is no record to open, so the tap does nothing.
                if (viewRecord == null) {
                    break;
                }
                Intent intent = new Intent(this, ResumePreviewActivity.class);
                intent.putExtra("userId", viewRecord.getUserId());
                startActivity(intent);
                break;
            }
            case R.id.ll_post: {
                if (viewRecord == null) {
                    break;
                }
                // The job detail screen receives the company id and the record's job info id under
                // the key "id".
                Intent intent = new Intent(this, JobDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putLong("companyId", viewRecord.getCompanyId());
                bundle.putLong("id", viewRecord.getCompanyJobInfo().getId());
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            }
            default:
                break;
        }
    }

    /**
     * The first parameter is the platform widget, not the entity Button. The action value is
     * mapped through Action.getAction, and each case either posts to the server or opens a screen
     * that receives the shared bundle. When a screen is opened, the tapped button stays disabled
     * until the reload on return rebuilds it.
     */
    private void action(final android.widget.Button btn, final int action, final Long processId) {
        final Bundle bundle = new Bundle();
        // The button stays disabled after the tap, except while the reject dialog waits or after a
        // failed post. A successful action reloads the detail, and the reload rebuilds every button.
        btn.setEnabled(false);
        // This first switch only sets flags: next_round for the two next-round actions and
        // invitation for accepting an invitation. Every other action leaves the bundle empty at
        // this point.
        switch (Action.getAction(action)) {
            case PENDING_NEXT:
            case NEXT_ROUND:
                bundle.putBoolean("next_round", true);
                break;
            case ACCEPT_INVITATION:
                bundle.putBoolean("invitation", true);
                break;
        }

        // The current user is compared with the record's user, the id that is also passed as
        // renaiId when entering a room. Several branches below change their target based on this
        // comparison.
        Long curUserId = SeekingApp.getInstance().getAppCore().getUserPrefs().getUserId();
        switch (Action.getAction(action)) {
            case PENDING_NEXT:
            case NEXT_ROUND:
                // Only when the current user is not the record's user does this open the viewer
                // picker and break. Otherwise there is no break, so control falls into the
                // accept-invitation block below.
                if (!curUserId.equals(viewRecord.getUserId())) {
                    Intent intent = new Intent(getBaseContext(), InviteSelViewerActivity.class);
                    bundle.putLong("recordId", recordId);
                    bundle.putLong("processId", processId);
                    bundle.putLong("companyId", viewRecord.getCompanyId());
                    bundle.putLong("positionId", viewRecord.getCompanyJobInfo().getId());
                    intent.putExtra("bundle", bundle);
                    startActivity(intent);
                    break;
                }
            // Reached both directly and by fall-through from the next-round actions when the
            // current user is the record's user.
            case ACCEPT_INVITATION: {

                int round = 0;
                if (viewRecord.getInterviewList() != null) {
                    round = viewRecord.getInterviewList().size();
                }
                // Example: the current user is the record's user and the list holds 2 rounds, so
                // acceptRetest is posted directly. With one round, or for another user, the time
                // picker opens instead.
                if (curUserId.equals(viewRecord.getUserId()) && round > 1) {
                    postAction("/v3/interview/acceptRetest", action, processId);
                } else {
                    Intent intent = new Intent(getBaseContext(), InviteSelViewTimeActivity.class);
                    bundle.putLong("recordId", recordId);
                    bundle.putLong("processId", processId);
                    bundle.putLong("companyId", viewRecord.getCompanyId());
                    // The interviewer is read from the first round, so the interview list must
                    // hold at least one entry on this path.
                    bundle.putLong("viewerId", viewRecord.getInterviewList().get(0).getProcessRecord().getInterviewerId());
                    bundle.putLong("positionId", viewRecord.getCompanyJobInfo().getId());
                    intent.putExtra("bundle", bundle);
                    startActivity(intent);
                }
                break;
            }
            case VIEW_OFFER: {
                Intent intent = new Intent(getBaseContext(), OfferActivity.class);
                // The record id is taken from the loaded record; after a render it equals the
                // recordId field.
                bundle.putLong("recordId", viewRecord.getRecordId());

                intent.putExtra("bundle", bundle);
                startActivity(intent);
                break;
            }
            case CANCEL_INVITATION: {
                System.out.println("取消自荐");
                postAction("/v3/interview/cancelInvite", action, processId);
                break;
            }
            case DISCARD: {
                // The button is enabled again at once, so choosing "no" in the dialog leaves it
                // usable; only a confirmation disables it again and sends the reject.
                btn.setEnabled(true);
                HintDialog dialog = new HintDialog(this);
                dialog.hintTitle();
                dialog.setmTvHint("确认拒绝？");
                dialog.setmTvOk("是");
                dialog.setmTvCancal("否");
                dialog.setOnClickListening(new HintDialog.OnClickListening() {
                    @Override
                    public void onClick() {
                        btn.setEnabled(false);
                        postAction("/v3/interview/rejectInvite", action, processId);
                    }
                });
                dialog.show();
                break;
            }
            case B_ACCEPT_INVITE: {

                // When the last round already has both a date and a time, the accept is posted
                // directly; otherwise the viewer picker opens to choose them.
                if (StringUtils.isNotBlank(viewDate) && StringUtils.isNotBlank(viewTime)) {
                    postAction("/v3/interview/acceptInvite", action, processId);
                } else {
                    Intent intent = new Intent(getBaseContext(), InviteSelViewerActivity.class);
                    bundle.putLong("recordId", recordId);
                    bundle.putLong("processId", processId);
                    bundle.putLong("companyId", viewRecord.getCompanyId());
                    bundle.putLong("positionId", viewRecord.getCompanyJobInfo().getId());
                    intent.putExtra("bundle", bundle);
                    startActivity(intent);
                }
                break;
            }
            case AGAIN_INVITATION: {
                // This uses the same date-and-time test as the branch above, but falls back to the
                // time picker instead of the viewer picker.
                if (StringUtils.isNotBlank(viewDate) && StringUtils.isNotBlank(viewTime)) {
                    postAction("/v3/interview/acceptInvite", action, processId);
                } else {
                    Intent intent = new Intent(getBaseContext(), InviteSelViewTimeActivity.class);
                    bundle.putLong("recordId", recordId);
                    bundle.putLong("processId", processId);
                    bundle.putLong("companyId", viewRecord.getCompanyId());
                    bundle.putLong("positionId", viewRecord.getCompanyJobInfo().getId());
                    intent.putExtra("bundle", bundle);
                    startActivity(intent);
                }
                break;
            }
            case ENTER_ROOM: {
                Intent intent;
                // The record's user enters the candidate-side room, and everyone else enters the
                // viewer-side room; both receive the same bundle keys.
                if (curUserId.equals(viewRecord.getUserId())) {
                    intent = new Intent(this, RencaiEnteryRoomActivity.class);
                } else {
                    intent = new Intent(this, ViewerEnteryRoomActivity.class);
                }
                bundle.putLong("recordId", recordId);
                bundle.putLong("processId", processId);
                bundle.putLong("companyId", viewRecord.getCompanyId());
                // The key is spelled "renaiId", and the room screens must read it by exactly this
                // name.
                bundle.putLong("renaiId", viewRecord.getUserId());
                intent.putExtra("bundle", bundle);
                startActivity(intent);
                break;
            }
            case PENDING_UNPASS:
            case NOT_PASS: {
                // Both ids are set to the current user before the post. Because they are fields,
                // they are also sent by every later postAction from this screen.
                viewerUserId = SeekingApp.getInstance().getAppCore().getUserPrefs().getUserId();
                hrUserId = SeekingApp.getInstance().getAppCore().getUserPrefs().getUserId();
                postAction("/v3/interview/notpass", action, processId);
                break;
            }
            case SEND_OFFER:
            case PENDING_OFFER: {
                // Only the record's HR user opens the offer form; every other user posts sendOffer
                // directly with both ids set to themselves.
                if (curUserId.equals(viewRecord.getHrUserId())) {
                    Intent intent = new Intent(this, SendOfferActivity.class);
                    bundle.putLong("recordId", recordId);
                    bundle.putLong("processId", processId);
                    bundle.putLong("companyId", viewRecord.getCompanyId());
                    // The candidate name and job name are read back from the header text views, so
                    // this depends on a render having filled them.
                    bundle.putString("userName", tvRencaiName.getText().toString());
                    bundle.putLong("positionId", viewRecord.getCompanyPositionId());
                    bundle.putString("jobName", tvRecruitJobName.getText().toString());
                    bundle.putString("address", viewRecord.getCompanyJobInfo().getAddress());
                    bundle.putLong("rencaiId", viewRecord.getUserId());

                    intent.putExtra("bundle", bundle);
                    startActivity(intent);
                } else {
                    viewerUserId = SeekingApp.getInstance().getAppCore().getUserPrefs().getUserId();
                    hrUserId = SeekingApp.getInstance().getAppCore().getUserPrefs().getUserId();
                    postAction("/v3/interview/sendOffer", action, processId);
                }
                break;
            }
        }
    }

    /**
     * Posts one action for the current record and process. On a success code it forwards the
     * action value to the handler as the message code, which decides how the screen refreshes.
     * On a failure code or a timeout it re-enables the action buttons and shows an error.
     */
    private void postAction(String url, final int action, Long processId) {
        final JSONObject data = new JSONObject();
        try {
            data.put("userId", SeekingApp.getInstance().getAppCore().getUserPrefs().getUserId());
            data.put("recordId", recordId);
            data.put("processId", processId);
            data.put("viewerUserId", viewerUserId);
            data.put("hrUserId", hrUserId);
            // viewRecord must already be loaded. A null viewerUserId or hrUserId makes Android's
            // JSONObject.put drop that key, so the body simply leaves them out until they are set.
            data.put("companyId", viewRecord.getCompanyId());

            new HttpUtils().postJsonData(url, data, new HttpUtils.HttpResultCallback() {

                @Override
                public void onCallbackDo(JSONObject result) {
                    Gson gson = new Gson();
                    final CodeData<Object> codeData = gson.fromJson(result.toString(), new TypeToken<CodeData<Object>>() {
                    }.getType());
                    if ("200000".equals(codeData.getCode())) {
                        // The action number becomes the message code. Example: action 3 reaches
                        // the reload-only case, while a code that no case lists does nothing, and
                        // the buttons then stay disabled.
                        postDatahandler.sendEmptyMessage(action);
                    } else {
                        ibReturn.post(new Runnable() {
                            @Override
                            public void run() {
                                // Every generated button is re-enabled, not only the tapped one,
                                // because each of them may have been disabled by an earlier tap.
                                enableActionButtons();
                                TSnackbar.make(getWindow().getDecorView(), codeData.getMessage(), -1, 0).setPromptThemBackground(Prompt.ERROR).show();
                            }
                        });
                    }
                }

                @Override
                public void onTimeout() {
                    ibReturn.post(new Runnable() {
                        @Override
                        public void run() {
                            enableActionButtons();
                            TSnackbar.make(getWindow().getDecorView(), InterviewDetailActivity.this.getString(R.string.net_error_time), -1, 0).setPromptThemBackground(Prompt.ERROR).show();
                        }
                    });
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Walks the current children of the button row; after a render those children are exactly the
     * generated action buttons.
     */
    private void enableActionButtons() {
        for (int i = 0; i < llOperBtn.getChildCount(); i++) {
            llOperBtn.getChildAt(i).setEnabled(true);
        }
    }

    /**
     * The handler is created during field initialisation on the main thread, so it is bound to the
     * main looper and every message below runs on the UI thread.
     */
    private Handler postDatahandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // After onDestroy the adapter is null, so late action codes are dropped here; -1
            // passes through to its own null check in the render case.
            if (msg.what != -1 && interviewDetailAdapter == null) {
                return;
            }
            switch (msg.what) {
                // Action 1 reloads the detail, posts HomeEvent(2), and for a user who came in by
                // invite code without a stored avatar, it also offers a dialog that opens
                // registration and closes this screen.
                case 1: {
                    interviewDetailAdapter.clear();
                    postData();

                    EventBus.getDefault().post(new HomeEvent(2));

                    // An invite code together with a null or empty avatar URL is the test used
                    // here and in case 2 to pick out that kind of user.
                    if (inviteCode != null && (AppCore.getInstance(InterviewDetailActivity.this).getUserPrefs().getAvatarUrl() == null || "".equals(AppCore.getInstance(InterviewDetailActivity.this).getUserPrefs().getAvatarUrl()))) {
                        HintDialog2 dialog = new HintDialog2(InterviewDetailActivity.this);
                        dialog.hintTitle();
                        dialog.setTitle("接受成功");
                        dialog.setmTvHint("您的默认账号为手机号码，密码为邀约码。马上去完善个人资料吧!");
                        dialog.setmTvOk("去完善");
                        dialog.setOnClickListening(new HintDialog2.OnClickListening() {
                            @Override
                            public void onClick() {
                                Intent intent = new Intent(InterviewDetailActivity.this, Register2Activity.class);
                                intent.putExtra("isInterview", true);
                                startActivity(intent);
                                finish();
                            }
                        });
                        dialog.show();
                    }
                    break;
                }
                // These action codes need nothing beyond clearing the round list and reloading the
                // record.
                case 8:
                case 9:
                case 23:
                case 12:
                case 3:
                case 11: {
                    interviewDetailAdapter.clear();
                    postData();
                    break;
                }
                // For the invite-code user without an avatar, action 2 posts the exit event and
                // closes the screen; for anyone else it reloads like the cases above.
                case 2:
                    if (inviteCode != null && (AppCore.getInstance(InterviewDetailActivity.this).getUserPrefs().getAvatarUrl() == null || "".equals(AppCore.getInstance(InterviewDetailActivity.this).getUserPrefs().getAvatarUrl()))) {
                        EventBus.getDefault().post(new ForceToExitEvent(10));
                        finish();
                    } else {
                        interviewDetailAdapter.clear();
                        postData();
                    }
                    break;


                // This is the render step for a load that postData finished. It runs on every
                // load, so it must fully reset the round list and the button row first.
                case -1:
                    loaddingUtils.stop();
                    // A success response without data leaves viewRecord null, and a destroyed
                    // screen has no adapter; in both cases the screen just finishes.
                    if (viewRecord == null || interviewDetailAdapter == null) {
                        finish();
                    } else {
                        // The old buttons are removed first; without this, each resume would
                        // append another full set of buttons.
                        llOperBtn.removeAllViews();
                        if (interviewDetailAdapter != null) {
                            interviewDetailAdapter.clear();
                        }
                        // Caching the id here turns later invite-code reloads into record-id
                        // reloads.
                        recordId = viewRecord.getRecordId();
                        companyId = viewRecord.getCompanyId();

                        UserInfoBean userBean = viewRecord.getRencaiInfo();
                        tvRencaiName.setText(userBean.getUserName());
                        if (StringUtils.isNotBlank(userBean.getAvatarUrl())) {
                            // The server returns a relative avatar path; it is prefixed with the
                            // portrait base URL and loaded as a circle image.
                            String avatarUrl = Constant.PORTRAIT_URL + userBean.getAvatarUrl();
                            ImageLoaderUtil imageLoaderUtil = new ImageLoaderUtil();
                            ImageLoader imageLoader = new ImageLoader.Builder().imgView(ivUserAvatar).url(avatarUrl).build();
                            imageLoaderUtil.loadCircleImage(InterviewDetailActivity.this, imageLoader);
                        }
                        tvEduName.setText(userBean.getEdu());
                        if (userBean != null) {
                            tvJobName.setText(userBean.getPositionName());
                        }
                        tvWorkProName.setText(userBean.getWorkExp());

                        JobPositionBean jobPositionBean = viewRecord.getCompanyJobInfo();
                        tvRecruitJobName.setText(jobPositionBean.getPositionName());

                        tvCompanyName.setText(jobPositionBean.getCompanyName());
                        tvWorkProery.setText(jobPositionBean.getWproperty());
                        tvSalaryDesc.setText(jobPositionBean.getSalaryDesc());

                        if (StringUtils.isNotBlank(jobPositionBean.getLogoUrl())) {
                            String companyLogo = Constant.LOGO_LICENSE_URL + jobPositionBean.getLogoUrl();
                            ImageLoaderUtil imageLoaderUtil = new ImageLoaderUtil();
                            ImageLoader imageLoader = new ImageLoader.Builder().imgView(ivCompanyLogo).url(companyLogo).build();
                            imageLoaderUtil.loadCircleImage(InterviewDetailActivity.this, imageLoader);
                        }

                        // Values 1, 0 and 3 choose the pass, no-pass and undetermined drawables;
                        // any other value leaves whatever image the view already had.
                        switch (viewRecord.getResultStatus()) {
                            case 1: {
                                ivInterviewResult.setImageResource(R.drawable.ic_pass);
                                break;
                            }
                            case 0: {
                                ivInterviewResult.setImageResource(R.drawable.ic_no_pass);
                                break;
                            }
                            case 3: {
                                ivInterviewResult.setImageResource(R.drawable.ic_undetermined);
                                break;
                            }
                        }

                        interviewDetailAdapter.addAll(viewRecord.getInterviewList());
                        interviewDetailAdapter.setUserId(viewRecord.getUserId());
                        // The adapter receives the company logo URL as its avatar URL; it is
                        // checked only for null here, unlike the blank check used for the header
                        // logo.
                        if (jobPositionBean.getLogoUrl() != null) {
                            String avUrl = Constant.LOGO_LICENSE_URL + jobPositionBean.getLogoUrl();
                            interviewDetailAdapter.setAvatarUrl(avUrl);
                        }
                        // The list size is handed to refreshComplete, and the wrapper adapter is
                        // then told that the data changed, so both the header and the rows redraw.
                        lvInterviewDetail.refreshComplete(viewRecord.getInterviewList().size());
                        mLRecyclerViewAdapter.notifyDataSetChanged();

                        // Buttons come only from the last round, so the interview list must be
                        // non-empty here. Example: with 3 rounds, the third round's buttons and
                        // process record are used.
                        final InterviewHisInfo interviewHisInfo = viewRecord.getInterviewList().get(viewRecord.getInterviewList().size() - 1);
                        List<Button> btnList = interviewHisInfo.getButtonList();
                        if (btnList != null && !btnList.isEmpty()) {
                            for (final Button obtn : btnList) {
                                final android.widget.Button btn = new android.widget.Button(getBaseContext());
                                // Every button in one render sets the same value, the last round's
                                // process id.
                                processId = interviewHisInfo.getProcessRecord().getId();
                                btn.setText(obtn.getTxt());
                                btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                                btn.setTextColor(getResources().getColor(R.color.white));
                                btn.setBackground(getResources().getDrawable(R.drawable.btn_bottom));

                                // A weight of 1 with wrap-content width makes the buttons share
                                // the row's width evenly, each 40dp tall and with a 1px side
                                // margin.
                                LinearLayout.LayoutParams btnLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, UiUtils.dip2px(40), 1);
                                btnLayoutParams.gravity = Gravity.CENTER;
                                btnLayoutParams.setMargins(1, 0, 1, 0);
                                btn.setLayoutParams(btnLayoutParams);
                                btn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // Example: a stored company id of -1 or null skips the
                                        // check, and the action runs. Any other id requires the
                                        // user's company status to equal the PASSED ordinal before
                                        // the action runs.
                                        if (SeekingApp.getInstance().getAppCore().getUserPrefs().getCompanyId() != null && SeekingApp.getInstance().getAppCore().getUserPrefs().getCompanyId() != -1) {
                                            if (CompanyStatus.PASSED.ordinal() == SeekingApp.getInstance().getAppCore().getUserInfo().getCompanyStatus()) {
                                                action(btn, obtn.getAction(), interviewHisInfo.getProcessRecord().getId());
                                            } else {
                                                // An unapproved company with a positive id gets a
                                                // snackbar that links to the company info screen;
                                                // any other id gets a dialog that leads to editing
                                                // the company info.
                                                if (AppCore.getInstance(InterviewDetailActivity.this).getUserPrefs().getCompanyId() != null && AppCore.getInstance(InterviewDetailActivity.this).getUserPrefs().getCompanyId() > 0) {
                                                    TSnackbar.make(getWindow().getDecorView(), "企业认证通过后才能进行该操作", 0, 0).setPromptThemBackground(Prompt.ERROR).setAction("查看", new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View view) {
                                                            Intent intent = new Intent(InterviewDetailActivity.this, CompanyInfoActivity.class);
                                                            startActivity(intent);
                                                        }
                                                    }).show();
                                                } else {
                                                    // This dialog only navigates; the tapped action is
                                                    // not run and the button is not disabled.
                                                    HintDialog dialog = new HintDialog(InterviewDetailActivity.this);
                                                    dialog.setmTvTitle("企业未认证");
                                                    dialog.setmTvHint("您未认证去企业信息");
                                                    dialog.setmTvOk("去认证");
                                                    dialog.setmTvCancal("下次吧");
                                                    dialog.setOnClickListening(new HintDialog.OnClickListening() {
                                                        @Override
                                                        public void onClick() {
                                                            //跳转去企业认证
                                                            Intent intentRZ = new Intent(InterviewDetailActivity.this, EditCompanyInfoActivity.class);
                                                            startActivity(intentRZ);
                                                        }
                                                    });
                                                    dialog.show();
                                                }
                                            }
                                        } else {
                                            action(btn, obtn.getAction(), interviewHisInfo.getProcessRecord().getId());
                                        }

                                    }
                                });
                                llOperBtn.addView(btn);
                            }
                        } else {
                            llOperBtn.removeAllViews();
                        }

                        // These are read by the accept branches in action() to decide whether to
                        // post directly or to open a picker.
                        viewDate = interviewHisInfo.getProcessRecord().getDate();
                        viewTime = interviewHisInfo.getProcessRecord().getTime();
                    }
                    break;

            }
        }
    };

    /**
     * Runs on the main thread and reloads only when the notice names this activity's class, so
     * notices meant for other screens are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNoticeEvent(final NoticeEvent event) {
        if (InterviewDetailActivity.class.getName().equals(event.className)) {
            interviewDetailAdapter.clear();
            postData();
        }
    }

    /**
     * Repeats the return button's exit-event checks after the default back handling, so leaving by
     * the system back key posts the same events.
     */
    @Override
    public void onBackPressedSupport() {
        super.onBackPressedSupport();

        if (AppCore.getInstance(this).getUserPrefs().getUserType() == 2) {
            EventBus.getDefault().post(new ForceToExitEvent(10));
        }
        if (AppCore.getInstance(this).getUserPrefs().getUserType() == 0 && (AppCore.getInstance(this).getUserPrefs().getAvatarUrl() == null || "".equals(AppCore.getInstance(this).getUserPrefs().getAvatarUrl()))) {
            EventBus.getDefault().post(new ForceToExitEvent(10));
        }
    }
}
