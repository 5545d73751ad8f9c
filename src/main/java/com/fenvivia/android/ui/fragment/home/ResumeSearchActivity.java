/*
 * Implements a résumé search screen: a text box with live suggestions, a city picker, fixed
 * hot-search labels and a capped search history, above a paged result list. Typing calls
 * loadHintData, which fills the suggestion list. Submitting from the keyboard, a suggestion, a
 * label or a history entry calls loadData, which posts to /user/queryRencai and either replaces or
 * appends the rows in RecyclerAdapter. Paging state lives in lastReqKey, and mContentResult keeps
 * the shown rows as JSON so a tapped row can open MyVideoResumeActivity with the whole list and
 * its position. Network callbacks apply their view changes through a view's post, so those changes
 * run on the main thread.
 */
package com.fenvivia.android.ui.fragment.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.target.SizeReadyCallback;
import com.github.jdsjlzx.interfaces.OnItemClickListener;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.github.jdsjlzx.view.MyLoadingFooter;
import com.github.jdsjlzx.view.MyRefreshHeader;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenvivia.android.R;
import com.fenvivia.android.adpater.ListBaseAdapter;
import com.fenvivia.android.adpater.SuperViewHolder;
import com.fenvivia.android.adpater.baselistadapter.CommonAdapter;
import com.fenvivia.android.adpater.baselistadapter.ViewHolder;
import com.fenvivia.android.app.AppCore;
import com.fenvivia.android.app.SeekingApp;
import com.fenvivia.android.base.BaseAction;
import com.fenvivia.android.comm.CompanyStatus;
import com.fenvivia.android.comm.Constant;
import com.fenvivia.android.data.CodeData;
import com.fenvivia.android.entity.CascadeData;
import com.fenvivia.android.entity.LookingForRencai;
import com.fenvivia.android.helper.BitmapUtils;
import com.fenvivia.android.helper.GlideRoundTransform;
import com.fenvivia.android.helper.HttpUtils;
import com.fenvivia.android.helper.PreferenceUtils;
import com.fenvivia.android.helper.StringUtils;
import com.fenvivia.android.helper.UiUtils;
import com.fenvivia.android.helper.Utils;
import com.fenvivia.android.ui.fragment.me.CompanyInfoActivity;
import com.fenvivia.android.ui.fragment.me.EditCompanyInfoActivity;
import com.fenvivia.android.weiget.FluidLayout;
import com.fenvivia.android.weiget.HintDialog;
import com.fenvivia.android.weiget.showimage.PhotoActivity;
import com.fenvivia.android.weiget.showimage.ThumbViewInfo;
import com.trycatch.mysnackbar.Prompt;
import com.trycatch.mysnackbar.TSnackbar;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 简历搜索页
 */
public class ResumeSearchActivity extends BaseAction {

    /**
     * Result list with a pull-to-refresh header and a load-more footer; it is shown only after a
     * search succeeds and is hidden while typing or after clearing.
     */
    private LRecyclerView mRv;
    private TextView mTvCancal;
    private TextView mTvCity;
    private ImageView mIvClear;
    /**
     * Holds the fixed hot-search labels built from mDataF.
     */
    private FluidLayout mFlf;
    /**
     * Holds the search-history labels built from mDataL, newest first.
     */
    private FluidLayout mFlL;
    private EditText mEdt;
    private ListView mLvHint;
    private RecyclerAdapter recyclerAdapter;

    /**
     * Panel holding the hot labels and history; it is visible whenever the box is empty and hidden
     * while suggestions or results are shown.
     */
    private LinearLayout mLlHint;
    private TextView mTvHistory;
    /**
     * Empty-result placeholder; it is inflated only the first time a fresh search returns no rows.
     */
    private ViewStub vsNull;
    /**
     * Stays null until vsNull is inflated, so every use checks it for null first.
     */
    private View inflate;

    private LRecyclerViewAdapter mLRecyclerViewAdapter;
    /**
     * Fixed hot-search terms, filled once by loadDataF.
     */
    private List<String> mDataF = new ArrayList<>();
    /**
     * Search history, oldest first, capped at 10 entries and persisted through the user prefs
     * after each change.
     */
    private List<String> mDataL = new ArrayList<>();
    private CommonAdapter<String> mAdapter;
    /**
     * JSON form of the rows currently in recyclerAdapter; a fresh search replaces it and load-more
     * rewrites it from the full list, and it is handed to MyVideoResumeActivity on row click.
     */
    private String mContentResult;

