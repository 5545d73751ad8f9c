/*
 * Shows the user's list of companies barred from seeing their resume and lets the user add, rename
 * or remove entries, with each change sent to the server. onCreate builds the list adapter over
 * mDatas and calls loadData, which replaces mDatas with the server's elements and shows or hides
 * the add row. The add dialog calls savaInfo with id -1 and the edit dialog passes the entry's id.
 * The delete icon asks for confirmation before calling delInfo. A successful savaInfo or delInfo
 * calls loadData again, so mDatas changes only when a fresh list arrives from the server.
 */
package com.fenvivia.android.ui.fragment.me;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenvivia.android.R;
import com.fenvivia.android.adpater.baselistadapter.CommonAdapter;
import com.fenvivia.android.adpater.baselistadapter.ViewHolder;
import com.fenvivia.android.app.AppCore;
import com.fenvivia.android.base.BaseAction;
import com.fenvivia.android.data.CodeData;
import com.fenvivia.android.entity.PingBiCompanyBean;
import com.fenvivia.android.helper.HttpUtils;
import com.fenvivia.android.helper.LoaddingUtils;
import com.fenvivia.android.weiget.CustomDialog;
import com.fenvivia.android.weiget.HintDialog;
import com.fenvivia.android.weiget.MyListView;
import com.trycatch.mysnackbar.Prompt;
import com.trycatch.mysnackbar.TSnackbar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PingBiCompanyActivity extends BaseAction {
    private ImageView mIvAdd;
    private ImageView mIvBack;
    private MyListView mLv;
    /**
     * Renders each entry of mDatas with the item_pingbi_company row layout; the row's views are
     * bound in convert below.
     */
    private CommonAdapter<PingBiCompanyBean.ElementsEntity> mAdapter;
    /**
     * Entries from the last successful load. Its size drives the ten-entry cap in the add click
     * and the add row's visibility, and new names are checked for duplicates against it.
     */
    private List<PingBiCompanyBean.ElementsEntity> mDatas;
    /**
     * Holds the add or edit dialog most recently built; the confirm listeners read the typed name
     * back through this field.
     */
    private CustomDialog mDialog;
    private LoaddingUtils mUtils;
    /**
     * Row holding the add control; loadData hides it once ten or more entries are loaded.
     */
    private LinearLayout mLlAdd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ping_bi_company);
        mUtils = new LoaddingUtils(this);
        // The loading indicator started here is stopped by a successful, error or timeout response
        // from loadData; a JSON parse failure leaves it running.
        mUtils.start();
        mLlAdd = (LinearLayout) findViewById(R.id.ll_pingbi_add);
        mIvAdd = (ImageView) findViewById(R.id.iv_pingbi_add);
        mIvBack = (ImageView) findViewById(R.id.iv_pingbi_back);
        mLv = (MyListView) findViewById(R.id.lv_pingbi);
        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mIvAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ten is the cap on entries: with 10 or more loaded, a warning snackbar appears
                // and no dialog opens. Passing null to showInputDialog leaves the input field
                // empty.
                if (mDatas.size() >= 10) {
                    TSnackbar snackbar = TSnackbar.make(PingBiCompanyActivity.this.getWindow().getDecorView(), "不可见最多为十个", TSnackbar.LENGTH_SHORT, 0);
                    snackbar.setPromptThemBackground(Prompt.WARNING);
                    snackbar.show();
                } else {
                    showInputDialog(null);
                }

            }
        });

        // The list is created before the adapter that is built around it and before loadData fills
        // it; the add click above reads its size only after onCreate has finished.
        mDatas = new ArrayList<>();
        mAdapter = new CommonAdapter<PingBiCompanyBean.ElementsEntity>(this, mDatas, R.layout.item_pingbi_company) {
            @Override
            public void convert(ViewHolder helper, int position, PingBiCompanyBean.ElementsEntity item) {
                helper.setText(R.id.tv_itempingbi_content, item.getCompanyName());
                helper.getView(R.id.iv_itempingbi_del).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Deleting needs confirmation; only the hint dialog's confirm callback
                        // calls delInfo.
                        final HintDialog dialog = new HintDialog(PingBiCompanyActivity.this);
                        dialog.hintTitle();
                        dialog.setmTvHint("您的简历允许该公司看到吗?");
                        dialog.setOnClickListening(new HintDialog.OnClickListening() {
                            @Override
                            public void onClick() {
                                delInfo(item.getId());
                            }
                        });

                        dialog.show();
                    }
                });

                helper.getView(R.id.iv_itempingbi_edit).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Editing prefills the field with the current name. Unlike adding, it
                        // checks neither the ten-entry cap nor duplicates, because savaInfo runs
                        // its duplicate check only when id is -1.
                        mDialog = new CustomDialog(PingBiCompanyActivity.this);
                        mDialog.setEditContent(item.getCompanyName());
                        mDialog.setmTvTitle("谁不可见（修改）");
                        mDialog.getmTvHint().setVisibility(View.GONE);
                        mDialog.setmTvCancal("否");
                        mDialog.setmTvOk("是");
                        mDialog.setOnClickListening(new CustomDialog.OnClickListening() {
                            @Override
                            public void onClick() {
                                // An empty field is refused with an error snackbar; otherwise
                                // savaInfo sends the new name together with this entry's id, so
                                // the request carries the id key.
                                if (mDialog.getEditContent().length() > 0) {
                                    savaInfo(mDialog.getEditContent(), item.getId());
                                } else {
                                    TSnackbar snackbar = TSnackbar.make(PingBiCompanyActivity.this.getWindow().getDecorView(), "请输入要屏蔽的公司", TSnackbar.LENGTH_SHORT, 0);
                                    snackbar.setPromptThemBackground(Prompt.ERROR);
                                    snackbar.show();
                                }
                            }
                        });
                        mDialog.show();
                    }
                });
            }
        };
        mLv.setAdapter(mAdapter);
        // loadData runs after the adapter is attached, so its later notifyDataSetChanged reaches
        // the list view.
        loadData();

    }

    //加载
    private void loadData() {
        try {
            // Fetches the hidden-company list for the current user id. Code 200000 swaps in the
            // whole list; any other code shows the server's message field in an error snackbar.
            JSONObject data = new JSONObject();
            data.put("userId", AppCore.getInstance(this).getUserPrefs().getUserId());
            new HttpUtils().postJsonData("/resume/getPingbiCompany", data, new HttpUtils.HttpResultCallback() {
                @Override
                public void onCallbackDo(JSONObject result) {
                    try {
                        // 200000 is the only code treated as success. The result is then parsed
                        // again with Gson into CodeData<PingBiCompanyBean> to get typed elements.
                        if (result.getString("code").equals("200000")) {
                            Gson gson = new Gson();
                            final CodeData<PingBiCompanyBean> resultData = gson.fromJson(result.toString(), new TypeToken<CodeData<PingBiCompanyBean>>() {
                            }.getType());
                            // mDatas is cleared and refilled on the UI thread, through post,
                            // right before notifyDataSetChanged.
                            mLv.post(new Runnable() {
                                @Override
                                public void run() {
                                    mDatas.clear();
                                    mDatas.addAll(resultData.getData().getElements());
                                    // Example: 10 loaded elements hide the add row and 9 show it,
                                    // which keeps the row in step with the cap checked in the add
                                    // click.
                                    if (mDatas.size() >= 10) {
                                        mLlAdd.setVisibility(View.GONE);
                                    } else {
                                        mLlAdd.setVisibility(View.VISIBLE);
                                    }
                                    mAdapter.notifyDataSetChanged();
                                    mUtils.stop();
                                }
                            });
                        } else {
                            final String msg = result.getString("message");
                            mLv.post(new Runnable() {
                                @Override
                                public void run() {
                                    mUtils.stop();
                                    TSnackbar snackbar = TSnackbar.make(PingBiCompanyActivity.this.getWindow().getDecorView(), msg, TSnackbar.LENGTH_SHORT, 0);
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
                    // A timeout also stops the spinner and shows the network timeout text from
                    // resources; the list keeps its previous contents.
                    mIvBack.post(new Runnable() {
                        @Override
                        public void run() {
                            mUtils.stop();
                            TSnackbar snackbar = TSnackbar.make(PingBiCompanyActivity.this.getWindow().getDecorView(), getString(R.string.net_error_time), TSnackbar.LENGTH_SHORT, 0);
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

    //删除
    private void delInfo(int id) {
        try {
            // Removes one entry by its server id, sent along with the user id. On success it calls
            // loadData and shows a success snackbar; the list itself updates only when loadData's
            // own response arrives.
            JSONObject data = new JSONObject();
            data.put("id", id);
            data.put("userId", AppCore.getInstance(this).getUserPrefs().getUserId());
            new HttpUtils().postJsonData("/resume/removePingbiCompany", data, new HttpUtils.HttpResultCallback() {
                @Override
                public void onCallbackDo(JSONObject result) {
                    try {
                        if (result.getString("code").equals("200000")) {
                            loadData();
                            mIvAdd.post(new Runnable() {
                                @Override
                                public void run() {
                                    TSnackbar snackbar = TSnackbar.make(PingBiCompanyActivity.this.getWindow().getDecorView(), "删除成功", TSnackbar.LENGTH_SHORT, 0);
                                    snackbar.setPromptThemBackground(Prompt.SUCCESS);
                                    snackbar.show();

                                }
                            });

                        } else {
                            // Any code other than 200000 shows a fixed failure text, not the
                            // server's message.
                            mIvAdd.post(new Runnable() {
                                @Override
                                public void run() {
                                    TSnackbar snackbar = TSnackbar.make(PingBiCompanyActivity.this.getWindow().getDecorView(), "删除失败", TSnackbar.LENGTH_SHORT, 0);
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
                    mIvBack.post(new Runnable() {
                        @Override
                        public void run() {
                            TSnackbar snackbar = TSnackbar.make(PingBiCompanyActivity.this.getWindow().getDecorView(), getString(R.string.net_error_time), TSnackbar.LENGTH_SHORT, 0);
                            snackbar.setPromptThemBackground(Prompt.ERROR);
                            snackbar.show();
                        }
                    });
                }
            });
        } catch (JSONException e) {
        }
    }

    //保存修改的数据
    private void savaInfo(String data, int id) {
        //添加判断重复
        if (id == -1) {
            // Only adds (id -1) are checked for duplicates: the typed name is compared to each
            // loaded name with case-sensitive equals, and a match shows an error and returns
            // before any request. Example: with loaded names A and B, typing B stops here, while
            // typing b passes.
            for (int i = 0; i < mDatas.size(); i++) {
                if (mDatas.get(i).getCompanyName().equals(data)) {
                    TSnackbar snackbar = TSnackbar.make(PingBiCompanyActivity.this.getWindow().getDecorView(), "关键词重复", TSnackbar.LENGTH_SHORT, 0);
                    snackbar.setPromptThemBackground(Prompt.ERROR);
                    snackbar.show();
                    return;
                }
            }
        }

        try {
            // Adds and edits share one endpoint. The id key is put only when id is not -1, so an
            // add sends only userId and companyName.
            JSONObject json = new JSONObject();
            json.put("userId", AppCore.getInstance(this).getUserPrefs().getUserId());
            json.put("companyName", data);
            if (id != -1) {
                json.put("id", id);
            }
            new HttpUtils().postJsonData("/resume/pingbiCompany", json, new HttpUtils.HttpResultCallback() {
                @Override
                public void onCallbackDo(JSONObject result) {
                    try {
                        // Success reloads the whole list instead of patching mDatas, which also
                        // recomputes the add row's visibility. Any other code shows the same fixed
                        // failure text for both adds and edits.
                        if (result.getString("code").equals("200000")) {
                            loadData();
                        } else {
                            mIvAdd.post(new Runnable() {
                                @Override
                                public void run() {
                                    TSnackbar snackbar = TSnackbar.make(PingBiCompanyActivity.this.getWindow().getDecorView(), "添加失败", TSnackbar.LENGTH_SHORT, 0);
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
                    mIvBack.post(new Runnable() {
                        @Override
                        public void run() {
                            TSnackbar snackbar = TSnackbar.make(PingBiCompanyActivity.this.getWindow().getDecorView(), getString(R.string.net_error_time), TSnackbar.LENGTH_SHORT, 0);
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

    //弹添加框
    private void showInputDialog(String content) {
        // Builds a fresh add dialog into mDialog on each call. When content is not null it
        // prefills the field; the only caller here passes null.
        mDialog = new CustomDialog(PingBiCompanyActivity.this);
        if (content != null) {
            mDialog.setEditContent(content);
        }
        mDialog.setmTvTitle("谁不可见（添加）");
        mDialog.getmTvHint().setVisibility(View.GONE);
        mDialog.setEditHint("请填不可见公司名");
        mDialog.setmTvOk("是");
        mDialog.setmTvCancal("否");

        mDialog.setOnClickListening(new CustomDialog.OnClickListening() {
            @Override
            public void onClick() {
                // Confirming with text calls savaInfo with id -1, which marks the request as an
                // add and turns on the duplicate check; an empty field gives an error snackbar
                // instead.
                if (mDialog.getEditContent().length() > 0) {
                    savaInfo(mDialog.getEditContent(), -1);
                } else {
                    TSnackbar snackbar = TSnackbar.make(PingBiCompanyActivity.this.getWindow().getDecorView(), "请输入要屏蔽的公司", TSnackbar.LENGTH_SHORT, 0);
                    snackbar.setPromptThemBackground(Prompt.ERROR);
                    snackbar.show();
                }
            }
        });

        mDialog.show();
    }
}
