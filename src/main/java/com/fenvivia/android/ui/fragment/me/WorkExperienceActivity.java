/*
 * Shows the current user's work-history entries in a list and lets the user add, edit or delete
 * them. loadData fetches /resume/getWorkHis and replaces mDatas on the UI thread. Each row's edit
 * button opens EditWorkExperienceActivity with that entry, and its delete button confirms through
 * HintDialog before delData posts /resume/removeWorkHis. A successful delete posts
 * ResumeRefEvent(true) on EventBus; this activity receives that event, like any other
 * ResumeRefEvent with isRef true, and reloads the list. The activity registers with EventBus in
 * onCreate and unregisters in onDestroy.
 */
package com.fenvivia.android.ui.fragment.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenvivia.android.R;
import com.fenvivia.android.adpater.baselistadapter.CommonAdapter;
import com.fenvivia.android.adpater.baselistadapter.ViewHolder;
import com.fenvivia.android.app.AppCore;
import com.fenvivia.android.data.CodeData;
import com.fenvivia.android.entity.WorkExperienceBean;
import com.fenvivia.android.event.ResumeRefEvent;
import com.fenvivia.android.helper.HttpUtils;
import com.fenvivia.android.helper.LoaddingUtils;
import com.fenvivia.android.weiget.HintDialog;
import com.fenvivia.android.weiget.MyListView;
import com.fenvivia.fragmentation.SupportActivity;
import com.trycatch.mysnackbar.Prompt;
import com.trycatch.mysnackbar.TSnackbar;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkExperienceActivity extends SupportActivity implements View.OnClickListener{
    private ImageView mIvBack;
    private ImageView mIvWorkexperienceAdd;
    private MyListView mLv;
    private ArrayList<WorkExperienceBean.Content> mDatas;
    private CommonAdapter<WorkExperienceBean.Content> mAdapter;
    private LoaddingUtils mUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work_experience);
        // Registration keeps this activity subscribed to ResumeRefEvent for its whole lifetime,
        // until onDestroy unregisters it.
        EventBus.getDefault().register(this);

        mUtils = new LoaddingUtils(this);
        // The loading indicator is stopped when a response arrives or the request times out.
        mUtils.start();

        mIvBack = (ImageView) findViewById(R.id.iv_workexperience_back);
        mIvWorkexperienceAdd = (ImageView) findViewById(R.id.iv_workexperience_add);
        mLv = (MyListView) findViewById(R.id.lv_workexperience);

        mIvBack.setOnClickListener(this);
        mIvWorkexperienceAdd.setOnClickListener(this);

        // mDatas is the adapter's backing list, so it is cleared and refilled in place rather than
        // replaced.
        mDatas=new ArrayList<>();

        mAdapter=new CommonAdapter<WorkExperienceBean.Content>(this,mDatas, R.layout.item_resume) {
            @Override
            public void convert(ViewHolder helper, int position, final WorkExperienceBean.Content item) {
                // The row background depends on the row's position: a single entry uses
                // icon_line3; otherwise the first row uses icon_line1, the last icon_line4 and any
                // row between them icon_line2. For four entries that gives line1, line2, line2,
                // line4.
                if(mDatas.size()==1) {
                    helper.getView(R.id.ll_resumeitem).setBackgroundResource(R.drawable.icon_line3);
                }else if (mDatas.size()==2){
                    if (position==0){
                        helper.getView(R.id.ll_resumeitem).setBackgroundResource(R.drawable.icon_line1);
                    }else {
                        helper.getView(R.id.ll_resumeitem).setBackgroundResource(R.drawable.icon_line4);
                    }
                }else if (mDatas.size()>2){
                    if (position==0){
                        helper.getView(R.id.ll_resumeitem).setBackgroundResource(R.drawable.icon_line1);
                    }else if (position==mDatas.size()-1){
                        helper.getView(R.id.ll_resumeitem).setBackgroundResource(R.drawable.icon_line4);
                    }else {
                        helper.getView(R.id.ll_resumeitem).setBackgroundResource(R.drawable.icon_line2);
                    }
                }
                // The texts are built by plain concatenation, so a null date or name shows up as
                // "null".
                helper.setText(R.id.tv_resumeitem_time,item.getBeginDate()+"-"+item.getEndDate());
                helper.setText(R.id.tv_resumeitem_name,item.getCompanyName()+"@"+item.getPositionName());
                helper.setText(R.id.tv_resumeitem_content,item.getDescText());


                helper.getView(R.id.iv_resumeitem_edit).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(WorkExperienceActivity.this, EditWorkExperienceActivity.class);
                        // The entry is passed under "content" so the edit screen receives the
                        // record; the add button leaves it out and passes a title instead.
                        intent.putExtra("content",item);
                        startActivity(intent);
                    }
                });
                helper.getView(R.id.iv_itempingbi_del).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        final HintDialog dialog = new HintDialog(WorkExperienceActivity.this);
                        dialog.hintTitle();
                        dialog.setmTvHint("您确定要删除该工作经历吗?");
                        dialog.setOnClickListening(new HintDialog.OnClickListening() {
                            @Override
                            public void onClick() {
                                // The delete request is sent only after the user confirms in the
                                // dialog.
                                delData(item.getId());
                            }
                        });
                        dialog.show();
                    }
                });
            }
        };
        mLv.setAdapter(mAdapter);

        loadData();



    }
    /**
     * This handler runs on the main thread, and an event whose isRef is false is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoonEvent(ResumeRefEvent event) {
        if (event.isRef()){
            loadData();
        }
    }
    //加载数据
    private void  loadData(){
        try {
            JSONObject params = new JSONObject();
            // The list is fetched for the logged-in user's id, taken from the user prefs.
            params.put("userId", AppCore.getInstance(this).getUserPrefs().getUserId());
            new HttpUtils().postJsonData("/resume/getWorkHis", params, new HttpUtils.HttpResultCallback() {
                @Override
                public void onCallbackDo(final JSONObject result) {

                    try {
                        // Any code other than "200000" only stops the loading indicator and leaves
                        // the existing list unchanged.
                        if (result.getString("code").equals("200000")) {
                            Gson gson = new Gson();
                            final CodeData<WorkExperienceBean> codeData = gson.fromJson(result.toString(), new TypeToken<CodeData<WorkExperienceBean>>() {
                            }.getType());
                            // The list is filled and the adapter notified on the UI thread.
                            mLv.post(new Runnable() {
                                @Override
                                public void run() {
                                    mDatas.clear();
                                    mDatas.addAll(codeData.getData().getElements());
                                    mAdapter.notifyDataSetChanged();
                                    mUtils.stop();
                                }
                            });
                        }else {
                            mLv.post(new Runnable() {
                                @Override
                                public void run() {
                                    mUtils.stop();
                                }
                            });
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onTimeout() {
                    // On a timeout the indicator is stopped and the network error message is
                    // shown; the list keeps its previous contents.
                    mIvBack.post(new Runnable() {
                        @Override
                        public void run() {
                            mUtils.stop();
                            TSnackbar.make(getWindow().getDecorView(),
                                    getString(R.string.net_error_time), -1, 0).setPromptThemBackground(Prompt.ERROR).show();
                        }
                    });
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    private void  delData(int id){
        try {
            JSONObject params = new JSONObject();
            // The entry's server id from the row identifies the record to remove.
            params.put("id", id);
            new HttpUtils().postJsonData("/resume/removeWorkHis", params, new HttpUtils.HttpResultCallback() {
                @Override
                public void onCallbackDo(final JSONObject result) {
                    try {
                        if (result.getString("code").equals("200000")) {
                            mLv.post(new Runnable() {
                                @Override
                                public void run() {
                                    // The refresh event is posted instead of editing mDatas
                                    // directly, so this activity's own subscriber reloads the list
                                    // from the server.
                                    EventBus.getDefault().post(new ResumeRefEvent(true));
                                    TSnackbar.make(getWindow().getDecorView(),
                                            "删除成功", -1, 0).setPromptThemBackground(Prompt.SUCCESS).show();
                                }
                            });
                        }else {
                            mLv.post(new Runnable() {
                                @Override
                                public void run() {
                                    TSnackbar.make(getWindow().getDecorView(),
                                            "删除失败", -1, 0).setPromptThemBackground(Prompt.ERROR).show();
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
                            TSnackbar.make(getWindow().getDecorView(),
                                    getString(R.string.net_error_time), -1, 0).setPromptThemBackground(Prompt.ERROR).show();
                        }
                    });
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        // Only the back and add buttons registered in onCreate are handled; clicks from any other
        // view fall through the switch.
        switch (view.getId()) {
            case R.id.iv_workexperience_back:
                finish();
                break;
            case R.id.iv_workexperience_add:

                Intent intent = new Intent(this, EditWorkExperienceActivity.class);
                intent.putExtra("editWorkTitle", "添加工作经历");
                startActivity(intent);
                break;

        }

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops EventBus from delivering events to the destroyed activity and from
        // holding a reference to it.
        EventBus.getDefault().unregister(this);
    }
}
