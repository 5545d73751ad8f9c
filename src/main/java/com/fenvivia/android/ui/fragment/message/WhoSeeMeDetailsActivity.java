/*
 * Shows one company's profile header and its list of published jobs, both keyed by the "companyId"
 * intent extra. onCreate binds the views, builds the list adapter over mData, reads the id and
 * then fires two independent POST requests. loadData fills the header through dataToView and is
 * the only path that stops the loading indicator. loadPData appends parsed jobs to mData. Every
 * response is posted back through mIvBack before touching views. Tapping the header opens the
 * company info screen, and tapping a row opens that job's detail.
 */
package com.fenvivia.android.ui.fragment.message;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenvivia.android.R;
import com.fenvivia.android.adpater.baselistadapter.CommonAdapter;
import com.fenvivia.android.adpater.baselistadapter.ViewHolder;
import com.fenvivia.android.app.SeekingApp;
import com.fenvivia.android.comm.Constant;
import com.fenvivia.android.data.CodeData;
import com.fenvivia.android.entity.JobPositionBean;
import com.fenvivia.android.entity.WhoSeeMeDetailBean;
import com.fenvivia.android.helper.HttpUtils;
import com.fenvivia.android.helper.LoaddingUtils;
import com.fenvivia.android.ui.fragment.company.CompanyInfoActivity;
import com.fenvivia.android.ui.fragment.home.JobDetailActivity;
import com.trycatch.mysnackbar.Prompt;
import com.trycatch.mysnackbar.TSnackbar;

import java.util.ArrayList;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描述：谁看过我详情页面
 */

public class WhoSeeMeDetailsActivity extends AppCompatActivity {

