/*
 * Activity that lets the user pick a day on a calendar and then a time slot on that day, and
 * returns both to the activity that started it. Tapping a date formats it as year-month-day,
 * stores it in mDay, and posts it to the time-period endpoint along with the viewer, company and
 * optional record ids. A success reply fills the schedule list on the main thread. Tapping a list
 * item stores its string in mHour. Save needs an hour, then returns "day hour" with result code 3.
 */
package com.fenvivia.android.ui.fragment.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenvivia.android.R;
import com.fenvivia.android.adpater.ScheduleAdapter;
import com.fenvivia.android.app.SeekingApp;
import com.fenvivia.android.base.BaseAction;
import com.fenvivia.android.data.CascadeElementData;
import com.fenvivia.android.data.CodeData;
import com.fenvivia.android.helper.HttpUtils;
import com.fenvivia.android.helper.LogUtils;
import com.fenvivia.android.weiget.rili.OnCalendarClickListener;
import com.fenvivia.android.weiget.rili.schedule.ScheduleLayout;
import com.fenvivia.android.weiget.rili.schedule.ScheduleRecyclerView;
import com.trycatch.mysnackbar.Prompt;
import com.trycatch.mysnackbar.TSnackbar;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class TimeSelectActivity extends BaseAction implements View.OnClickListener, OnCalendarClickListener {

    private ImageView mIvBack;
    private ImageView mIvSave;
    private TextView mTvTime;
    private ScheduleLayout mSl;
    private ScheduleRecyclerView rvScheduleList;
    private ScheduleAdapter mScheduleAdapter;
    private String mHour;
    private String mDay;
    private long mViewerUserId;
    /**
     * -1 means the extra was not supplied; loadData then leaves recordId out of the request.
     */
    private long recordId = -1;
    /**
     * When still -1, loadData sends the company id from the user preferences instead.
     */
    private long companyId = -1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time_select);

        recordId = getIntent().getLongExtra("recordId", -1);
        companyId = getIntent().getLongExtra("companyId", -1);
        mIvBack = (ImageView) findViewById(R.id.iv_selectdate_back);
        mIvBack.setOnClickListener(this);
        mIvSave = (ImageView) findViewById(R.id.iv_selectdate_save);
        mIvSave.setOnClickListener(this);
        mTvTime = (TextView) findViewById(R.id.tv_selectdate_time);


        mSl = (ScheduleLayout) findViewById(R.id.slSchedule);
        mSl.setmCanClick(false);
        initScheduleList();

        Calendar instance = Calendar.getInstance();
        // Calendar.MONTH is zero-based, so one is added; January, stored as 0, shows as 1.
        mTvTime.setText(instance.get(Calendar.YEAR) + "年" + (instance.get(Calendar.MONTH) + 1) + "月");

        // Read once here and sent unchanged as viewerUserId with every date request.
        mViewerUserId = getIntent().getLongExtra("viewerId", -1L);

        mSl.setOnCalendarClickListener(this);
        mSl.removeAllTaskHints();

        // View.post defers the call until the message queue runs after onCreate, so the calendar
        // has been laid out before it jumps to today.
        mIvBack.post(new Runnable() {
            @Override
            public void run() {
                mSl.setTodayToView();
            }
        });
    }

    private void initScheduleList() {
        rvScheduleList = mSl.getSchedulerRecyclerView();
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // 动画
        rvScheduleList.setLayoutManager(layoutManager);
        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        // Without this, replacing the list data with setNewDatas would cross-fade changed rows.
        itemAnimator.setSupportsChangeAnimations(false);
        rvScheduleList.setItemAnimator(itemAnimator);
        mScheduleAdapter = new ScheduleAdapter(this);
        mScheduleAdapter.setOnItemClickLis(new ScheduleAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(String date) {
                // mHour stays null until a row is tapped, and the save branch refuses a null hour.
                mHour = date;
            }
        });
        rvScheduleList.setAdapter(mScheduleAdapter);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_selectdate_back:
                finish();
                break;
            case R.id.iv_selectdate_save:
                // mHour is never cleared when another date is tapped, so a previously picked hour
                // is kept with the new day.
                if (mHour == null) {
                    TSnackbar.make(getWindow().getDecorView(), "未选择具体时间", -1, 0)
                            .setPromptThemBackground(Prompt.ERROR)
                            .show();
                } else {
                    Intent intent = new Intent();
                    // Joined with one space, e.g. mDay "2-digit month form" plus hour gives
                    // "yyyy-MM-dd " followed by the row string.
                    intent.putExtra("time", mDay + " " + mHour);
                    this.setResult(3, intent);
                    finish();

                }
                break;
            default:
                break;
        }
    }

    private void loadData(final String date) {
        // Stored before the request so the saved day matches the date whose periods are shown.
        mDay = date;
        Long userId = SeekingApp.getInstance().getAppCore().getUserPrefs().getUserId();
        JSONObject jsonObject = new JSONObject();
        // When no positive user id is stored, no fields are added and the request goes out with an
        // empty JSON body.
        if (userId != null && userId > 0) {
            try {
                jsonObject.put("viewerUserId", mViewerUserId);
                if (companyId != -1) {
                    jsonObject.put("companyId", companyId);
                } else {
                    jsonObject.put("companyId", SeekingApp.getInstance().getAppCore().getUserPrefs().getCompanyId());
                }

                if (recordId != -1) {
                    jsonObject.put("recordId", recordId);
                }
                jsonObject.put("date", date);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        HttpUtils httpUtils = new HttpUtils();
        httpUtils.postJsonData("/v3/interview/getTimePeriod",
                jsonObject, new HttpUtils.HttpResultCallback() {
                    @Override
                    public void onCallbackDo(JSONObject json) {
                        Gson gson = new Gson();
                        LogUtils.d(json.toString());
                        // An anonymous TypeToken subclass keeps the generic
                        // CodeData<CascadeElementData> type, which a plain class literal would
                        // lose to erasure.
                        final CodeData<CascadeElementData> codeData = gson.fromJson(json.toString(), new TypeToken<CodeData<CascadeElementData>>() {
                        }.getType());
                        if ("200000".equals(codeData.getCode())) {
                            // View.post runs the adapter update on the main thread, where
                            // RecyclerView data changes must happen.
                            mIvBack.post(new Runnable() {
                                @Override
                                public void run() {
                                    mScheduleAdapter.setNewDatas(codeData.getData().getElements());
                                }
                            });

                        }
                    }

                    @Override
                    public void onTimeout() {
                        // The snackbar is likewise posted to the main thread, because it touches
                        // the window's views.
                        mIvBack.post(new Runnable() {
                            @Override
                            public void run() {
                                TSnackbar.make(getWindow().getDecorView(), getString(R.string.net_error_time), -1, 0)
                                        .setPromptThemBackground(Prompt.ERROR)
                                        .show();
                            }
                        });
                    }
                });
    }

    @Override
    public void onClickDate(int y, int m, int d) {
        String of = "";
        // m is zero-based, so m < 9 means the shown month is below 10 and needs a leading zero;
        // e.g. m = 2, d = 5 gives "-03-05", and m = 10, d = 12 gives "-11-12".
        if (m < 9) {
            if (d < 10) {
                of = y + "-0" + (m + 1) + "-0" + d;

            } else {
                of = y + "-0" + (m + 1) + "-" + d;
            }
        } else {
            if (d < 10) {
                of = y + "-" + (m + 1) + "-0" + d;

            } else {
                of = y + "-" + (m + 1) + "-" + d;
            }
        }
        // Each date tap starts a new request.
        loadData(of);
    }

    @Override
    public void onPageChange(int year, int month, int day) {
        // Only the header text changes on a page swipe; no data is loaded until a date is tapped.
        mTvTime.setText(year + "年" + (month + 1) + "月");
    }
}
