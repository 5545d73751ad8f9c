/*
 * Loads and shows the detail of one hire record. onCreate binds the views, starts the loading
 * indicator and passes the long "recordId" extra to postData. postData sends that id and the
 * signed-in user's id as JSON to the interview-detail endpoint and parses the reply with Gson into
 * CodeData<ViewRecord>. Only the reply code "200000" fills the candidate section, the company job
 * section and the offer section, and wires the two rows to open job detail and resume preview.
 * Views are only touched in Runnables posted to the main thread, either through postDatahandler or
 * through the return button's post.
 */
package com.fenvivia.android.ui.fragment.message;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenvivia.android.R;
import com.fenvivia.android.app.SeekingApp;
import com.fenvivia.android.comm.Constant;
import com.fenvivia.android.data.CodeData;
import com.fenvivia.android.entity.JobPositionBean;
import com.fenvivia.android.entity.Offer;
import com.fenvivia.android.entity.UserInfoBean;
import com.fenvivia.android.entity.interview.InterviewHisInfo;
import com.fenvivia.android.entity.interview.ViewRecord;
import com.fenvivia.android.helper.HttpUtils;
import com.fenvivia.android.helper.LoaddingUtils;
import com.fenvivia.android.helper.StringUtils;
import com.fenvivia.android.ui.fragment.home.JobDetailActivity;
import com.fenvivia.android.ui.fragment.me.ResumePreviewActivity;
import com.trycatch.mysnackbar.Prompt;
import com.trycatch.mysnackbar.TSnackbar;

import jp.wasabeef.glide.transformations.CropCircleTransformation;
import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import org.json.JSONObject;

public class EnteryRecordDetailActivity extends AppCompatActivity{

