/*
 * Shows a list of interviews that can be pulled to refresh and paged with load-more, fetched from
 * one of two endpoints chosen by the isponsor intent extra. Refresh and load-more both go through
 * requestData, which runs a ReqData on the calling thread. ReqData calls postData with the current
 * lastReqKey as the paging cursor. The HTTP callback parses the page into mDatas, moves lastReqKey
 * to the last item's key and signals postDatahandler, which appends mDatas to the adapter and
 * settles the list's refresh and no-more state.
 */
package com.fenvivia.android.ui.fragment.interview;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.github.jdsjlzx.interfaces.OnItemClickListener;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.github.jdsjlzx.view.MyRefreshHeader;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenvivia.android.R;
import com.fenvivia.android.adpater.InterviewInvitedPagerAdapter;
import com.fenvivia.android.app.SeekingApp;
import com.fenvivia.android.entity.InterviewInfo;
import com.fenvivia.android.event.StartBrotherEvent;
import com.fenvivia.android.helper.HttpUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * 邀请面试
 */
public class InterviewInvitedPagerActivity extends AppCompatActivity {

    private LRecyclerView lrInvited;
    private InterviewInvitedPagerAdapter invitedPagerAdapter;
    private LRecyclerViewAdapter mLRecyclerViewAdapter = null;
    /**
     * Holds the most recent page parsed in the HTTP callback, which postDatahandler then reads; it
     * is replaced on each successful response, not accumulated, so the adapter holds the full
     * list.
     */
    private List<InterviewInfo> mDatas;
    /**
     * Paging cursor: the reqKey of the last item of the latest non-empty page, sent with the next
     * request; null asks for the first page, and an empty page leaves it unchanged.
     */
    private String lastReqKey = null;
    /**
     * Read once from the intent in onCreate; true selects /v3/interview/getInterviewByc, false
     * selects /v3/interview/getInterviewByUser.
     */
    private boolean isponsor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_interview_invited_pager);

        Intent intent = getIntent();
        isponsor = intent.getExtras().getBoolean("isponsor");

        lrInvited = (LRecyclerView) findViewById(R.id.lr_invited);
        lrInvited.setRefreshHeader(new MyRefreshHeader(this));
        invitedPagerAdapter = new InterviewInvitedPagerAdapter(this);
        mLRecyclerViewAdapter = new LRecyclerViewAdapter(invitedPagerAdapter);
        lrInvited.setAdapter(mLRecyclerViewAdapter);
        lrInvited.setLayoutManager(new LinearLayoutManager(this));
        initData();
        lrInvited.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The list is emptied before the first page is requested again, because the
                // handler only appends.
                invitedPagerAdapter.clear();
                lastReqKey = null;
                initData();
            }
        });
        lrInvited.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // requestData returns before the response arrives, so the empty-page check is
                // made in postDatahandler.
                requestData(1,-1);
            }
        });
        mLRecyclerViewAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                InterviewInfo item = invitedPagerAdapter.getDataList().get(position);
                // The tapped row's recordId is the only value passed on to the detail fragment.
                EventBus.getDefault().post(new StartBrotherEvent(InterviewDetailFragment.newInstance(item.getRecordId())));
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The fields are cleared here; a response that arrives later still reaches the handler,
        // which then finds them null and skips the page.
        this.lrInvited = null;
        this.mDatas = null;
    }

    private void notifyDataSetChanged() {
        mLRecyclerViewAdapter.notifyDataSetChanged();
    }

    private void addItems(List<InterviewInfo> list) {
        invitedPagerAdapter.addAll(list);
    }

    private void initData(){
        // Resets the cursor so the request with pullType 0 starts from the first page.
        lastReqKey = null;
        requestData(0, -1);
    }

    private void postData(int pullType, String reqKey){
        JSONObject data = new JSONObject();
        try {
            data.put("pullType", pullType);
            data.put("reqKey",reqKey);
            // userId is read from the app's stored user preferences on every request.
            data.put("userId",SeekingApp.getInstance().getAppCore().getUserPrefs().getUserId());
            String url = isponsor?"/v3/interview/getInterviewByc": "/v3/interview/getInterviewByUser";
            new HttpUtils().postJsonData(url,data, new HttpUtils.HttpResultCallback() {
                @Override
                public void onCallbackDo(JSONObject result) {
                    Gson gson = new Gson();
                    try {
                        if("200000".equals(result.getString("code"))){
                            // The elements are converted to List<InterviewInfo> with Gson; any
                            // failure here lands in the empty catch and no message is sent to the
                            // handler.
                            mDatas = gson.fromJson(result.getJSONObject("data").getJSONArray("elements").toString(),
                                    new TypeToken<List<InterviewInfo>>(){}.getType());
                            if(mDatas!=null && !mDatas.isEmpty()) {
                                // Example: a page of 3 items sets lastReqKey to the third item's
                                // reqKey, so the next load-more sends pullType 1 with that key.
                                lastReqKey = mDatas.get(mDatas.size()-1).getReqKey();
                            }
                            // Only the code -1 is sent; the handler reads mDatas itself, so the
                            // page travels through the field, not the message.
                            postDatahandler.sendEmptyMessage(-1);
                        }
                    }catch (Exception e){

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
     * postion is not read, since the switch has only a default branch; ReqData.run is called
     * directly, so postData runs on the calling thread and no new thread starts.
     */
    private void requestData(int pullType,int postion) {
        switch (postion){
            default:
                new ReqData(pullType).run();
        }
    }

    /**
     * Captures pullType only; lastReqKey is read when run executes, not when the object is built.
     */
    class ReqData implements Runnable{

        int pullType;
        public ReqData(int pullType){
            this.pullType = pullType;
        }

        @Override
        public void run() {
            postData(pullType, lastReqKey);
        }
    }

    /**
     * Created without a Looper, so it is bound to the looper of the thread that constructs the
     * activity, and handleMessage runs there.
     */
    private Handler postDatahandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case -1:
                    // Each response is appended, whether it came from a refresh or a load-more; an
                    // empty page reaches refreshComplete with 0 and ends paging.
                    if (lrInvited == null || mDatas == null) {
                        break;
                    }
                    addItems(mDatas);
                    lrInvited.refreshComplete(mDatas.size());
                    if (mDatas.isEmpty()) {
                        lrInvited.setNoMore(true);
                    }
                    notifyDataSetChanged();
                    break;
            }
        }
    };
}
