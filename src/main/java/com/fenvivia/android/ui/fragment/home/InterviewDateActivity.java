/*
 * Shows a month calendar that marks the days with interviews and lists the interviews of a tapped
 * day. onCreate wires the calendar layout, its list and the month buttons, shows a loading
 * indicator and calls loadData with today's date. The returned day strings are kept in mDateDatas
 * and drawn as hints on the calendar. Tapping a day reaches onClickDate, which builds a
 * zero-padded date for loadOneData, whose result fills the adapter or shows the empty view.
 * Network callbacks return to the main thread through mIvBack.post, and tapping a record opens
 * InterviewDetailActivity.
 */
package com.fenvivia.android.ui.fragment.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenvivia.android.R;
import com.fenvivia.android.adpater.InterviewDateAdapter;
import com.fenvivia.android.app.SeekingApp;
import com.fenvivia.android.base.BaseAction;
import com.fenvivia.android.entity.WorkDataBean;
import com.fenvivia.android.helper.HttpUtils;
import com.fenvivia.android.helper.LoaddingUtils;
import com.fenvivia.android.ui.fragment.interview.InterviewDetailActivity;
import com.fenvivia.android.weiget.rili.OnCalendarClickListener;
import com.fenvivia.android.weiget.rili.schedule.ScheduleLayout;
import com.fenvivia.android.weiget.rili.schedule.ScheduleRecyclerView;
import com.trycatch.mysnackbar.Prompt;
import com.trycatch.mysnackbar.TSnackbar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InterviewDateActivity extends BaseAction implements View.OnClickListener, OnCalendarClickListener {

    private ImageView mIvBack;
    private TextView mTvTime;
    private ImageView mIvLast;
    private ImageView mIvNext;
    private TextView mTvYaoyue;
    private LinearLayout mLlNull;
    private TextView mTvNullCount;
    private ScheduleLayout mSl;
    /**
     * Started in onCreate and stopped in loadData's success, error-code and timeout paths.
     */
    private LoaddingUtils loaddingUtils;
    private ScheduleRecyclerView rvScheduleList;
    private InterviewDateAdapter mWorkDateAdapter;
    /**
     * Day strings returned by loadData, each expected as year, month and day separated by dashes.
     */
    private List<String> mDateDatas;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_interview_date);
        loaddingUtils = new LoaddingUtils(InterviewDateActivity.this);
        loaddingUtils.start();
        mIvBack = (ImageView) findViewById(R.id.iv_interviewd_back);
        mTvTime = (TextView) findViewById(R.id.tv_time);
        mIvLast = (ImageView) findViewById(R.id.iv_last);
        mIvNext = (ImageView) findViewById(R.id.iv_next);
        mSl = (ScheduleLayout) findViewById(R.id.slSchedule);
        mLlNull = (LinearLayout) findViewById(R.id.ll_workdate_null);
        mTvNullCount = (TextView) findViewById(R.id.tv_workdate_head_count);
        // The header starts at a count of 0, with the number wrapped in a font tag that
        // Html.fromHtml renders as colored text.
        mTvNullCount.setText(Html.fromHtml("共有 <font color='#FFCA00'>" + 0 + "</font> 场面试"));
        mTvYaoyue = (TextView) findViewById(R.id.tv_workdate_yaoyue);


        // 重置
        mSl.removeAllTaskHints();

        rvScheduleList = mSl.getSchedulerRecyclerView();
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        rvScheduleList.setLayoutManager(manager);
        // Change animations are turned off, so replacing the adapter's data does not cross-fade
        // the existing rows.
        DefaultItemAnimator defaultItemAnimator = new DefaultItemAnimator();
        defaultItemAnimator.setSupportsChangeAnimations(false);
        rvScheduleList.setItemAnimator(defaultItemAnimator);
        mWorkDateAdapter = new InterviewDateAdapter(this);

        mWorkDateAdapter.setOnItemClickLis(new InterviewDateAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(WorkDataBean.DataEntity.ViewRecordEntity date) {
                Intent intent = new Intent(InterviewDateActivity.this, InterviewDetailActivity.class);

                Bundle bundle = new Bundle();
                // Passes the tapped entry's record id and a false isponsor flag to the detail
                // screen.
                bundle.putLong("recordId", date.getRecordId());
                bundle.putBoolean("isponsor", false);

                intent.putExtras(bundle);

                startActivity(intent);
            }
        });
        rvScheduleList.setAdapter(mWorkDateAdapter);

        mSl.setmCanClick(true);

        mDateDatas = new ArrayList<>();
        Calendar c = Calendar.getInstance();
        // Calendar.MONTH is zero-based, hence the +1 in the header text.
        mTvTime.setText(c.get(Calendar.YEAR) + "年" + (c.get(Calendar.MONTH) + 1) + "月");
        mIvNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSl.doNextMonth();
            }
        });
        mIvLast.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSl.doLastMonth();
            }
        });
        mTvYaoyue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mSl.setOnCalendarClickListener(this);

        mIvBack.setOnClickListener(this);
        // Unlike in onClickDate, this date is not zero-padded: month index 2 and day 5 yield the
        // parts 3 and 5, not 03 and 05.
        loadData(c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DAY_OF_MONTH));

        // setTodayToView is deferred to a later main-thread message, so it runs after onCreate has
        // finished setting up the views.
        mIvBack.post(new Runnable() {
            @Override
            public void run() {
                mSl.setTodayToView();
            }
        });

    }

    /**
     * 加载有面试的日期并在日历上标记
     *
     * @param date 日期
     */
    private void loadData(String date) {
        JSONObject data = new JSONObject();
        try {
            // The body carries the stored user id together with the date string.
            data.put("userId", SeekingApp.getInstance().getAppCore().getUserPrefs().getUserId());
            data.put("date", date);
            new HttpUtils().postJsonData("/v3/interview/getInterviewCalendar", data, new HttpUtils.HttpResultCallback() {
                @Override
                public void onCallbackDo(JSONObject result) {
                    try {
                        // A missing code, data or viewDate field throws JSONException, which is
                        // caught below and only printed.
                        if (result.getString("code").equals("200000")) {
                            JSONArray jsonArray = result.getJSONObject("data").getJSONArray("viewDate");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                // Entries are appended on the callback's thread and read only
                                // inside the posted runnable.
                                mDateDatas.add(jsonArray.getString(i));
                            }
                            mIvBack.post(new Runnable() {
                                @Override
                                public void run() {
                                    for (int i = 0; i < mDateDatas.size(); i++) {
                                        // Each entry must split into at least three integer parts,
                                        // in year, month, day order; parseInt reads 05 as 5, so
                                        // padded and unpadded parts give the same hint.
                                        String[] split = mDateDatas.get(i).split("-");
                                        mSl.addTaskHint2(Integer.parseInt(split[0]), Integer.parseInt(split[1]), Integer.parseInt(split[2]));
                                    }
                                    loaddingUtils.stop();
                                }
                            });

                        } else {
                            // Any other code stops the loader and shows the server's message text
                            // in an error snackbar.
                            final String msg = result.getString("message");
                            mIvBack.post(new Runnable() {
                                @Override
                                public void run() {
                                    loaddingUtils.stop();
                                    TSnackbar.make(getWindow().getDecorView(), msg, Snackbar.LENGTH_SHORT, 0)
                                            .setPromptThemBackground(Prompt.ERROR)
                                            .show();
                                }
                            });
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onTimeout() {
                    mIvBack.post(new Runnable() {
                        @Override
                        public void run() {
                            loaddingUtils.stop();
                            TSnackbar.make(getWindow().getDecorView(), getString(R.string.net_error_time), Snackbar.LENGTH_SHORT, 0)
                                    .setPromptThemBackground(Prompt.ERROR)
                                    .show();
                        }
                    });
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Fetches the interview records for one day and switches the list between the records and the
     * empty view; it never starts or stops the loader.
     */
    private void loadOneData(String date) {
        JSONObject data = new JSONObject();
        try {
            data.put("userId", SeekingApp.getInstance().getAppCore().getUserPrefs().getUserId());
            data.put("date", date);
            new HttpUtils().postJsonData("/v3/interview/getDayInterviewRecord", data, new HttpUtils.HttpResultCallback() {
                @Override
                public void onCallbackDo(JSONObject result) {
                    Gson gson = new Gson();
                    // Gson maps the whole response onto WorkDataBean without checking the code
                    // field, so an error response simply shows up as having no records.
                    final WorkDataBean workDataBean = gson.fromJson(result.toString(), new TypeToken<WorkDataBean>() {
                    }.getType());
                    mIvBack.post(new Runnable() {
                        @Override
                        public void run() {
                            // Any null along data and viewRecord, or an empty record list, counts
                            // as no interviews and shows mLlNull instead.
                            if (workDataBean != null && workDataBean.getData() != null && workDataBean.getData().getViewRecord() != null && workDataBean.getData().getViewRecord().size() > 0) {
                                rvScheduleList.setVisibility(View.VISIBLE);
                                mLlNull.setVisibility(View.GONE);
                                mWorkDateAdapter.setNewDatas(workDataBean.getData().getViewRecord());
                            } else {
                                mLlNull.setVisibility(View.VISIBLE);
                                rvScheduleList.setVisibility(View.GONE);
                            }
                        }
                    });
                }

                @Override
                public void onTimeout() {
                    mIvBack.post(new Runnable() {
                        @Override
                        public void run() {
                            TSnackbar.make(getWindow().getDecorView(), getString(R.string.net_error_time), Snackbar.LENGTH_SHORT, 0)
                                    .setPromptThemBackground(Prompt.ERROR)
                                    .show();
                        }
                    });
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_interviewd_back:
                finish();
                break;
            default:
        }

    }


    @Override
    public void onClickDate(int year, int month, int day) {
        // month is zero-based, so indices 0 to 8 become 01 to 09 and need a leading zero. For
        // example, month 8 and day 5 give 09 and 05, while month 10 and day 12 give 11 and 12
        // unchanged.
        if (month < 9) {
            if (day < 10) {
                loadOneData(year + "-" + "0" + (month + 1) + "-" + "0" + day);
            } else {
                loadOneData(year + "-" + "0" + (month + 1) + "-" + day);
            }
        } else {
            if (day < 10) {
                loadOneData(year + "-" + (month + 1) + "-" + "0" + day);
            } else {
                loadOneData(year + "-" + (month + 1) + "-" + day);
            }
        }

    }

    @Override
    public void onPageChange(int year, int month, int day) {
        // Only the header text changes on a page change; this method sends no request.
        mTvTime.setText(year + "年" + (month + 1) + "月");
    }


}