    private ListView mLv;
    private ImageView mIvBack;
    private LoaddingUtils loaddingUtils;
    /**
     * Company id from the intent, -1 when the extra is missing; both requests and both click
     * handlers read it.
     */
    private long mCompanyId;
    private ImageView mIvAvatar;
    private ImageView mIvLogo;
    private TextView mTvAvatar;
    private TextView mTvCompany;
    private TextView mTvInfo;
    private TextView mTvWelfare;
    private RelativeLayout mRlCompanyInfo;
    private CommonAdapter<JobPositionBean> mAdapter;
    /**
     * Backing list handed to mAdapter; loadPData adds rows here and then calls
     * notifyDataSetChanged.
     */
    private ArrayList<JobPositionBean> mData;
    private TextView mTvPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_who_see_me_details);
        //初始化loading
        loaddingUtils = new LoaddingUtils(this);
        loaddingUtils.start();

        mLv = (ListView) findViewById(R.id.lv_whoseemed);
        mIvBack = (ImageView) findViewById(R.id.iv_whoseemed_back);
        mIvAvatar = (ImageView) findViewById(R.id.iv_whoseemed_avatar);
        mIvLogo = (ImageView) findViewById(R.id.iv_whoseemed_companylogo);
        mTvAvatar = (TextView) findViewById(R.id.tv_whoseemed_avatarname);
        mTvCompany = (TextView) findViewById(R.id.tv_whoseemed_companyname);
        mTvInfo = (TextView) findViewById(R.id.tv_whoseemed_info);
        mTvPosition = (TextView) findViewById(R.id.tv_whoseemed_p);
        mTvWelfare = (TextView) findViewById(R.id.tv_whoseemed_welfare);
        mRlCompanyInfo = (RelativeLayout) findViewById(R.id.rl_whoseemed_companyinfo);
        // mCompanyId is read when the click happens, so assigning it later in onCreate still takes
        // effect here.
        mRlCompanyInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(WhoSeeMeDetailsActivity.this, CompanyInfoActivity.class);
                intent.putExtra("companyId", mCompanyId);
                startActivity(intent);
            }
        });

        // position indexes straight into mData; the job id and company id both travel as longs in
        // one Bundle.
        mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Intent intent = new Intent(WhoSeeMeDetailsActivity.this, JobDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putLong("companyId", mCompanyId);
                bundle.putLong("id", mData.get(position).getId());
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        mData = new ArrayList<>();
        mAdapter = new CommonAdapter<JobPositionBean>(WhoSeeMeDetailsActivity.this, mData, R.layout.item_position_in_whoseeme) {
            @Override
            public void convert(ViewHolder helper, int position, JobPositionBean item) {
                helper.setText(R.id.tv_itempwsm_position, item.getPositionName());
                // Joins three fields with "|", e.g. city "Shanghai", experience "3-5 years",
                // education "Bachelor" gives "Shanghai|3-5 years|Bachelor".
                helper.setText(R.id.tv_itempwsm_content, item.getCityName() + "|" + item.getWorkExp() + "|" + item.getEdu());
                helper.setText(R.id.tv_itempwsm_money, item.getSalaryDesc());
                helper.setText(R.id.tv_itempwsm_time, item.getCreateTime());
            }
        };
        mLv.setAdapter(mAdapter);

        // Must run before loadData and loadPData, because both put this value into their request
        // bodies.
        mCompanyId = getIntent().getLongExtra("companyId", -1);
        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // The two requests are independent and may complete in either order.
        loadData();
        loadPData();
    }

    /**
     * Posts the company id to the company-info endpoint and renders the returned bean into the
     * header.
     */
    private void loadData() {
        JSONObject data = new JSONObject();
        try {
            data.put("companyId", mCompanyId);
            new HttpUtils().postJsonData("/company/getCompanyInfo", data, new HttpUtils.HttpResultCallback() {
                @Override
                public void onCallbackDo(JSONObject result) {
                    try {
                        // Success is the string code "200000"; any other code shows the server's
                        // "message" in an error snackbar.
                        if (result.getString("code").equals("200000")) {
                            Gson gson = new Gson();
                            // The whole response is parsed into the CodeData wrapper, and getData
                            // yields the WhoSeeMeDetailBean.
                            final CodeData<WhoSeeMeDetailBean> codeData = gson.fromJson(result.toString(), new TypeToken<CodeData<WhoSeeMeDetailBean>>() {
                                    }.getType());
                            // View.post runs the Runnable on the UI thread, whichever thread
                            // delivered the callback.
                            mIvBack.post(new Runnable() {
                                @Override
                                public void run() {
                                    loaddingUtils.stop();
                                    dataToView(codeData.getData());
                                }
                            });
                        } else {
                            final String msg = result.getString("message");
                            mIvBack.post(new Runnable() {
                                @Override
                                public void run() {
                                    loaddingUtils.stop();
                                    TSnackbar snackbar = TSnackbar.make(getWindow().getDecorView(), msg, -1, 0);
                                    snackbar.setPromptThemBackground(Prompt.ERROR);
                                    snackbar.show();
                                }
                            });
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onTimeout() {
                    // On timeout the indicator is stopped and the net_error_time string is shown
                    // as an error snackbar.
                    mIvBack.post(new Runnable() {
                        @Override
                        public void run() {
                            loaddingUtils.stop();
                            TSnackbar snackbar = TSnackbar.make(getWindow().getDecorView(), getString(R.string.net_error_time), -1, 0);
                            snackbar.setPromptThemBackground(Prompt.ERROR);
                            snackbar.show();
                        }
                    });
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the company id to the published-jobs endpoint and appends the returned jobs to the
     * list.
     */
    private void loadPData() {
        JSONObject data = new JSONObject();
        try {
            data.put("companyId", mCompanyId);
            new HttpUtils().postJsonData("/companyJob/findPublishJobByCompany", data, new HttpUtils.HttpResultCallback() {
                @Override
                public void onCallbackDo(JSONObject result) {
                    try {
                        // Non-success codes are ignored here, with no snackbar and no change to
                        // the list.
                        if (result.getString("code").equals("200000")) {
                            // Jobs sit under data.elements; that array is re-serialized and parsed
                            // by Gson into JobPositionBean objects.
                            JSONArray elements = result.getJSONObject("data").getJSONArray("elements");
                            Gson gson = new Gson();
                            final ArrayList<JobPositionBean> datas = gson.fromJson(elements.toString(), new TypeToken<ArrayList<JobPositionBean>>() {
                            }.getType());
                            // mData is changed on the UI thread, right before notifyDataSetChanged.
                            mIvBack.post(new Runnable() {
                                @Override
                                public void run() {
                                    // addAll appends rather than replaces, so running this request
                                    // twice would list each job twice.
                                    mData.addAll(datas);
                                    mAdapter.notifyDataSetChanged();
                                }
                            });
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onTimeout() {
                    // Unlike loadData's timeout, this one only shows the snackbar and leaves the
                    // loading indicator alone.
                    mIvBack.post(new Runnable() {
                        @Override
                        public void run() {
                            TSnackbar snackbar = TSnackbar.make(getWindow().getDecorView(), getString(R.string.net_error_time), -1, 0);
                            snackbar.setPromptThemBackground(Prompt.ERROR);
                            snackbar.show();
                        }
                    });
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the header texts from the bean and loads the company logo.
     */
    private void dataToView(WhoSeeMeDetailBean data) {

        mTvWelfare.setText(data.getWelfare());
        mTvAvatar.setText(data.getHrUserName());
        // Example: industry "IT", ranges "50-150" and property "Private" show as
        // "IT|50-150|Private".
        mTvInfo.setText(data.getJobIndustry() + "|" + data.getRanges() + "|" + data.getProperty());
        mTvCompany.setText(data.getShortName());
        // The logo URL is Constant.LOGO_LICENSE_URL plus the bean's logoUrl. Glide rounds the
        // corners with radius 10 and margin 0 and caches on disk.
        Glide.with(SeekingApp.getApplication()).load(Constant.LOGO_LICENSE_URL + data.getLogoUrl()).bitmapTransform(new RoundedCornersTransformation(SeekingApp.getApplication(), 10, 0)).diskCacheStrategy(DiskCacheStrategy.ALL).crossFade().into(mIvLogo);
    }


}