   private ImageButton mibReturn;
    private TextView tvRencaiName;
    private TextView tvEduName;
    private TextView tvJobName;
    private TextView tvWorkProName;
    private TextView tvRecruitJobName;
    private TextView tvWorkProery;
    private TextView tvSalaryDesc;
    private ImageView ivUserAvatar;
    private ImageView ivCompanyLogo;
    private TextView tvJobCity;
    private TextView tvEnteryJobDesc;
    private TextView tvEnteryJobAddr;
    private TextView tvEnteryJobWelfare;
    private TextView tvEnteryJobSalary;
    private TextView tvInvalidateTime;
    private TextView tvEnteryDate;
    private TextView tvEnteryJob;
    private LinearLayout llEnteryJob;
    private LinearLayout llEnteryUser;
    private LoaddingUtils mLoadingUtils;
    /**
     * Built during field initialisation, so it binds to the Looper of the thread that creates the
     * activity, the main thread; Runnables posted from the network callback therefore run where
     * views may be changed.
     */
    private Handler postDatahandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_entery_record_detail);
        mLoadingUtils = new LoaddingUtils(this);
        // The loading indicator is stopped on any reply code or a timeout. On a parse failure it
        // keeps running.
        mLoadingUtils.start();
        mibReturn = (ImageButton) findViewById(R.id.ib_return);
        tvRencaiName = (TextView) findViewById(R.id.tv_rencai_name);
        tvEduName = (TextView) findViewById(R.id.tv_edu_name);
        tvJobName = (TextView) findViewById(R.id.tv_job_name);
        tvWorkProName = (TextView) findViewById(R.id.tv_work_propery_name);
        tvRecruitJobName = (TextView) findViewById(R.id.tv_recruit_job_name);
        tvWorkProery = (TextView) findViewById(R.id.tv_work_proery);
        tvSalaryDesc = (TextView) findViewById(R.id.tv_salary_desc);
        ivUserAvatar = (ImageView) findViewById(R.id.iv_user_avatar);
        ivCompanyLogo = (ImageView) findViewById(R.id.iv_company_logo);
        tvJobCity = (TextView) findViewById(R.id.tv_job_city);
        tvEnteryJobDesc = (TextView) findViewById(R.id.tv_entery_job_desc);
        tvEnteryJobAddr = (TextView) findViewById(R.id.tv_entery_job_addr);
        tvEnteryJobWelfare = (TextView) findViewById(R.id.tv_entery_job_welfare);
        tvEnteryJobSalary = (TextView) findViewById(R.id.tv_entery_job_salary);
        tvInvalidateTime = (TextView) findViewById(R.id.tv_invalidate_time);
        tvEnteryDate = (TextView) findViewById(R.id.tv_entery_date);
        tvEnteryJob = (TextView) findViewById(R.id.tv_entery_job);
        llEnteryJob = (LinearLayout) findViewById(R.id.ll_entery_job);
        llEnteryUser = (LinearLayout) findViewById(R.id.ll_entery_user);
        Intent intent = getIntent();
        // Bundle.getLong returns 0 when the key is absent, so a missing id is still sent, as
        // recordId 0.
        Long recordId = intent.getExtras().getLong("recordId");
        postData(recordId);
        mibReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    /**
     * Builds the request body {recordId, userId}, posts it, and reacts through the callback: on a
     * reply it parses and shows it or just stops the loader, and on a timeout it stops the loader
     * and shows an error bar.
     */
    private void postData(Long recordId){
        JSONObject data = new JSONObject();
        try {
            data.put("recordId",recordId);
            data.put("userId",SeekingApp.getInstance().getAppCore().getUserPrefs().getUserId());
            String url = "/v3/interview/getInterviewDetail";
            HttpUtils httpUtils = new HttpUtils();
            httpUtils.postJsonData(url, data,new HttpUtils.HttpResultCallback() {
                public void onCallbackDo(JSONObject response) {
                    System.out.println(response);
                    Gson gson = new Gson();
                    // The anonymous TypeToken subclass keeps the full generic type
                    // CodeData<ViewRecord>, so Gson builds a ViewRecord for the data field rather
                    // than a generic map.
                    final CodeData<ViewRecord> codeData = gson.fromJson(response.toString(), new TypeToken<CodeData<ViewRecord>>() {}.getType());
                    // Comparing from the literal side means a null code takes the else branch and
                    // only stops the loader.
                    if ("200000".equals(codeData.getCode())) {
                        postDatahandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mLoadingUtils.stop();
                                // viewRecord is final so the click listeners created below can
                                // capture it after this Runnable returns.
                                final ViewRecord viewRecord = codeData.getData();
                                UserInfoBean userBean = viewRecord.getRencaiInfo();
                                tvRencaiName.setText(userBean.getUserName());
                                // The avatar is loaded only for a non-blank relative path, which
                                // is appended to Constant.PORTRAIT_URL. Otherwise the ImageView
                                // keeps whatever its layout shows.
                                if (StringUtils.isNotBlank(userBean.getAvatarUrl())) {
                                    String avatarUrl = Constant.PORTRAIT_URL + userBean.getAvatarUrl();
                                    Glide.with(getBaseContext()).load(avatarUrl).bitmapTransform(new CropCircleTransformation(getBaseContext()))
                                            .crossFade(1000).into(ivUserAvatar);
                                }
                                tvEduName.setText(userBean.getEdu());
                                // The candidate's job position may be absent. In that case
                                // tvJobName is left unchanged rather than set to empty text.
                                if (userBean.getJobPosition() != null) {
                                    tvJobName.setText(userBean.getJobPosition().getPositionName());
                                }
                                tvWorkProName.setText(userBean.getWorkExp());
                                JobPositionBean jobPositionBean = viewRecord.getCompanyJobInfo();
                                tvRecruitJobName.setText(jobPositionBean.getPositionName());
                                tvWorkProery.setText(jobPositionBean.getWproperty());
                                tvSalaryDesc.setText(jobPositionBean.getSalaryDesc());
                                // The company logo shows the grey placeholder while loading and is
                                // cut with rounded corners of radius 30 and margin 0 on all four
                                // corners, then faded in over 1000 ms.
                                if (StringUtils.isNotBlank(jobPositionBean.getLogoUrl())) {
                                    String companyLogo = Constant.LOGO_LICENSE_URL + jobPositionBean.getLogoUrl();
                                    Glide.with(getBaseContext()).load(companyLogo).placeholder(R.drawable.logo_grey).bitmapTransform(new RoundedCornersTransformation(getBaseContext(), 30, 0, RoundedCornersTransformation.CornerType.ALL))
                                            .crossFade(1000).into(ivCompanyLogo);
                                }
                                tvJobCity.setText(jobPositionBean.getCityName());

                                //入职信息
                                InterviewHisInfo interviewInfo = viewRecord.getInterviewList().get(viewRecord.getInterviewList().size() - 1);
                                // interviewInfo is the last element of the interview list, so the
                                // list must hold at least one entry. Its offer supplies every
                                // field of the entry section below, shown as the raw strings from
                                // the reply.
                                Offer offer = interviewInfo.getOffer();
                                tvEnteryJob.setText(offer.getPositionName());
                                tvEnteryDate.setText(offer.getEntryTime());
                                tvInvalidateTime.setText(offer.getInvalidTime());
                                tvEnteryJobSalary.setText(offer.getSalaryId());
                                tvEnteryJobWelfare.setText(offer.getWelfare());
                                tvEnteryJobAddr.setText(offer.getCompanyAddress());
                                tvEnteryJobDesc.setText(offer.getEntryDesc());
                                // Both row listeners are attached only after a successful reply.
                                // Until then, and after any failed or timed-out request, tapping
                                // these rows does nothing.
                                llEnteryJob.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                            Intent intent = new Intent(getBaseContext(), JobDetailActivity.class);
                                            Bundle bundle1 = new Bundle();
                                            // JobDetailActivity receives the record's company id
                                            // as "companyId" and the job's own id as "id".
                                            bundle1.putLong("companyId", viewRecord.getCompanyId());
                                            bundle1.putLong("id", viewRecord.getCompanyJobInfo().getId());
                                            intent.putExtras(bundle1);
                                            startActivity(intent);
                                        }
                                });
                                llEnteryUser.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(getBaseContext(), ResumePreviewActivity.class);
                                        intent.putExtra("userId", viewRecord.getUserId());
                                        startActivity(intent);
                                    }
                                });

                            }
                        });
                    } else {
                        // Any code other than "200000" only stops the loader. No message is shown,
                        // and the fields keep their layout defaults.
                        postDatahandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mLoadingUtils.stop();
                            }
                        });
                    }
                }
                @Override
                public void onTimeout() {
                    // Posting through mibReturn runs the Runnable on the main thread, so the
                    // snackbar can be built there.
                    mibReturn.post(new Runnable() {
                        @Override
                        public void run() {
                            mLoadingUtils.stop();
                            TSnackbar snackbar = TSnackbar.make(getWindow().getDecorView(), getString(R.string.net_error_time), -1, 0);
                            snackbar.setPromptThemBackground(Prompt.ERROR).show();
                        }
                    });

                }
            });
        } catch (Exception e) {

        }
    }
}
