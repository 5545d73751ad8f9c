/*
 * Shows the user's education entries as a list and lets them add, edit or delete one. loadData
 * posts the user id, parses the reply with Gson into CodeData<EduBean> and replaces the shared
 * mDatas list on the main thread before notifying the adapter. Add and edit both open
 * EditEduActivity, and edit passes the tapped item as "content". Delete asks for confirmation,
 * then posts the id. The list is not changed locally after a delete: the activity stays registered
 * on EventBus from onCreate to onDestroy, and any ResumeRefEvent with isRef true, including the
 * one its own delete posts, reloads the list from the server.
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
import com.fenvivia.android.base.BaseAction;
import com.fenvivia.android.data.CodeData;
import com.fenvivia.android.entity.EduBean;
import com.fenvivia.android.entity.EduInfoBean;
import com.fenvivia.android.event.ResumeRefEvent;
import com.fenvivia.android.helper.HttpUtils;
import com.fenvivia.android.helper.LoaddingUtils;
import com.fenvivia.android.weiget.HintDialog;
import com.fenvivia.android.weiget.MyListView;
import com.trycatch.mysnackbar.Prompt;
import com.trycatch.mysnackbar.TSnackbar;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class EduActivity extends BaseAction {

    private ImageView mIvAdd;
    private ImageView mIvBack;

    /**
     * The adapter is built on mDatas itself, so it reflects every change made to that list once it
     * is notified.
     */
    private CommonAdapter<EduInfoBean> mAdapter;

    /**
     * Changed only on the main thread inside the load callback, where it is cleared and refilled.
     */
    private List<EduInfoBean> mDatas;

    private MyListView mLv;

    /**
     * Loading indicator. It is started once in onCreate, and each load's success, failure or
     * timeout branch stops it, including reloads that run when it is already stopped.
     */
    private LoaddingUtils mUtils;




    /**
     *  初始化控件，初始化数据
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edu);
        // Registered before the first load so refresh events posted while this screen is alive
        // reach onMoonEvent; it is paired with unregister in onDestroy.
        EventBus.getDefault().register(this);

        mUtils = new LoaddingUtils(this);
        // The loading indicator is stopped in the onCallbackDo branches and after a timeout.
        mUtils.start();

        mIvAdd = (ImageView) findViewById(R.id.iv_edu_add);
        mIvBack = (ImageView) findViewById(R.id.iv_edu_back);
        mLv = (MyListView) findViewById(R.id.lv_edu);
        mDatas = new ArrayList<>();

        mAdapter = new CommonAdapter<EduInfoBean>(this, mDatas, R.layout.item_resume) {
            @Override
            public void convert(ViewHolder helper, int position, final EduInfoBean item) {
                // The row background depends on list size and position. One item uses icon_line3.
                // Two items use icon_line1, then icon_line4. More items use icon_line1 first,
                // icon_line4 last and icon_line2 between, so four items get 1, 2, 2, 4. An empty
                // list never calls convert.
                if (mDatas.size() == 1) {
                    helper.getView(R.id.ll_resumeitem).setBackgroundResource(R.drawable.icon_line3);
                } else if (mDatas.size() == 2) {
                    if (position == 0) {
                        helper.getView(R.id.ll_resumeitem).setBackgroundResource(R.drawable.icon_line1);
                    } else {
                        helper.getView(R.id.ll_resumeitem).setBackgroundResource(R.drawable.icon_line4);
                    }
                } else if (mDatas.size() > 2) {
                    if (position == 0) {
                        helper.getView(R.id.ll_resumeitem).setBackgroundResource(R.drawable.icon_line1);
                    } else if (position == mDatas.size() - 1) {
                        helper.getView(R.id.ll_resumeitem).setBackgroundResource(R.drawable.icon_line4);
                    } else {
                        helper.getView(R.id.ll_resumeitem).setBackgroundResource(R.drawable.icon_line2);
                    }
                }

                //时间
                helper.setText(R.id.tv_resumeitem_time,item.getGraduationDate()+"(毕业)");
                //学校名
                helper.setText(R.id.tv_resumeitem_name,item.getSchoolName());
                //专业和学历
                helper.setText(R.id.tv_resumeitem_content,item.getMajorName()+"("+item.getXueLi()+")");

                // Each bind sets fresh listeners that capture this row's item, so a recycled view
                // acts on the item it currently shows.
                helper.getView(R.id.iv_resumeitem_edit).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        Intent intent = new Intent(EduActivity.this, EditEduActivity.class);
                        // The item goes out as the "content" extra. EditEduActivity is started
                        // without a result, so this list changes only through a later
                        // ResumeRefEvent.
                        intent.putExtra("content", item);
                        startActivity(intent);
                    }
                });


                //删除
                helper.getView(R.id.iv_itempingbi_del).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The delete request is sent only from the dialog's confirm callback.
                        HintDialog dialog1 = new HintDialog(EduActivity.this);
                        dialog1.hintTitle();
                        dialog1.setmTvHint("您确定要删除该教育经历吗?");
                        dialog1.setOnClickListening(new HintDialog.OnClickListening() {
                            @Override
                            public void onClick() {
                                //删除
                                delData(item.getId());
                            }
                        });
                        dialog1.show();
                    }
                });

            }
        };

        mLv.setAdapter(mAdapter);

        mIvAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens EditEduActivity with no extra, unlike the edit button, which passes the
                // item.
                Intent intent = new Intent(EduActivity.this, EditEduActivity.class);
                startActivity(intent);
            }
        });

        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        loadData();
    }

    /**
     *删除数据
     * @param id
     */
    private void delData(int id) {

        // Posts only the id. On success the row stays visible until the reload triggered by the
        // ResumeRefEvent below replaces the list.
        try {
            JSONObject params = new JSONObject();
            params.put("id", id);
            new HttpUtils().postJsonData("/resume/removeEduBack", params, new HttpUtils.HttpResultCallback() {
                @Override
                public void onCallbackDo(JSONObject result) {
                    try {
                        // Any code other than "200000" shows a generic failure message rather than
                        // the server's text.
                        if (result.getString("code").equals("200000")) {
                            mLv.post(new Runnable() {
                                @Override
                                public void run() {

                                    // Posted from the main thread, so this activity's own
                                    // MAIN-mode subscriber runs and calls loadData.
                                    EventBus.getDefault().post(new ResumeRefEvent(true));
                                    TSnackbar.make(getWindow().getDecorView(), "删除成功!", TSnackbar.LENGTH_SHORT, TSnackbar.APPEAR_FROM_TOP_TO_DOWN)
                                            .setPromptThemBackground(Prompt.SUCCESS).show();
                                }
                            });

                        } else {
                            mLv.post(new Runnable() {
                                @Override
                                public void run() {
                                    TSnackbar.make(getWindow().getDecorView(), "删除失败!", TSnackbar.LENGTH_SHORT, TSnackbar.APPEAR_FROM_TOP_TO_DOWN)
                                            .setPromptThemBackground(Prompt.ERROR).show();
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
                            TSnackbar.make(getWindow().getDecorView(), getString(R.string.net_error_time) , TSnackbar.LENGTH_SHORT, TSnackbar.APPEAR_FROM_TOP_TO_DOWN)
                                    .setPromptThemBackground(Prompt.ERROR).show();
                        }
                    });
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * 加载数据
     */
    private void loadData() {

        try {
            JSONObject params = new JSONObject();
            // Fetches all entries for the current user; the reply replaces the whole list rather
            // than being merged into it.
            params.put("userId", AppCore.getInstance(this).getUserPrefs().getUserId());
            new HttpUtils().postJsonData("/resume/getEduBack", params, new HttpUtils.HttpResultCallback() {
                @Override
                public void onCallbackDo(JSONObject result) {

                    try {
                        if (result.getString("code").equals("200000")) {
                            Gson gson = new Gson();
                            // The TypeToken keeps the generic type, so Gson builds EduBean inside
                            // CodeData instead of a plain map.
                            final CodeData<EduBean> codeData = gson.fromJson(result.toString(), new TypeToken<CodeData<EduBean>>() {
                            }.getType());
                            // The shared list is changed on the UI thread, together with
                            // notifyDataSetChanged.
                            // getData is assumed non-null when the code is "200000"; a missing
                            // data field would throw here, and it is not a JSONException.
                            final List<EduInfoBean> elements = new ArrayList<>(codeData.getData().getElements());
                            mLv.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Clearing, refilling and notifying happen in one main-thread
                                    // task, so the adapter never sees a half-filled list.
                                    mDatas.clear();
                                    mDatas.addAll(elements);
                                    mAdapter.notifyDataSetChanged();
                                    mUtils.stop();
                                }
                            });
                        } else {
                            // A non-success code only stops the indicator; the previous list stays
                            // and no message is shown.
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
                    mIvBack.post(new Runnable() {
                        @Override
                        public void run() {
                            mUtils.stop();
                            TSnackbar.make(getWindow().getDecorView(), getString(R.string.net_error_time) , TSnackbar.LENGTH_SHORT, TSnackbar.APPEAR_FROM_TOP_TO_DOWN)
                                    .setPromptThemBackground(Prompt.ERROR).show();
                        }
                    });
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Runs on the main thread whatever thread posted the event, so loadData and the adapter update
     * start from there.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoonEvent(ResumeRefEvent event) {
        // Events with isRef false are ignored.
        if (event.isRef()) {
            loadData();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops refresh events from reaching an activity that has been destroyed.
        EventBus.getDefault().unregister(this);
    }
}
