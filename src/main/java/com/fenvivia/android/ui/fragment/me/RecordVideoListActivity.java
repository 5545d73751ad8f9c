/*
 * Shows the signed-in user's video scripts in a list and lets the user pick, rename, edit or
 * delete one, or open the camera screen with or without the picked script. onCreate starts a
 * loading indicator, registers with EventBus and calls loadData. loadData posts the user id to the
 * server, parses the reply with Gson and refills the list on the UI thread. removeData and
 * upDateData send their own requests and, when the server returns its success code, call loadData
 * again so the rows are rebuilt from the server's copy. The mDatas list and the mSelectItem index
 * are shared by the adapter, the click handlers and every reload.
 */
package com.fenvivia.android.ui.fragment.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenvivia.android.R;
import com.fenvivia.android.adpater.baselistadapter.CommonAdapter;
import com.fenvivia.android.adpater.baselistadapter.ViewHolder;
import com.fenvivia.android.app.AppCore;
import com.fenvivia.android.data.CodeData;
import com.fenvivia.android.entity.ScriptInfoBean;
import com.fenvivia.android.event.EditScriptFinishEvent;
import com.fenvivia.android.event.SaveVideoFinishEvent;
import com.fenvivia.android.helper.HttpUtils;
import com.fenvivia.android.helper.LoaddingUtils;
import com.fenvivia.android.weiget.CustomDialog;
import com.fenvivia.android.weiget.HintDialog;
import com.fenvivia.android.weiget.MyListView;
import com.fenvivia.fragmentation.SupportActivity;
import com.trycatch.mysnackbar.Prompt;
import com.trycatch.mysnackbar.TSnackbar;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class RecordVideoListActivity extends SupportActivity implements View.OnClickListener {

    /**
     * mTvStartRVideo opens the camera without a script and mTvRVideoScript opens it with the
     * selected one; mTvRVideoScript and the mTvScript label are enabled or shown only while the
     * list has rows.
     */
    private TextView mTvStartRVideo, mTvRVideoScript,mTvScript;
    private ImageView mIvAddScript;
    private ImageView mIvBack;
    /**
     * Adapter over mDatas; its convert method binds the name, the selection highlight and three
     * per-row action buttons.
     */
    private CommonAdapter<ScriptInfoBean.ElementsEntity>  mAdapter;
    private MyListView mLv;
    /**
     * Rows backing the adapter; each reload clears and refills this same list instead of replacing
     * it, then calls notifyDataSetChanged.
     */
    private List<ScriptInfoBean.ElementsEntity> mDatas;
    /**
     * Index in mDatas of the row flagged as selected. Each load sets it to the last row, so 4 rows
     * give 3, and row taps move it. An empty load makes it -1, but the script button is disabled
     * then, so onClick only calls mDatas.get(mSelectItem) with a valid index.
     */
    private int mSelectItem;
    /**
     * Loading indicator started in onCreate and stopped by each outcome of loadData; reloads after
     * a delete, rename or event do not start it again.
     */
    private LoaddingUtils mLoadUtil;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_video_list);
        mLoadUtil = new LoaddingUtils(this);
        mLoadUtil.start();
        // Registered before the first load and unregistered in onDestroy; the two onMoonEvent
        // subscribers receive events only between these two calls.
        EventBus.getDefault().register(this);
        initView();
        // loadData answers asynchronously, so the views set up in initView must already exist when
        // its callback posts to mIvBack.
        loadData();
    }

    /** 初始化视图 */
    private void initView() {
        mTvStartRVideo = (TextView) findViewById(R.id.tv_rvideo_startrvideo);
        mTvRVideoScript = (TextView) findViewById(R.id.tv_rvideo_rvideoscript);
        mTvScript = (TextView) findViewById(R.id.tv_rvideo_script);
        mIvAddScript = (ImageView) findViewById(R.id.iv_rvideo_addscript);
        mIvBack = (ImageView) findViewById(R.id.iv_rvideo_back);
        mLv = (MyListView) findViewById(R.id.lv_rvideo);
        mDatas = new ArrayList<>();
        // Both branches set the background and the label explicitly, so a bound row view always
        // matches item.isSelect() rather than keeping the state of an earlier bind.
        mAdapter = new CommonAdapter<ScriptInfoBean.ElementsEntity>(this, mDatas, R.layout.item_script) {
            @Override
            public void convert(ViewHolder helper,int position, final ScriptInfoBean.ElementsEntity item) {
                helper.setText(R.id.tv_scriptitem_name, "脚本名称："+item.getLrcName());
                if (item.isSelect()) {
                    helper.getView(R.id.rl_scriptitem).setBackgroundResource(R.drawable.selectspeed_bg);
                    helper.setText(R.id.tv_scriptitem_select, "已选");
                } else {
                    helper.getView(R.id.rl_scriptitem).setBackground(null);
                    helper.setText(R.id.tv_scriptitem_select, "");
                }
                // The three listeners are attached again on every bind and capture that bind's
                // item, so delete, rename and edit act on the entity shown in that row.
                helper.getView(R.id.iv_scriptitem_del).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Nothing is removed until the user confirms; removeData gets the item's
                        // server id, not its list position.
                        final HintDialog dialog1 = new HintDialog(RecordVideoListActivity.this);
                        dialog1.setmTvTitle("温馨提示");
                        dialog1.setmTvOk("继续");
                        dialog1.setmTvHint("真的要删除脚本吗?");
                        dialog1.setOnClickListening(new HintDialog.OnClickListening() {
                            @Override
                            public void onClick() {
                                removeData(item.getId());
                                dialog1.dismiss();
                            }
                        });
                        dialog1.show();
                    }
                });
                helper.getView(R.id.iv_scriptitem_editname).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Rename dialog showing the current name; the entered text replaces it on
                        // confirm.
                        final CustomDialog dialog = new CustomDialog(RecordVideoListActivity.this);
                        dialog.setmTvTitle("脚本名称："+item.getLrcName());
                        dialog.setmTvHint("修改为");
                        dialog.setmTvOk("继续");
                        dialog.setOnClickListening(new CustomDialog.OnClickListening() {
                            @Override
                            public void onClick() {
                                // The new name is written into the in-memory item before the
                                // request, which is how upDateData sends it as lrcName; success
                                // reloads the list from the server.
                                item.setLrcName(dialog.getEditContent());
                                upDateData(item);
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    }
                });
                helper.getView(R.id.iv_scriptitem_edititme).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The whole entity travels as the "scriptInfo" extra, which compiles only
                        // because ElementsEntity is Serializable or Parcelable; a later
                        // EditScriptFinishEvent with isFinish true reloads this list.
                        Intent intent1 = new Intent(RecordVideoListActivity.this,AddVideoScriptActivity.class);
                        intent1.putExtra("scriptInfo",item);
                        startActivity(intent1);
                    }
                });
            }
        };
        mLv.setAdapter(mAdapter);
        mTvStartRVideo.setOnClickListener(this);
        mTvRVideoScript.setOnClickListener(this);
        mIvAddScript.setOnClickListener(this);
        mIvBack.setOnClickListener(this);
        // Row tap moves the single selection: with row 2 of 3 selected, tapping row 0 clears row
        // 2's flag, sets row 0's, stores 0 and redraws.
        mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The old flag is cleared before the new one is set, so tapping the row that is
                // already selected leaves it selected.
                mDatas.get(mSelectItem).setSelect(false);
                mDatas.get(i).setSelect(true);
                mSelectItem = i;
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    /** 获取脚本列表 */
    private void loadData() {
        try {
            JSONObject params = new JSONObject();
            // The request body carries only the user id; the server returns that user's scripts.
            params.put("userId", AppCore.getInstance(this).getUserPrefs().getUserId());
            HttpUtils utils = new HttpUtils();
            utils.postJsonData("/resume/getVideoLRC", params, new HttpUtils.HttpResultCallback() {
                @Override
                public void onCallbackDo(JSONObject result) {
                    try {
                        // Only the code string 200000 counts as success; a reply without "code"
                        // makes getString throw, and the exception is only printed.
                        if (result.getString("code").equals("200000")) {
                            Gson gson = new Gson();
                            // The TypeToken keeps the generic type CodeData<ScriptInfoBean>, so
                            // getData() returns a ScriptInfoBean; the reply is parsed again from
                            // its string form.
                            final CodeData<ScriptInfoBean> codeData = gson.fromJson(result.toString(), new TypeToken<CodeData<ScriptInfoBean>>(){}.getType());
                            // View.post runs the update on the UI thread whatever thread the
                            // callback arrives on, so mDatas and the views are only changed there.
                            mIvBack.post(new Runnable() {
                                @Override
                                public void run() {
                                    mDatas.clear();
                                    mDatas.addAll(codeData.getData().getElements());
                                    // The last row becomes the default selection: 5 scripts give
                                    // index 4. With no scripts the index is -1 and no flag is set.
                                    mSelectItem = mDatas.size()-1;
                                    // A non-empty list shows the label and enables the script
                                    // button in the primary colour; an empty one hides the label
                                    // and greys out and disables the button.
                                    if(mDatas.size()>0){
                                        mDatas.get(mSelectItem).setSelect(true);
                                        mTvScript.setVisibility(View.VISIBLE);
                                        mTvRVideoScript.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                                        mTvRVideoScript.setEnabled(true);
                                    }else{
                                        mTvRVideoScript.setBackgroundColor(getResources().getColor(R.color.time_gray));
                                        mTvRVideoScript.setEnabled(false);
                                        mTvScript.setVisibility(View.GONE);
                                    }
                                    mAdapter.notifyDataSetChanged();
                                    // The indicator stops here, in the failure branch and on
                                    // timeout.
                                    mLoadUtil.stop();
                                }
                            });
                        } else {
                            // Any other code keeps the current rows and shows an error snackbar.
                            mIvBack.post(new Runnable() {
                                @Override
                                public void run() {
                                    TSnackbar snackbar = TSnackbar.make(getWindow().getDecorView(), "数据获取失败", TSnackbar.LENGTH_SHORT, TSnackbar.APPEAR_FROM_TOP_TO_DOWN);
                                    snackbar.setPromptThemBackground(Prompt.ERROR);
                                    snackbar.show();
                                    mLoadUtil.stop();
                                }
                            });
                        }
                    } catch (JSONException e) {e.printStackTrace();}
                }

                @Override
                public void onTimeout() {
                    // A timeout keeps the current rows, shows the network-timeout message and
                    // stops the indicator.
                    mIvBack.post(new Runnable() {
                        @Override
                        public void run() {
                            TSnackbar snackbar = TSnackbar.make(getWindow().getDecorView(), getString(R.string.net_error_time), TSnackbar.LENGTH_SHORT, TSnackbar.APPEAR_FROM_TOP_TO_DOWN);
                            snackbar.setPromptThemBackground(Prompt.ERROR);
                            snackbar.show();
                            mLoadUtil.stop();
                        }
                    });

                }
            });
        } catch (JSONException e) {e.printStackTrace();}


    }

    /**
     * Deletes the script with this server id for the current user; on success loadData is called
     * straight from the callback, since loadData does its own posting before touching views.
     */
    private void removeData(long id) {
        try {
            JSONObject params = new JSONObject();
            params.put("userId", AppCore.getInstance(this).getUserPrefs().getUserId());
            params.put("id",id);
            HttpUtils utils = new HttpUtils();
            utils.postJsonData("/resume/removeVideoLRC",params,new HttpUtils.HttpResultCallback() {
                @Override
                public void onCallbackDo(JSONObject result) {
                    try {
                        if (result.getString("code").equals("200000")) {
                            loadData();
                        } else {
                            // A failed delete leaves the list as it was and only shows a snackbar.
                            mIvBack.post(new Runnable() {
                                @Override
                                public void run() {
                                    TSnackbar snackbar = TSnackbar.make(getWindow().getDecorView(), "脚本删除失败", TSnackbar.LENGTH_SHORT, TSnackbar.APPEAR_FROM_TOP_TO_DOWN);
                                    snackbar.setPromptThemBackground(Prompt.ERROR);
                                    snackbar.show();
                                }
                            });
                        }
                    } catch (JSONException e) {e.printStackTrace();}
                }
                @Override
                public void onTimeout() {
                    mIvBack.post(new Runnable() {
                        @Override
                        public void run() {
                            TSnackbar snackbar = TSnackbar.make(getWindow().getDecorView(), getString(R.string.net_error_time), TSnackbar.LENGTH_SHORT, TSnackbar.APPEAR_FROM_TOP_TO_DOWN);
                            snackbar.setPromptThemBackground(Prompt.ERROR);
                            snackbar.show();
                        }
                    });

                }
            });
        } catch (JSONException e) {e.printStackTrace();}
    }

    /**
     * Saves the entity's url, name, speed and id with templetId fixed at 0 to the same user's
     * scripts; here it is used to apply a rename.
     */
    private void upDateData(ScriptInfoBean.ElementsEntity data) {
        try {
            JSONObject params = new JSONObject();
            params.put("userId", AppCore.getInstance(this).getUserPrefs().getUserId());
            params.put("lrcUrl",data.getLrcUrl());
            params.put("lrcName",data.getLrcName());
            params.put("speed",data.getSpeed());
            params.put("id",data.getId());
            params.put("templetId",0);
            new HttpUtils().postJsonData("/resume/postVideoLRC",params,new HttpUtils.HttpResultCallback() {
                @Override
                public void onCallbackDo(JSONObject result) {
                    try {
                        if (result.getString("code").equals("200000")) {
                            // On success loadData is posted to the UI thread, whereas removeData
                            // calls it directly.
                            mIvBack.post(new Runnable() {
                                @Override
                                public void run() {
                                    loadData();
                                }
                            });
                        } else {
                            // On failure only a snackbar appears; the new name set on the item
                            // stays in the list until the next reload.
                            mIvBack.post(new Runnable() {
                                @Override
                                public void run() {
                                    TSnackbar snackbar = TSnackbar.make(getWindow().getDecorView(), "脚本名修改失败", TSnackbar.LENGTH_SHORT, TSnackbar.APPEAR_FROM_TOP_TO_DOWN);
                                    snackbar.setPromptThemBackground(Prompt.ERROR);
                                    snackbar.show();
                                }
                            });
                        }
                    } catch (JSONException e) {e.printStackTrace();}
                }

                @Override
                public void onTimeout() {
                    mIvBack.post(new Runnable() {
                        @Override
                        public void run() {
                            TSnackbar snackbar = TSnackbar.make(getWindow().getDecorView(), getString(R.string.net_error_time), TSnackbar.LENGTH_SHORT, TSnackbar.APPEAR_FROM_TOP_TO_DOWN);
                            snackbar.setPromptThemBackground(Prompt.ERROR);
                            snackbar.show();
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
        // Dispatches the four listeners set in initView by view id; row taps and row buttons are
        // handled in initView instead.
        switch (view.getId()) {
            case R.id.iv_rvideo_back:
                finish();
                break;

            // Starts recording without a script; only the user name is passed.
            case R.id.tv_rvideo_startrvideo:
                Intent intentCamera = new Intent(this,CameraActivity2.class);
                intentCamera.putExtra("userName",AppCore.getInstance(this).getUserInfo().getUserName());
                startActivity(intentCamera);
                break;

            // Starts recording with the selected script; the button is enabled only when the list
            // has rows, so mSelectItem is a valid index here.
            case R.id.tv_rvideo_rvideoscript:
                Intent intentCamera2 = new Intent(this,CameraActivity2.class);
                intentCamera2.putExtra("scriptInfo",mDatas.get(mSelectItem));
                intentCamera2.putExtra("userName",AppCore.getInstance(this).getUserInfo().getUserName());
                startActivity(intentCamera2);
                break;

            // Opens the script editor with no extra, so it starts a new script; the list reloads
            // when an EditScriptFinishEvent reports finished.
            case R.id.iv_rvideo_addscript:
                Intent intent1 = new Intent(this,AddVideoScriptActivity.class);
                startActivity(intent1);
                break;
        }
    }
    /**监听编辑脚本结束*/
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoonEvent(EditScriptFinishEvent event) {
        // EventBus picks this overload by the event's type and calls it on the main thread, so
        // loadData starts there; events whose isFinish is false are ignored.
        if(event.isFinish()){
            loadData();
        }
    }

    /**监听保存录制视频结束*/
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoonEvent(SaveVideoFinishEvent event) {
        // Once a recorded video is saved this screen closes; events whose isFinish is false are
        // ignored.
        if(event.isFinish()){
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register call in onCreate so the bus stops delivering events to a destroyed
        // activity.
        EventBus.getDefault().unregister(this);
    }
}
