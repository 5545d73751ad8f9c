/*
 * Shows a month calendar of the signed-in user's interviews. On start it sends today's date to the
 * calendar endpoint and marks each returned date on the ScheduleLayout. Tapping a date sends a
 * second request whose records either fill the list under the calendar or reveal the empty view.
 * Network callbacks hand their UI work to the main thread through mIvBack.post. The loading
 * indicator started in onCreate is stopped only by the calendar request, and the month arrows and
 * page changes keep the header label current.
 */
package com.fenvivia.android.ui.fragment.home;

import android.content.Intent;
import android.os.Bundle;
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
import com.fenvivia.android.adpater.WorkDateAdapter;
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

public class WorkDateActivity extends BaseAction implements View.OnClickListener, OnCalendarClickListener{
    private ImageView mIvBack,mIvLast,mIvNext;
    private TextView mTvTime,mTvNullCount,mTvYaoyue;
    private ScheduleLayout mSl;
    /**
     * Date strings from the calendar response, each expected as year, month and day joined by
     * hyphens; loadData appends to it and its posted runnable walks it to mark the calendar.
     */
    private List<String>mDateDatas;
    private ScheduleRecyclerView rvScheduleList;
    private WorkDateAdapter mWorkDateAdapter;
    private LoaddingUtils loaddingUtils;
    private LinearLayout mLlNull;//空的页面
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work_date);
        loaddingUtils = new LoaddingUtils(this);
        loaddingUtils.start();
        mIvBack = (ImageView)findViewById(R.id.iv_interviewd_back);
        mTvTime = (TextView)findViewById(R.id.tv_time);
        mIvLast =(ImageView)findViewById(R.id.iv_last);
        mIvNext = (ImageView)findViewById(R.id.iv_next);
        mSl = (ScheduleLayout)findViewById(R.id.slSchedule);
        mLlNull = (LinearLayout)findViewById(R.id.ll_workdate_null);
        mTvNullCount = (TextView)findViewById(R.id.tv_workdate_head_count);
        // The header starts at a count of zero, with the number wrapped in a coloured font tag so
        // Html.fromHtml renders it highlighted.
        mTvNullCount.setText(Html.fromHtml("共有 <font color='#FFCA00'>"+0+"</font> 场面试"));
        mTvYaoyue = (TextView)findViewById(R.id.tv_workdate_yaoyue);
        // Clears any task markers on the calendar before loadData adds the server's dates.
        mSl.removeAllTaskHints();
        rvScheduleList = mSl.getSchedulerRecyclerView();
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvScheduleList.setLayoutManager(layoutManager);
        DefaultItemAnimator animator = new DefaultItemAnimator();
        // Change animations are disabled so rebinding a row does not cross-fade between old and
        // new contents.
        animator.setSupportsChangeAnimations(false);
        rvScheduleList.setItemAnimator(animator);
        mWorkDateAdapter = new WorkDateAdapter(this);
        // Tapping an interview row opens its detail screen, passing the row's recordId and
        // isponsor set to false.
        mWorkDateAdapter.setOnItemClickLis(new WorkDateAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(WorkDataBean.DataEntity.ViewRecordEntity date) {
                Intent intent2 = new Intent(WorkDateActivity.this, InterviewDetailActivity.class);
                Bundle bundle2 = new Bundle();
                bundle2.putLong("recordId",date.getRecordId());
                bundle2.putBoolean("isponsor", false);
                intent2.putExtras(bundle2);
                startActivity(intent2);
            }
        });
        rvScheduleList.setAdapter(mWorkDateAdapter);
        mSl.setmCanClick(true);
        mDateDatas = new ArrayList<>();
        //设置日历上当天的时间
        Calendar calendar = Calendar.getInstance();
        // Calendar.MONTH is zero-based, so one is added for the header; onPageChange applies the
        // same shift.
        mTvTime.setText(calendar.get(Calendar.YEAR) + "年" + (calendar.get(Calendar.MONTH) + 1) + "月");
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
                Intent intent = new Intent(WorkDateActivity.this,SelectUserActivity.class);
                startActivity(intent);
            }
        });
        // Date taps and month page changes from the calendar come back to this activity through
        // onClickDate and onPageChange.
        mSl.setOnCalendarClickListener(this);
        mIvBack.setOnClickListener(this);
        //加载当前月的面试
        loadData(calendar.get(Calendar.YEAR) +"-"+(calendar.get(Calendar.MONTH) + 1)+"-"+calendar.get(Calendar.DAY_OF_MONTH));
        // Posting defers setTodayToView onto the main-thread queue, so it runs after onCreate has
        // finished setting up the layout.
        mIvBack.post(new Runnable() {
            @Override
            public void run() {
                mSl.setTodayToView();
            }
        });
    }
    //有哪些日期有面试
    private void loadData(final String date) {
        // Sends userId and date to the calendar endpoint. On code 200000 it collects data.viewDate
        // into mDateDatas and marks each date; any other code shows the server message. Success,
        // failure code and timeout each stop the loading indicator.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId", SeekingApp.getInstance().getAppCore().getUserPrefs().getUserId());
            jsonObject.put("date",date);
            new HttpUtils().postJsonData("/v3/interview/getInterviewCalendar", jsonObject, new HttpUtils.HttpResultCallback() {
                @Override
                public void onCallbackDo(JSONObject result) {
                    try {
                        // Only code 200000 counts as success; any other code takes the message
                        // branch.
                        if (result.getString("code").equals("200000")) {
                            JSONObject object = result.getJSONObject("data");
                            JSONArray jsonArray = object.getJSONArray("viewDate");
                            for(int i=0;i<jsonArray.length();i++) {
                                mDateDatas.add(jsonArray.getString(i));
                            }
                            // The calendar is touched only inside this posted runnable, which runs
                            // on the main thread after the loop above has filled mDateDatas.
                            mIvBack.post(new Runnable() {
                                @Override
                                public void run() {
                                    for(int i =0;i<mDateDatas.size();i++){
                                        String[]str = mDateDatas.get(i).split("-");
                                        // Each entry is split on hyphens and its first three parts
                                        // are parsed as integers, so an entry needs at least three
                                        // numeric parts or parseInt and the array access throw
                                        // inside the runnable.
                                        mSl.addTaskHint2(Integer.parseInt(str[0]), Integer.parseInt(str[1]), Integer.parseInt(str[2]));
                                    }
                                    loaddingUtils.stop();
                                }
                            });
                        }
                        else{
                            // The message is read before posting and captured as final so the
                            // runnable can show it.
                            final String msg=result.getString("message");
                            mIvBack.post(new Runnable() {
                                @Override
                                public void run() {
                                    loaddingUtils.stop();
                                    TSnackbar.make(getWindow().getDecorView(),msg, -1,0).setPromptThemBackground(Prompt.ERROR).show();
                                }
                            });
                        }
                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                }
                @Override
                public void onTimeout() {
                    mIvBack.post(new Runnable() {
                        @Override
                        public void run() {
                            loaddingUtils.stop();
                            TSnackbar.make(getWindow().getDecorView(), getString(R.string.net_error_time), -1,0).setPromptThemBackground(Prompt.ERROR).show();
                        }
                    });
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    //选中某一天的面试
    private void loadOneData(final String date) {
        // Fetches the interview records for one day. Gson maps the whole response onto
        // WorkDataBean, and the posted runnable either fills the adapter or swaps in the empty
        // view. This request never touches the loading indicator.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId", SeekingApp.getInstance().getAppCore().getUserPrefs().getUserId());
            jsonObject.put("date",date);
            new HttpUtils().postJsonData("/v3/interview/getDayInterviewRecord", jsonObject, new HttpUtils.HttpResultCallback() {
                @Override
                public void onCallbackDo(JSONObject result) {
                    Gson gson = new Gson();
                    final WorkDataBean workDataBean = gson.fromJson(result.toString(),new TypeToken<WorkDataBean>() {
                    }.getType());
                    mIvBack.post(new Runnable() {
                        @Override
                        public void run() {
                            // A success code with a non-empty viewRecord list shows the list and
                            // hides mLlNull, an empty list does the reverse, and any other code
                            // shows the server message.
                            if (workDataBean.getCode().equals("200000")){
                                if (workDataBean!=null&&workDataBean.getData().getViewRecord().size()>0){
                                    rvScheduleList.setVisibility(View.VISIBLE);
                                    mLlNull.setVisibility(View.GONE);
                                    mWorkDateAdapter.setNewDatas(workDataBean.getData().getViewRecord()); 
                                }
                                else {
                                    mLlNull.setVisibility(View.VISIBLE);
                                    rvScheduleList.setVisibility(View.GONE);
                                }
                            }
                            else{
                                TSnackbar.make(getWindow().getDecorView(), workDataBean.getMessage(), -1,0).setPromptThemBackground(Prompt.ERROR).show();
                            }
                        }
                    });
                }
                @Override
                public void onTimeout() {
                    mIvBack.post(new Runnable() {
                        @Override
                        public void run() {
                            TSnackbar.make(getWindow().getDecorView(), getString(R.string.net_error_time), -1,0).setPromptThemBackground(Prompt.ERROR).show();
                        }
                    });
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    @Override
    public void onClick(View v) {
        // Only the back arrow is registered with this listener; the other buttons use their own
        // anonymous listeners.
        switch (v.getId()){
            case R.id.iv_interviewd_back:
                finish();
                break;
        }
    }

    @Override
    public void onClickDate(int year, int month, int day) {
        if (month<9){
            if (day < 10) {
                loadOneData(year+"-0"+(month+1)+"-0"+day);
            }
            else {
                loadOneData(year + "-0" + (month + 1) + "-" + day);
            }
        }
        else {
            if (day < 10) {
                loadOneData(year+"-"+(month+1)+"-0"+day);
            }
            else {
                loadOneData(year + "-" + (month + 1) + "-" + day);
            }
        }
    }
    @Override
    public void onPageChange(int year, int month, int day) {
        // Keeps the header in step with the page the calendar shows, again shifting the zero-based
        // month by one.
        mTvTime.setText(year+"年"+(month+1)+"月");
    }
}
