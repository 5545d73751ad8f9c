/*
 * Shows the signed-in user's project experiences as a list loaded from the server, with buttons to
 * add, edit and delete entries. onCreate registers with EventBus, starts a loading indicator,
 * wires the buttons, binds an adapter to the shared mDatas list and then calls loadData. The
 * network callbacks hand all UI work to the main thread through View.post. A successful delete
 * posts ResumeRefEvent(true), which this activity's own subscriber receives, and that reloads the
 * list. Registration in onCreate is paired with unregistration in onDestroy.
 */
package com.fenvivia.android.ui.fragment.me;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenvivia.android.R;
import com.fenvivia.android.adpater.baselistadapter.CommonAdapter;
import com.fenvivia.android.adpater.baselistadapter.ViewHolder;
import com.fenvivia.android.app.AppCore;
import com.fenvivia.android.base.BaseAction;
import com.fenvivia.android.data.CodeData;
import com.fenvivia.android.entity.ProjectInfoBean;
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

public class ProjectActivity extends BaseAction {
    private ImageView mIvAdd;
    private ImageView mIvBack;
    private MyListView mLv;
    /**
     * The adapter's backing list. It is cleared and refilled in place and never replaced, so the
     * adapter always reads the same list object.
     */
    private List<ProjectInfoBean.ElementsEntity> mDatas;
    private CommonAdapter<ProjectInfoBean.ElementsEntity> mAdapter;
    private LoaddingUtils mLoadingUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_project);
        // Subscribes onMoonEvent. The matching unregister is in onDestroy.
        EventBus.getDefault().register(this);
        mLoadingUtil = new LoaddingUtils(ProjectActivity.this);
        // Stopped on the success, error-code and timeout paths of loadData.
        mLoadingUtil.start();
        mIvAdd = (ImageView) findViewById(R.id.iv_project_add);
        mIvBack = (ImageView) findViewById(R.id.iv_project_back);
        mLv = (MyListView) findViewById(R.id.lv_project);
        mIvAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the editor with no extra, which differs from the per-row edit button that
                // passes the entry under "content".
                Intent intent = new Intent(ProjectActivity.this, EditProjectActivity.class);
                ProjectActivity.this.startActivity(intent);
            }
        });
        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProjectActivity.this.finish();
            }
        });
        mDatas = new ArrayList<>();
        mAdapter = new CommonAdapter<ProjectInfoBean.ElementsEntity>(ProjectActivity.this, mDatas, R.layout.item_resume_project) {
            @Override
            public void convert(final ViewHolder helper, int position, final ProjectInfoBean.ElementsEntity item) {

                // The row background depends on list size and position. One item gets icon_line3.
                // With two items, the first gets icon_line1 and the second icon_line4. With more,
                // the first gets icon_line1, the last icon_line4 and the rest icon_line2. For
                // example, four rows at positions 0 to 3 get line1, line2, line2 and line4.
                if (mDatas.size() == 1) {
                    helper.getView(R.id.ll_resumeitem_project).setBackgroundResource(R.drawable.icon_line3);
                } else if (mDatas.size() == 2) {
                    if (position == 0) {
                        helper.getView(R.id.ll_resumeitem_project).setBackgroundResource(R.drawable.icon_line1);
                    } else {
                        helper.getView(R.id.ll_resumeitem_project).setBackgroundResource(R.drawable.icon_line4);
                    }
                } else if (mDatas.size() > 2) {
                    if (position == 0) {
                        helper.getView(R.id.ll_resumeitem_project).setBackgroundResource(R.drawable.icon_line1);
                    } else if (position == mDatas.size() - 1) {
                        helper.getView(R.id.ll_resumeitem_project).setBackgroundResource(R.drawable.icon_line4);
                    } else {
                        helper.getView(R.id.ll_resumeitem_project).setBackgroundResource(R.drawable.icon_line2);
                    }
                }
                // Begin and end dates are joined with a hyphen, with no extra formatting.
                helper.setText(R.id.tv_resumeitem_project_time, item.getBeginDate() + "-" + item.getEndDate());
                TextView tvName = (TextView) helper.getView(R.id.tv_resumeitem_project_name);
                tvName.setText(item.getProjectName());
                // setFlags replaces every paint flag with underline alone, which clears
                // anti-aliasing, so the next line turns it back on.
                tvName.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                tvName.getPaint().setAntiAlias(true);
                helper.setText(R.id.tv_resumeitem_project_duty, item.getDuty());
                helper.setText(R.id.tv_resumeitem_project_content, item.getDescText());
                helper.getView(R.id.iv_resumeitem_project_edit).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(ProjectActivity.this, EditProjectActivity.class);
                        // The whole entry is passed so the editor can prefill its fields.
                        intent.putExtra("content", item);
                        ProjectActivity.this.startActivity(intent);
                    }
                });
                helper.getView(R.id.iv_resumeitem_project_del).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A confirmation dialog. The request is sent only when its confirm
                        // listener fires.
                        HintDialog dialog = new HintDialog(ProjectActivity.this);
                        dialog.hintTitle();
                        dialog.setmTvHint("您确定要删除该项目经历吗?");
                        dialog.setOnClickListening(new HintDialog.OnClickListening() {
                            @Override
                            public void onClick() {
                                // The numeric id is turned into a string for the request body.
                                delItem(item.getId() + "");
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
     * Sends the entry id to the remove endpoint. On code "200000" it posts ResumeRefEvent(true),
     * which makes onMoonEvent call loadData and refresh the list. Any other code shows a failure
     * snackbar. A JSONException while building params or reading the reply is only printed, with
     * no message to the user.
     */
    private void delItem(String id) {
        try {
            final JSONObject params = new JSONObject();
            params.put("id", id);
            new HttpUtils().postJsonData("/resume/removeProjectExperience", params, new HttpUtils.HttpResultCallback() {
                @Override
                public void onCallbackDo(JSONObject json) {
                    try {
                        // The code is compared as a string. A reply without "code" throws
                        // JSONException, which is caught below.
                        if (json.getString("code").equals("200000")) {
                            mLv.post(new Runnable() {
                                @Override
                                public void run() {
                                    EventBus.getDefault().post(new ResumeRefEvent(true));
                                    TSnackbar.make(getWindow().getDecorView(), "删除成功", -1, 0).setPromptThemBackground(Prompt.SUCCESS).show();
                                }
                            });
                        } else {
                            mLv.post(new Runnable() {
                                @Override
                                public void run() {
                                    TSnackbar.make(getWindow().getDecorView(), "删除失败", -1, 0).setPromptThemBackground(Prompt.ERROR).show();
                                }
                            });
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onTimeout() {
                    // Posting through mIvBack instead of mLv works the same way, since any
                    // attached view posts to the main thread.
                    mIvBack.post(new Runnable() {
                        @Override
                        public void run() {
                            TSnackbar.make(getWindow().getDecorView(), ProjectActivity.this.getString(R.string.net_error_time), -1, 0).setPromptThemBackground(Prompt.ERROR).show();
                        }
                    });
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the userId stored in the app's user preferences. On "200000" Gson parses the whole
     * reply into CodeData<ProjectInfoBean>, and its elements replace the list contents on the main
     * thread. Other codes and timeouts stop the loader and show an error snackbar.
     */
    private void loadData() {
        try {
            final JSONObject params = new JSONObject();
            params.put("userId", AppCore.getInstance(ProjectActivity.this).getUserPrefs().getUserId());
            new HttpUtils().postJsonData("/resume/getProjectExperience", params, new HttpUtils.HttpResultCallback() {
                @Override
                public void onCallbackDo(JSONObject json) {
                    try {
                        if (json.getString("code").equals("200000")) {
                            Gson g = new Gson();
                            // The anonymous TypeToken subclass keeps the generic type, so Gson can
                            // build the nested ProjectInfoBean instead of a raw map.
                            final CodeData<ProjectInfoBean> mData = g.fromJson(json.toString(), new TypeToken<CodeData<ProjectInfoBean>>() {
                            }.getType());
                            mLv.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Clear, addAll and notify all run on the main thread
                                    // together, so the adapter never sees a half-updated list.
                                    mDatas.clear();
                                    mDatas.addAll(mData.getData().getElements());
                                    mAdapter.notifyDataSetChanged();
                                    mLoadingUtil.stop();
                                }
                            });
                        } else {
                            mLv.post(new Runnable() {
                                @Override
                                public void run() {
                                    mLoadingUtil.stop();
                                    TSnackbar.make(getWindow().getDecorView(), "数据获取失败", -1, 0).setPromptThemBackground(Prompt.ERROR).show();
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
                            mLoadingUtil.stop();
                            TSnackbar.make(getWindow().getDecorView(), ProjectActivity.this.getString(R.string.net_error_time), -1, 0).setPromptThemBackground(Prompt.ERROR).show();
                        }
                    });
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the main thread. It reloads only when the event's flag is true.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoonEvent(ResumeRefEvent event) {
        if (event.isRef()) {
            loadData();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters so the bus holds no reference to the destroyed activity.
        EventBus.getDefault().unregister(this);
    }
}
