/*
 * Shows the works stored for the user id in the app's user preferences, and lets the user view,
 * edit, delete or add entries. onCreate builds a row adapter over mDatas and calls loadData, which
 * posts the user id to the server. loadData parses "data.elements" with Gson and replaces the list
 * contents on the UI thread. A row's delete button leads through a confirm dialog to delData; on
 * success it posts a ResumeRefEvent, which this activity also receives, so the list reloads.
 * Adding and editing open AddProductionActivity, and the EventBus registration made in onCreate is
 * undone in onDestroy.
 */
package com.fenvivia.android.ui.fragment.me;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Rect;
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
import com.fenvivia.android.comm.Constant;
import com.fenvivia.android.entity.ProductionBean;
import com.fenvivia.android.event.ResumeRefEvent;
import com.fenvivia.android.helper.HttpUtils;
import com.fenvivia.android.helper.LoaddingUtils;
import com.fenvivia.android.weiget.HintDialog;
import com.fenvivia.android.weiget.MyListView;
import com.fenvivia.android.weiget.showimage.PhotoActivity;
import com.fenvivia.android.weiget.showimage.ThumbViewInfo;
import com.fenvivia.fragmentation_swipeback.SwipeBackActivity;
import com.trycatch.mysnackbar.Prompt;
import com.trycatch.mysnackbar.TSnackbar;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShowProductionActivity extends SwipeBackActivity {

    private ImageView mIvAdd;
    private ImageView mIvBack;
    private MyListView mLv;
    /**
     * The adapter's backing list. It is cleared and refilled in place, never reassigned, so the
     * adapter created below keeps seeing the same reference.
     */
    private ArrayList<ProductionBean> mDatas;
    private CommonAdapter<ProductionBean> mAdapter;
    private LoaddingUtils mUtils;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_production);
        mUtils = new LoaddingUtils(this);
        // The loading indicator is stopped after a load response with a success code, a
        // non-success code, or a timeout.
        mUtils.start();
        // Registration is needed for onMoonEvent to receive refresh events; it is paired with the
        // unregister call in onDestroy.
        EventBus.getDefault().register(this);
        mIvAdd = findViewById(R.id.iv_showp_add);
        mIvBack = findViewById(R.id.iv_showp_back);
        mLv = findViewById(R.id.lv_showp);
        mDatas = new ArrayList<>();
        // convert binds one ProductionBean to one row and attaches fresh click listeners each time
        // the row is bound.
        mAdapter = new CommonAdapter<ProductionBean>(this, mDatas, R.layout.item_production) {
            @Override
            public void convert(ViewHolder helper, final int position, final ProductionBean item) {
                helper.setText(R.id.tv_pitem_title, "作品名称：" + item.getWorksName());
                ((TextView) helper.getView(R.id.tv_pitem_title)).getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                ((TextView) helper.getView(R.id.tv_pitem_title)).getPaint().setAntiAlias(true);
                helper.setText(R.id.tv_pitem_describe, item.getDescText());
                // The stored image link is relative and is prefixed with Constant.VIDEO_URL here
                // and again when opening the viewer.
                helper.setImageByUrl(R.id.iv_pitem_img, Constant.VIDEO_URL + item.getImageLink());
                helper.getView(R.id.iv_pitem_img).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The thumbnail's on-screen bounds are passed to PhotoActivity inside a
                        // one-element ThumbViewInfo list together with the image URL.
                        Rect bounds = new Rect();
                        view.getGlobalVisibleRect(bounds);
                        ArrayList<ThumbViewInfo> pageBeans = new ArrayList<>();
                        pageBeans.add(new ThumbViewInfo(Constant.VIDEO_URL + item.getImageLink()));
                        pageBeans.get(0).setBounds(bounds);
                        PhotoActivity.startActivity(ShowProductionActivity.this, pageBeans);
                    }
                });
                helper.getView(R.id.iv_pitem_del).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final HintDialog dialog1 = new HintDialog(ShowProductionActivity.this);
                        dialog1.hintTitle();
                        dialog1.setmTvHint("您确定要删除该作品吗?");
                        dialog1.setOnClickListening(new HintDialog.OnClickListening() {
                            @Override
                            public void onClick() {
                                // This progress snackbar appears as soon as the user confirms;
                                // delData then shows its own success or failure snackbar once the
                                // server answers.
                                TSnackbar snackbar = TSnackbar.make(getWindow().getDecorView(), "正在删除", -2, 0);
                                snackbar.setPromptThemBackground(Prompt.SUCCESS);
                                snackbar.addIconProgressLoading(0, true, false);
                                snackbar.show();
                                // item is the final parameter captured by this listener, so the id
                                // sent is the one for the row that was bound when the listener was
                                // attached.
                                delData(item.getId());
                            }
                        });
                        dialog1.show();

                    }
                });

                helper.getView(R.id.iv_pitem_edit).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(ShowProductionActivity.this, AddProductionActivity.class);
                        // The whole ProductionBean goes in as an extra, which putExtra only
                        // accepts for Serializable or Parcelable values.
                        intent.putExtra("content", item);
                        startActivity(intent);
                    }
                });
            }
        };

        mLv.setAdapter(mAdapter);
        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        mIvAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ShowProductionActivity.this, AddProductionActivity.class);
                startActivity(intent);
            }
        });
        loadData();
    }

    /**
     * Sends the work id to the remove endpoint. The result callback may run off the UI thread, so
     * every UI change is posted through mIvBack.
     */
    private void delData(int id) {
        try {
            JSONObject params = new JSONObject();
            params.put("id", id);
            new HttpUtils().postJsonData("/resume/removeWorksShow", params, new HttpUtils.HttpResultCallback() {
                @Override
                public void onCallbackDo(JSONObject response) {
                    try {
                        // Success is the string code "200000"; any other code shows the failure
                        // snackbar. A missing "code" field throws and is only logged, so the user
                        // sees no result.
                        if (response.getString("code").equals("200000")) {
                            mIvBack.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Ask the list to reload after a successful removal
                                    EventBus.getDefault().post(new ResumeRefEvent(true));
                                    TSnackbar snackbar = TSnackbar.make(getWindow().getDecorView(), "删除成功", -1, 0);
                                    snackbar.setPromptThemBackground(Prompt.SUCCESS);
                                    snackbar.show();
                                }
                            });
                        } else {
                            mIvBack.post(new Runnable() {
                                @Override
                                public void run() {
                                    TSnackbar snackbar = TSnackbar.make(getWindow().getDecorView(), "删除失败", -1, 0);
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
                            TSnackbar snackbar = TSnackbar.make(getWindow().getDecorView(), getString(R.string.net_error_time), -1, 0);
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


    /**
     * Fetches every work for the stored user id and replaces the whole list. It is called from
     * onCreate and again for each refresh event.
     */
    private void loadData() {
        try {
            JSONObject params = new JSONObject();
            params.put("userId", AppCore.getInstance(this).getUserPrefs().getUserId());
            new HttpUtils().postJsonData("/resume/getWorksShow", params, new HttpUtils.HttpResultCallback() {
                @Override
                public void onCallbackDo(JSONObject response) {
                    try {
                        if (response.getString("code").equals("200000")) {
                            // getJSONObject throws instead of returning null when "data" is
                            // absent, so a missing field ends in the catch block below.
                            JSONObject jsonObjectData = response.getJSONObject("data");
                            if (jsonObjectData != null) {
                                JSONArray jsonArrayData = jsonObjectData.getJSONArray("elements");
                                Gson gson = new Gson();
                                // The TypeToken subclass keeps the generic
                                // ArrayList<ProductionBean> type, which a plain class literal
                                // would lose through erasure.
                                final ArrayList<ProductionBean> datas = gson.fromJson(jsonArrayData.toString(), new TypeToken<ArrayList<ProductionBean>>() {
                                }.getType());
                                // The list is only touched on the UI thread. Clearing before
                                // addAll means a reload replaces entries rather than appending
                                // duplicates.
                                mLv.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        mDatas.clear();
                                        mDatas.addAll(datas);
                                        mAdapter.notifyDataSetChanged();
                                        mUtils.stop();
                                    }
                                });
                            }
                        } else {
                            // For a non-success code, only the loading indicator is stopped and
                            // the current list stays unchanged.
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
                    // On timeout, the indicator is stopped before the network-error snackbar is
                    // shown.
                    mIvBack.post(new Runnable() {
                        @Override
                        public void run() {
                            mUtils.stop();
                            TSnackbar snackbar = TSnackbar.make(getWindow().getDecorView(), getString(R.string.net_error_time), -1, 0);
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

    /**
     * MAIN thread mode lets loadData and the later UI updates start on the UI thread, wherever the
     * event was posted. Events whose flag is false are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoonEvent(ResumeRefEvent message) {
        if (message.isRef()) {
            loadData();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering after super.onDestroy stops further refresh events from reaching this
        // finished activity.
        EventBus.getDefault().unregister(this);
    }
}