    /**
     * City sent with both suggestion and search requests; it starts from the saved city name and
     * changes only through the city picker.
     */
    private String mCityName;
    // 当前最后一条招聘的key
    private String lastReqKey = null;
    /**
     * Suggestion strings backing mAdapter; they are replaced as a whole on the main thread after
     * each successful suggestion response.
     */
    private List<String> mDatas = new ArrayList<String>();

    /**
     * Binds the views, wires every listener, then shows the saved city and builds the hot-label
     * and history rows; no search runs until the user acts.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resume_search);
        mTvHistory = (TextView) findViewById(R.id.tv_search_history);
        vsNull = (ViewStub) findViewById(R.id.vs_pm_null);
        mTvCancal = (TextView) findViewById(R.id.iv_search_cancal);
        mTvCity = (TextView) findViewById(R.id.tv_search_city);
        mIvClear = (ImageView) findViewById(R.id.iv_search_clear);
        mFlf = (FluidLayout) findViewById(R.id.fl_search_f);
        mFlL = (FluidLayout) findViewById(R.id.fl_search_l);
        mLlHint = (LinearLayout) findViewById(R.id.ll_search_hint);
        mRv = (LRecyclerView) findViewById(R.id.rl_search_search);
        // The header and footer must be set before the refresh and load-more listeners below can
        // show progress.
        mRv.setRefreshHeader(new MyRefreshHeader(this));
        mRv.setLoadMoreFooter(new MyLoadingFooter(this));
        mEdt = (EditText) findViewById(R.id.edt_search_search);
        mLvHint = (ListView) findViewById(R.id.lv_search_hint);

        mTvCancal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Hides the keyboard before opening the city picker so it does not cover the wheel.
        mTvCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // 隐藏所有输入法
                View v = getCurrentFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null && v != null) {
                    // getCurrentFocus() can return null when no view holds focus, so v is
                    // checked before it is used.
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }

                showCityView();
            }
        });
        // Resets paging and results before clearing the text; the setText("") below also fires the
        // text watcher's empty branch, which restores the history panel.
        mIvClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                lastReqKey = null;
                recyclerAdapter.clear();
                mEdt.setText("");
                mRv.setVisibility(View.GONE);
                mLvHint.setVisibility(View.GONE);
                mLlHint.setVisibility(View.VISIBLE);
                // The placeholder exists only if an empty result inflated it earlier.
                if (inflate != null)
                    inflate.setVisibility(View.GONE);
            }
        });
        // Switches the panels on every text change, including changes made in code by setText from
        // suggestion, label and history clicks.
        mEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Non-empty text shows the suggestion list and asks the server for suggestions for
                // the whole current text, one request per change.
                if (editable.toString().length() > 0) {
                    mLvHint.setVisibility(View.VISIBLE);
                    mRv.setVisibility(View.GONE);
                    mLlHint.setVisibility(View.GONE);
                    // 加载输入时联想的数据
                    loadHintData(editable.toString());
                } else {
                    mLlHint.setVisibility(View.VISIBLE);
                    mLvHint.setVisibility(View.GONE);
                    mRv.setVisibility(View.GONE);
                }
            }
        });

        // Each suggestion row shows one string from mDatas.
        mAdapter = new CommonAdapter<String>(ResumeSearchActivity.this, mDatas, R.layout.item_search_hint) {
            @Override
            public void convert(ViewHolder helper, int position, String item) {
                helper.setText(R.id.tv_searchhint, item);
            }
        };
        // Picking a suggestion puts it in the box, runs a fresh search and records it in history.
        mLvHint.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // 隐藏所有输入法
                View v = getCurrentFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null && v != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                mLvHint.setVisibility(View.GONE);
                // setText fires the text watcher again, which makes the suggestion list visible
                // and requests suggestions; a successful search response hides the list again.
                mEdt.setText(mDatas.get(position));
                mEdt.setSelection(mDatas.get(position).length());

                loadData(mDatas.get(position), false);

                // History update rule used by every search entry point: a term already present is
                // not added again and keeps its old place; a new term is appended, and when 10
                // entries exist the oldest at index 0 is dropped first. Example: with 10 terms and
                // a new one, the first term is removed and the new one lands at index 9, so the
                // size stays 10.
                if (!haveData(mEdt.getText().toString().trim())) {
                    if (mDataL.size() == 10) {
                        mDataL.remove(0);
                    }
                    mDataL.add(mEdt.getText().toString().trim());
                }
                // Saves the whole history after each pick so it survives the screen.
                AppCore.getInstance(ResumeSearchActivity.this).getUserPrefs().setSearchHistory(mDataL);
                refreshFluidLayoutL();
            }
        });
        mLvHint.setAdapter(mAdapter);

        // The raw adapter is wrapped by LRecyclerViewAdapter, which adds the refresh header and
        // load-more footer around its rows.
        LinearLayoutManager mLayoutMgr = new LinearLayoutManager(this);
        mRv.setLayoutManager(mLayoutMgr);
        recyclerAdapter = new RecyclerAdapter(this);
        mLRecyclerViewAdapter = new LRecyclerViewAdapter(recyclerAdapter);
        mRv.setHasFixedSize(true);
        mRv.setAdapter(mLRecyclerViewAdapter);
        // Pull-to-refresh starts a fresh first page for the trimmed text, which clears lastReqKey.
        mRv.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData(mEdt.getText().toString().trim(), false);
            }
        });
        // Load-more asks for the page after lastReqKey for the same text.
        mRv.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {

                loadData(mEdt.getText().toString().trim(), true);
            }
        });
        // Opening a résumé depends on the company state: a positive company id with a status equal
        // to CompanyStatus.PASSED's ordinal may open it, a positive id with any other status gets
        // a snackbar linking to the company info, and a missing or non-positive id gets a dialog
        // offering to start verification.
        mLRecyclerViewAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, final int position) {
                Log.e("info", "HomeFragmeng mPosition=" + position);
                // The Long is checked for null before it is unboxed in the comparisons below.
                Long companyId = SeekingApp.getInstance().getAppCore().getUserPrefs().getCompanyId();
                int companyStatus = SeekingApp.getInstance().getAppCore().getUserInfo().getCompanyStatus();
                Log.e("info", "Home companyStatus=" + SeekingApp.getInstance().getAppCore().getUserInfo().getCompanyStatus());
                if (companyId != null && companyId > 0 && CompanyStatus.PASSED.ordinal() == companyStatus) {
                    // 非WIFI网络且用户未确认过时先提示
                    if (PreferenceUtils.getInstance().getIs3Or4Preview() && !Utils.isWifiState()
                            && !PreferenceUtils.getInstance().getIsKnow3Or4Preview()) {
                        HintDialog dialog1 = new HintDialog(ResumeSearchActivity.this);
                        dialog1.setmTvTitle("您手机现在是非WIFI网络状态");
                        dialog1.setmTvHint("是否继续播放?");
                        dialog1.setOnClickListening(new HintDialog.OnClickListening() {
                            @Override
                            public void onClick() {
                                PreferenceUtils.getInstance().setIsKnow3Or4Preview(true);
                                Intent intent = new Intent(ResumeSearchActivity.this, MyVideoResumeActivity.class);
                                // The receiver gets the full list JSON plus the tapped index, so
                                // the index must match the order in mContentResult.
                                intent.putExtra("mContentResult", mContentResult);
                                intent.putExtra("mPosition", position);
                                startActivity(intent);
                            }
                        });
                        dialog1.show();
                    } else {
                        Intent intent = new Intent(ResumeSearchActivity.this, MyVideoResumeActivity.class);
                        intent.putExtra("mContentResult", mContentResult);
                        intent.putExtra("mPosition", position);
                        startActivity(intent);
                    }
                } else if (companyId != null && companyId > 0) {
                    // Action button leads to CompanyInfoActivity so the user can see the
                    // verification state.
                    TSnackbar.make(getWindow().getDecorView(), "企业认证通过后才能进行该操作", 0, 0).setPromptThemBackground(Prompt.ERROR).setAction("查看", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(ResumeSearchActivity.this, CompanyInfoActivity.class);
                            startActivity(intent);
                        }
                    }).show();
                } else {
                    HintDialog dialog1 = new HintDialog(ResumeSearchActivity.this);
                    dialog1.setmTvTitle("企业未认证");
                    dialog1.setmTvHint("您未认证去企业信息,去企业认证?");
                    dialog1.setmTvOk("去认证");
                    dialog1.setmTvCancal("下次吧");
                    dialog1.setOnClickListening(new HintDialog.OnClickListening() {
                        @Override
                        public void onClick() {
                            Intent intentRZ = new Intent(ResumeSearchActivity.this, EditCompanyInfoActivity.class);
                            startActivity(intentRZ);
                        }
                    });
                    dialog1.show();
                }
            }
        });
        // The keyboard's search key runs the same fresh search and history update as a suggestion
        // pick.
        mEdt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is consumed; every other action returns false so the
                // default handling applies.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    // The keyboard is hidden only when the input method reports itself active.
                    if (imm.isActive())
                        imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                    loadData(mEdt.getText().toString().trim(), false);
                    if (!haveData(mEdt.getText().toString().trim())) {
                        if (mDataL.size() == 10) {
                            mDataL.remove(0);
                        }
                        mDataL.add(mEdt.getText().toString().trim());
                    }
                    AppCore.getInstance(ResumeSearchActivity.this).getUserPrefs().setSearchHistory(mDataL);
                    refreshFluidLayoutL();
                    mRv.setFocusable(true);
                    return true;
                }
                return false;
            }
        });
        // The label and mCityName start from the same saved city name.
        mTvCity.setText(AppCore.getInstance(this).getUserPrefs().getCityName());
        mCityName = AppCore.getInstance(this).getUserPrefs().getCityName();
        // Hot labels are built before history; both rows live in mLlHint.
        loadDataF();
        loadDataL();
    }

    /**
     * 加载联想的数据
     *
     * @param key
     */

    private void loadHintData(String key) {
        JSONObject data = new JSONObject();
        try {

            data.put("cityName", mCityName);
            data.put("searchKey", key);
            Log.e("info", "我要开始加载数据了");
            new HttpUtils().postJsonData("/user/getAutocompletePost", data, new HttpUtils.HttpResultCallback() {
                @Override
                public void onCallbackDo(JSONObject result) {
                    try {
                        // Any other response code is ignored here; a JSON error while parsing is
                        // only printed, and the list keeps its old contents.
                        if (result.getString("code").equals("200000")) {
                            JSONArray jsonArray = result.getJSONArray("data");
                            // The suggestions are parsed on the network callback thread, and the
                            // list is replaced on the UI thread together with
                            // notifyDataSetChanged. The posted Runnable
                            // exists only to reach the main thread, not because of mTvCity itself.
                            final List<String> hints = new ArrayList<String>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                hints.add(jsonObject.getString("positionName"));
                            }
                            mTvCity.post(new Runnable() {
                                @Override
                                public void run() {
                                    mDatas.clear();
                                    mDatas.addAll(hints);
                                    mAdapter.notifyDataSetChanged();
                                }
                            });
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onTimeout() {
                    mTvCity.post(new Runnable() {
                        @Override
                        public void run() {
                            TSnackbar.make(getWindow().getDecorView(), getString(R.string.net_error_time), -1, 0).setPromptThemBackground(Prompt.ERROR).show();
                        }
                    });
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 城市选择
     */
    private void showCityView() {
        List<List<CascadeData>> secondItems = new ArrayList<>();
        final List<CascadeData> cityData = AppCore.getInstance(this).areaListElementData.getElements();
        for (CascadeData rootData : cityData) {
            // secondItems.get(i) must line up with cityData.get(i) for the picker's second column
            // to match the first.
            secondItems.add(rootData.getChildren());
        }
        OptionsPickerView pvOptions = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                //返回的分别是三个级别的选中位置

                mTvCity.setText(cityData.get(options1).getChildren().get(options2).getName());
                // Only the first two picked indexes are used; the third is ignored, and the city
                // is the child name at options1, options2.
                mCityName = cityData.get(options1).getChildren().get(options2).getName();
                // A city change reruns a fresh search only when the box holds text; an empty box
                // only updates the label.
                if (mEdt.getText().toString().trim().length() > 0) {
                    loadData(mEdt.getText().toString(), false);
                }
            }
        }).setTitleText("").setCancelText(getResources().getString(R.string.cancel)).setSubmitText(getResources().getString(R.string.sure)).setTitleBgColor(getResources().getColor(R.color.colorPrimary)).setSubmitColor(Color.WHITE).setCancelColor(Color.WHITE).setTitleColor(Color.WHITE).setDividerColor(getResources().getColor(R.color.hint)).setTextColorCenter(getResources().getColor(R.color.ll_tv_title)).build();
        pvOptions.setPicker(cityData, secondItems);
        pvOptions.show();

    }

    /**
     * Posts a result query for searchKey in mCityName for the saved company id. A fresh query
     * clears lastReqKey and sends pullType 0; load-more sends the stored lastReqKey with pullType
     * 1. On success it either replaces or appends the rows, updates mContentResult and lastReqKey,
     * and reports the page size to the list.
     */
    private void loadData(String searchKey, final boolean isLoadMore) {

        JSONObject data = new JSONObject();
        try {
            if (isLoadMore) {
                data.put("reqKey", lastReqKey);
                data.put("pullType", 1);
            } else {
                lastReqKey = null;
                // On Android's org.json a null value removes the key, so a fresh query carries no
                // reqKey at all.
                data.put("reqKey", null);
                data.put("pullType", 0);
            }
            data.put("companyId", AppCore.getInstance(this).getUserPrefs().getCompanyId());
            data.put("cityName", mCityName);
            data.put("searchKey", searchKey);
            Log.e("info", "params=" + data.toString());

            new HttpUtils().postJsonData("/user/queryRencai", data, new HttpUtils.HttpResultCallback() {
                @Override
                public void onCallbackDo(JSONObject result) {
                    Log.e("info", "result=" + result);
                    final Gson gson = new Gson();
                    // The whole response is parsed into a CodeData wrapping a list of
                    // LookingForRencai with Gson, so the fields must match those classes.
                    final CodeData<List<LookingForRencai>> codeData = gson.fromJson(result.toString(), new TypeToken<CodeData<List<LookingForRencai>>>() {
                    }.getType());
                    if (codeData.getCode().equals("200000")) {
                        mTvCancal.post(new Runnable() {
                            @Override
                            public void run() {

                                // Any successful response, fresh or load-more, shows the results
                                // and hides both the history panel and the suggestions.
                                mRv.setVisibility(View.VISIBLE);
                                mLlHint.setVisibility(View.GONE);
                                mLvHint.setVisibility(View.GONE);
                                if (!isLoadMore) {
                                    recyclerAdapter.setDataList(codeData.getData());
                                    // On a fresh search mContentResult is built from the new page
                                    // alone.
                                    mContentResult = gson.toJson(codeData.getData());
                                    if (codeData.getData().size() > 0) {
                                        // 记录最后一条的reqKey
                                        lastReqKey = codeData.getData().get(codeData.getData().size() - 1).getReqKey();
                                        if (inflate != null)
                                            inflate.setVisibility(View.GONE);
                                    } else {
                                        try {
                                            // The first empty result inflates the stub; a ViewStub
                                            // can be inflated only once, so later calls throw, and
                                            // the catch shows the view kept from the first
                                            // inflate.
                                            inflate = vsNull.inflate();
                                            inflate.findViewById(R.id.tv_pm_addp).setVisibility(View.GONE);
                                            ((TextView) inflate.findViewById(R.id.tv_pm_hint)).setText("暂时没有相关内容");
                                        } catch (Exception e) {
                                            inflate.setVisibility(View.VISIBLE);
                                        }
                                    }
                                    // Passing the page size ends the refresh state of the header.
                                    mRv.refreshComplete(codeData.getData().size());

                                } else {
                                    if (codeData.getData().size() > 0) {
                                        // 记录最后一条的reqKey
                                        lastReqKey = codeData.getData().get(codeData.getData().size() - 1).getReqKey();
                                        // Extra header views beyond the first are removed before
                                        // new rows are appended.
                                        if (mLRecyclerViewAdapter.getHeaderViewsCount() > 1) {
                                            mLRecyclerViewAdapter.removeHeaderView();
                                        }
                                        recyclerAdapter.addAll(codeData.getData());
                                        // After appending, the JSON is rebuilt from the whole
                                        // adapter list so row positions still match.
                                        mContentResult = gson.toJson(recyclerAdapter.getDataList());
                                        mRv.refreshComplete(codeData.getData().size());
                                    } else {
                                        // An empty load-more page marks the end, so the footer
                                        // stops asking for more; lastReqKey keeps its previous
                                        // value.
                                        mRv.setNoMore(true);
                                    }
                                }
                            }
                        });

                    } else {
                        // A non-matching code shows the server's message; the rows and panels stay
                        // as they were.
                        mTvCancal.post(new Runnable() {
                            @Override
                            public void run() {

                                TSnackbar.make(getWindow().getDecorView(), codeData.getMessage(), -1, 0).setPromptThemBackground(Prompt.ERROR).show();
                            }
                        });
                    }
                }

                @Override
                public void onTimeout() {
                    mTvCity.post(new Runnable() {
                        @Override
                        public void run() {
                            TSnackbar.make(getWindow().getDecorView(), getString(R.string.net_error_time), -1, 0).setPromptThemBackground(Prompt.ERROR).show();
                        }
                    });
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Loads the saved history into mDataL; a null history hides the history row and title, and an
     * empty one is hidden by refreshFluidLayoutL.
     */
    private void loadDataL() {
        if (AppCore.getInstance(this).getUserPrefs().getSearchHistory() != null) {
            mDataL.addAll(AppCore.getInstance(this).getUserPrefs().getSearchHistory());
            refreshFluidLayoutL();
        } else {
            mFlL.setVisibility(View.GONE);
            mTvHistory.setVisibility(View.GONE);
        }

    }

    /**
     * Fills the six fixed hot-search terms and builds their labels once per screen.
     */
    private void loadDataF() {
        mDataF.add("UI设计师");
        mDataF.add("界面设计师");
        mDataF.add("前端开发工程师");
        mDataF.add("Android开发工程师");
        mDataF.add("IOS开发工程师");
        mDataF.add("JAVA开发工程师");
        refreshFluidLayoutF();
    }

    /**
     * Rebuilds the hot-label row from mDataF, clearing old views first so repeated calls do not
     * duplicate labels.
     */
    private void refreshFluidLayoutF() {
        mFlf.removeAllViews();
        for (int i = 0; i < mDataF.size(); i++) {
            final TextView tv = new TextView(this);

            tv.setText(mDataF.get(i));
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            // Padding is converted from dp through UiUtils.dip2px, while the margins below are raw
            // pixel values.
            tv.setPadding(UiUtils.dip2px(13), UiUtils.dip2px(8), UiUtils.dip2px(13), UiUtils.dip2px(8));
            tv.setGravity(Gravity.CENTER);
            tv.setBackgroundResource(R.drawable.search_lable_bg);
            tv.setTextColor(getResources().getColor(R.color.black));
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A hot label acts like a keyboard search: it fills the box, runs a fresh
                    // search and records the term in history under the same 10-entry rule.
                    mEdt.setText(tv.getText().toString());
                    mEdt.setSelection(tv.getText().toString().length());
                    loadData(tv.getText().toString(), false);
                    if (!haveData(mEdt.getText().toString().trim())) {
                        if (mDataL.size() == 10) {
                            mDataL.remove(0);
                        }
                        mDataL.add(mEdt.getText().toString().trim());
                    }
                    AppCore.getInstance(ResumeSearchActivity.this).getUserPrefs().setSearchHistory(mDataL);
                    refreshFluidLayoutL();
                }
            });

            FluidLayout.LayoutParams params = new FluidLayout.LayoutParams
                    (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(10, 10, 10, 10);
            mFlf.addView(tv, params);
        }
    }

    /**
     * Exact, case-sensitive linear check of mDataL, used to keep duplicate terms out of history.
     */
    private boolean haveData(String data) {
        for (int i = 0; i < mDataL.size(); i++) {
            if (mDataL.get(i).equals(data)) {
                return true;

            }
        }
        return false;
    }

    /**
     * Rebuilds the history row from mDataL and hides it and its title when the list is empty.
     */
    private void refreshFluidLayoutL() {

        mFlL.removeAllViews();
        if (mDataL.size() == 0) {
            mFlL.setVisibility(View.GONE);
            mTvHistory.setVisibility(View.GONE);
        } else {
            mFlL.setVisibility(View.VISIBLE);
            mTvHistory.setVisibility(View.VISIBLE);
        }
        // Walks the list backwards so the newest term, at the end of mDataL, is shown first.
        for (int i = mDataL.size() - 1; i >= 0; i--) {
            final TextView tv = new TextView(this);
            tv.setText(mDataL.get(i));
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            tv.setPadding(UiUtils.dip2px(13), UiUtils.dip2px(6), UiUtils.dip2px(13), UiUtils.dip2px(6));
            tv.setGravity(Gravity.CENTER);
            tv.setBackgroundResource(R.drawable.search_lable_bg);
            tv.setTextColor(getResources().getColor(R.color.ll_tv_title_desc));
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mEdt.setText(tv.getText().toString());
                    mEdt.setSelection(tv.getText().toString().length());
                    loadData(tv.getText().toString(), false);
                }
            });
            FluidLayout.LayoutParams params = new FluidLayout.LayoutParams
                    (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(10, 10, 10, 10);
            mFlL.addView(tv, params);
        }

    }

    /**
     * Binds LookingForRencai rows from the mDataList held by ListBaseAdapter into the résumé item
     * layout.
     */
    public class RecyclerAdapter extends ListBaseAdapter<LookingForRencai> {

        public RecyclerAdapter(FragmentActivity context) {
            super(context);
        }

        @Override
        public int getLayoutId() {
            return R.layout.adapter_home_resume_item;
        }

        @Override
        public void onBindItemHolder(SuperViewHolder holder, final int position) {
            LookingForRencai item = mDataList.get(position);

            TextView userNameTxt = holder.getView(R.id.tv_userName);
            userNameTxt.setText(item.getUserName());

            TextView watchNumTxt = holder.getView(R.id.tv_watch_num);
            // The watch count is shown as the number followed by a fixed text.
            watchNumTxt.setText(item.getWatched() + "人看过");

            TextView postText = holder.getView(R.id.tv_positoinName);
            postText.setText(item.getPositionName());

            final TextView introduceTxt = holder.getView(R.id.tv_introduction);
            introduceTxt.setText(item.getIntroduction());

            TextView uploadTimeTxt = holder.getView(R.id.tv_uploadTime);
            uploadTimeTxt.setText("上传时间：" + item.getVideoUploadTime());

            TextView workExpText = holder.getView(R.id.tv_workExp);
            workExpText.setText(item.getWorkExp());

            final ImageView backUrlView = holder.getView(R.id.iv_backUrl);
            // The cover URL is the video base prefix joined with the item's backUrl.
            String backUrl = Constant.VIDEO_URL + item.getBackUrl();
            if (StringUtils.isNotBlank(backUrl))
                Glide.with(SeekingApp.getApplication()).load(backUrl).diskCacheStrategy(DiskCacheStrategy.ALL).dontAnimate().placeholder(R.drawable.img_takeplace).error(R.drawable.img_takeplace).bitmapTransform(new CenterCrop(SeekingApp.getApplication()), new GlideRoundTransform(SeekingApp.getApplication(), 10)).into(backUrlView).getSize(new SizeReadyCallback() {
                    @Override
                    public void onSizeReady(final int width, final int height) {
                        // 1400 ms after the target size is known, the cover view's drawing cache
                        // is captured and passed with the introduction view to BitmapUtils.blur;
                        // the snapshot holds whatever the view shows at that moment.
                        backUrlView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                backUrlView.buildDrawingCache();
                                Bitmap bitmap = backUrlView.getDrawingCache();
                                BitmapUtils.blur(bitmap, introduceTxt);
                            }
                        }, 1400);

                    }
                });

            final ImageView avatarUrlView = holder.getView(R.id.iv_avatarUrl);
            final String avatarUrl = Constant.PORTRAIT_URL + item.getAvatarUrl();
            // The avatar loads only when the item's avatar path is non-blank, and it is cropped to
            // a circle with a 1000 ms cross-fade.
            if (StringUtils.isNotBlank(item.getAvatarUrl()))
                Glide.with(mContext).load(avatarUrl).bitmapTransform(new CropCircleTransformation(mContext)).crossFade(1000).placeholder(R.drawable.icon_head).error(R.drawable.icon_head).into(avatarUrlView);
            // A tap opens PhotoActivity with the single avatar URL and the avatar's on-screen
            // bounds, so the viewer knows where the thumbnail sits.
            avatarUrlView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Rect bounds = new Rect();
                    view.getGlobalVisibleRect(bounds);

                    ArrayList<ThumbViewInfo> pageBeans = new ArrayList<>();
                    pageBeans.add(new ThumbViewInfo(avatarUrl));
                    pageBeans.get(0).setBounds(bounds);
                    PhotoActivity.startActivity(ResumeSearchActivity.this, pageBeans);
                }
            });

            ImageView genderView = holder.getView(R.id.iv_gender);
            // Only the string "1" shows the male icon; any other value, including null, shows the
            // female icon.
            if ("1".equals(item.getGender()))
                genderView.setImageResource(R.drawable.male);
            else
                genderView.setImageResource(R.drawable.female);
        }

    }
}
