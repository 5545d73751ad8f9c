/*
 * Runs the job search screen. A text box drives two server calls: an autocomplete request that
 * fills a suggestion list while the user types, and a paged job search whose results fill a
 * pull-to-refresh recycler list. Three views share one area and are swapped by visibility: the
 * hot-search and history panel, the suggestion list, and the result list. Paging runs through
 * lastReqKey: a fresh search clears it, each non-empty page stores its last item's key, and
 * load-more sends that key back. Searches started from the keyboard, a suggestion or a hot tag are
 * added to a history of up to 10 entries, which is saved to user prefs and redrawn as chips.
 */
package com.fenvivia.android.ui.fragment.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextWatcher;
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
import com.fenvivia.android.comm.Constant;
import com.fenvivia.android.data.CodeData;
import com.fenvivia.android.data.PageRespDto;
import com.fenvivia.android.entity.CascadeData;
import com.fenvivia.android.entity.HomeJobBean;
import com.fenvivia.android.helper.GlideRoundTransform;
import com.fenvivia.android.helper.HttpUtils;
import com.fenvivia.android.helper.StringUtils;
import com.fenvivia.android.helper.UiUtils;
import com.fenvivia.android.ui.LoadingFooter;
import com.fenvivia.android.weiget.FluidLayout;
import com.trycatch.mysnackbar.Prompt;
import com.trycatch.mysnackbar.TSnackbar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JobSearchActivity extends BaseAction {
    private TextView mTvCancal, mTvCity, mTvHistory;
    private ImageView mIvClear;
    /**
     * mFlf holds the fixed hot-search chips and mFlL holds the history chips, which are drawn
     * newest first.
     */
    private FluidLayout mFlf, mFlL;
    private List<String> mDataF = new ArrayList<>();
    /**
     * Search history in the order it was added, oldest at index 0. Each add site keeps it at 10
     * entries or fewer by dropping index 0 when it already holds 10.
     */
    private List<String> mDataL = new ArrayList<>();
    private LinearLayout mLlHint;
    private LRecyclerView mRv;
    private EditText mEdt;
    private ListView mLvHint;
    private CommonAdapter<String> mAdapter;
    private final int SIZE = 15;
    private String mCityName;
    /**
     * Paging cursor sent as reqKey on load-more. A null value means the next fresh search starts
     * from the first page.
     */
    private String lastReqKey = null;
    /**
     * Backs the suggestion ListView through mAdapter. It is replaced as a whole on each
     * autocomplete response and read by position when a suggestion is tapped.
     */
    private List<String> mDatas = new ArrayList<>();
    private LoadingFooter mLoadingFooter;
    private RecyclerAdapter recyclerAdapter;
    private LRecyclerViewAdapter mLRecyclerViewAdapter;
    //没有数据时显示的布局
    private ViewStub vsNull;
    /**
     * View inflated from vsNull for an empty result. It stays null until the first search that
     * returns nothing, and is then reused because a ViewStub can inflate only once.
     */
    private View inflate;

    //启动此页面
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_job_search);
        mTvHistory = (TextView) findViewById(R.id.tv_search_history);
        vsNull = (ViewStub) findViewById(R.id.vs_pm_null);
        //取消button
        mTvCancal = (TextView) findViewById(R.id.iv_search_cancal);
        //城市textview
        mTvCity = (TextView) findViewById(R.id.tv_search_city);
        //清空搜索框button
        mIvClear = (ImageView) findViewById(R.id.iv_search_clear);
        //热门搜索的Fl布局
        mFlf = (FluidLayout) findViewById(R.id.fl_search_f);
        //搜索历史的Fl布局
        mFlL = (FluidLayout) findViewById(R.id.fl_search_l);
        //热门搜索和搜索历史的根目录Linearlayout
        mLlHint = (LinearLayout) findViewById(R.id.ll_search_hint);
        //第二层的RecyclerView
        mRv = (LRecyclerView) findViewById(R.id.rl_search_search);
        // The header and footer supply the pull-to-refresh and load-more indicators that fire the
        // listeners registered further down.
        mRv.setRefreshHeader(new MyRefreshHeader(this));
        mRv.setLoadMoreFooter(new MyLoadingFooter(this));
        //搜索输入框
        mEdt = (EditText) findViewById(R.id.edt_search_search);
        //搜索词句列表
        mLvHint = (ListView) findViewById(R.id.lv_search_hint);

        //取消按钮
        mTvCancal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        //切换城市地址
        mTvCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //强制隐藏键盘
                View v = getCurrentFocus();
                // The soft keyboard is closed first, so the city picker opens with the keyboard
                // hidden.
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null && v != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                showCityView();
            }
        });

        //清空搜索内容
        mIvClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resets paging and empties the result list before clearing the text. setText("")
                // also fires afterTextChanged with empty text, which shows the hint panel again.
                lastReqKey = null;
                recyclerAdapter.clear();
                recyclerAdapter.notifyDataSetChanged();
                mEdt.setText("");
                mRv.setVisibility(View.GONE);
                mLvHint.setVisibility(View.GONE);
                mLlHint.setVisibility(View.VISIBLE);
                // The empty-result view exists only after some search came back empty, so it is
                // hidden only when present.
                if (inflate != null) {
                    inflate.setVisibility(View.GONE);
                }
            }
        });

        //搜索输入框改变的时候开始联想
        mEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Each non-empty edit sends one autocomplete request. Typing "UI" sends one for
                // "U" and another for "UI". Text set from code, such as a tapped suggestion or
                // chip, also lands here, so the suggestion list becomes visible until a search
                // response hides it.
                if (editable.toString().length() > 0) {
                    mLvHint.setVisibility(View.VISIBLE);
                    mRv.setVisibility(View.GONE);
                    mLlHint.setVisibility(View.GONE);
                    loadHintData(editable.toString());
                } else {
                    mLlHint.setVisibility(View.VISIBLE);
                    mLvHint.setVisibility(View.GONE);
                    mRv.setVisibility(View.GONE);
                }
            }
        });

        //联想词汇列表展示
        mAdapter = new CommonAdapter<String>(this, mDatas, R.layout.item_search_hint) {
            @Override
            public void convert(ViewHolder helper, int position, String item) {
                helper.setText(R.id.tv_searchhint, item);
            }
        };
        mLvHint.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View v, int position, long arg3) {
                //强制隐藏键盘
                View view = getCurrentFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null && view != null) {
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                // The old results are cleared first so the previous search does not stay on screen
                // while the new request runs. The setText below re-shows the suggestion list
                // through the watcher; it is hidden again when the search response arrives.
                recyclerAdapter.clear();
                recyclerAdapter.notifyDataSetChanged();
                mLvHint.setVisibility(View.GONE);
                mEdt.setText(mDatas.get(position));
                mEdt.setSelection(mDatas.get(position).length());
                loadData(mDatas.get(position), false);
                //添加到搜索历史
                if (!haveData(mEdt.getText().toString().trim())) {
                    if (mDataL.size() == 10) {
                        mDataL.remove(0);
                    }
                    mDataL.add(mEdt.getText().toString().trim());
                }
                // History is written to prefs after each search from a suggestion, even when
                // nothing was added.
                AppCore.getInstance(JobSearchActivity.this).getUserPrefs().setSearchHistory(mDataL);
                refreshFluidLayoutL();
            }
        });
        mLvHint.setAdapter(mAdapter);

        mRv.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mRv.setHasFixedSize(true);

        // Results are shown in a plain vertical list.
        LinearLayoutManager mLayoutMgr = new LinearLayoutManager(this);
        mRv.setLayoutManager(mLayoutMgr);

        recyclerAdapter = new RecyclerAdapter(this);
        // The LRecyclerViewAdapter wraps recyclerAdapter so the list can add header and footer
        // rows around the job items.
        mLRecyclerViewAdapter = new LRecyclerViewAdapter(recyclerAdapter);
        mRv.setAdapter(mLRecyclerViewAdapter);

        // Pull-to-refresh reruns the current text from the first page. Load-more below continues
        // from lastReqKey with the same text.
        mRv.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData(mEdt.getText().toString().trim(), false);
            }
        });

        mRv.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadData(mEdt.getText().toString().trim(), true);
            }
        });

        mEdt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the keyboard's search action is handled. Any other action returns false and
                // is left to default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm.isActive()) {
                        imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                    }
                    loadData(mEdt.getText().toString().trim(), false);
                    //添加到搜索历史
                    if (!haveData(mEdt.getText().toString().trim())) {
                        if (mDataL.size() == 10) {
                            mDataL.remove(0);
                        }
                        mDataL.add(mEdt.getText().toString().trim());
                    }
                    AppCore.getInstance(JobSearchActivity.this).getUserPrefs().setSearchHistory(mDataL);
                    refreshFluidLayoutL();
                    handled = true;
                    mRv.setFocusable(true);
                }
                return handled;
            }
        });

        //读取已保存的城市
        mTvCity.setText(AppCore.getInstance(this).getUserPrefs().getCityName());
        mCityName = AppCore.getInstance(this).getUserPrefs().getCityName();
        //加载热门搜索和搜索历史数据
        loadDataF();
        loadDataL();
    }

    //显示城市地址选择控件
    private void showCityView() {
        // Builds the second picker column in parallel with the first: entry i holds the children
        // of cityData entry i, which is the nested shape setPicker takes for a two-level picker.
        List<List<CascadeData>> secondItems = new ArrayList<>();
        final List<CascadeData> cityData = AppCore.getInstance(this).areaListElementData.getElements();
        for (CascadeData rootData : cityData) {
            secondItems.add(rootData.getChildren());
        }
        OptionsPickerView pvOptions = new OptionsPickerView.Builder(this,
                new OptionsPickerView.OnOptionsSelectListener() {
                    @Override
                    public void onOptionsSelect(int options1, int options2, int options3, View v) {
                        //返回的分别是三个级别的选中位置
                        mTvCity.setText(cityData.get(options1).getChildren().get(options2).getName());
                        mCityName = cityData.get(options1).getChildren().get(options2).getName();
                        // A new city reruns the search from page one only when the box holds
                        // non-blank text.
                        if (mEdt.getText().toString().trim().length() > 0) {
                            loadData(mEdt.getText().toString().trim(), false);
                        }
                    }
                }).setTitleText("").setCancelText(getResources().getString(R.string.cancel))
                .setSubmitText(getResources().getString(R.string.sure))
                .setTitleBgColor(getResources().getColor(R.color.colorPrimary)).setSubmitColor(Color.WHITE)
                .setCancelColor(Color.WHITE).setTitleColor(Color.WHITE).setDividerColor(getResources().getColor(R.color.hint))
                .setTextColorCenter(getResources().getColor(R.color.ll_tv_title)).build();
        pvOptions.setPicker(cityData, secondItems);//二级选择器
        pvOptions.show();
    }

    //网络请求数据 根据关键字查询职位 isLoadMore是否是加载更多
    private void loadData(String searchKey, final boolean isLoadMore) {
        // The request body holds the paging fields, an optional userId, the city and the search
        // key.
        JSONObject data = new JSONObject();
        try {
            if (isLoadMore) {
                // Load-more sends the stored cursor with pullType 1. A fresh search resets the
                // cursor and sends pullType 0. With org.json, putting a null value leaves reqKey
                // out of the body.
                data.put("reqKey", lastReqKey);
                data.put("pullType", 1);
            } else {
                lastReqKey = null;
                data.put("reqKey", null);
                data.put("pullType", 0);
            }
            Long userId = SeekingApp.getInstance().getAppCore().getUserPrefs().getUserId();
            // The user id is sent only when prefs hold a positive value.
            if (userId != null && userId > 0) {
                data.put("userId", userId);
            }
            data.put("cityName", mCityName);
            data.put("searchKey", searchKey);
            new HttpUtils().postJsonData("/companyJob/getPublishJob", data, new HttpUtils.HttpResultCallback() {

                @Override
                public void onCallbackDo(final JSONObject result) {
                    //获取职位列表的回调
                    Gson gson = new Gson();
                    // Gson parses the whole response into a CodeData that wraps a PageRespDto of
                    // job rows. The TypeToken keeps the generic type for parsing.
                    final CodeData<PageRespDto<HomeJobBean.DataEntity.ElementsEntity>> codeData = gson.fromJson(result.toString(), new TypeToken<CodeData<PageRespDto<HomeJobBean.DataEntity.ElementsEntity>>>() {
                    }.getType());
                    // Only a response whose code contains 200000 updates the screen. Any other
                    // code returns without touching the list.
                    if (codeData.getCode().contains("200000")) {
                        // The UI changes are posted through mTvCity, so they run on the main
                        // thread whatever thread the callback uses.
                        mTvCity.post(new Runnable() {
                            @Override
                            public void run() {
                                mRv.setVisibility(View.VISIBLE);
                                mLlHint.setVisibility(View.GONE);
                                mLvHint.setVisibility(View.GONE);
                                if (!isLoadMore) {
                                    // A fresh search replaces the list. A null data block gives an
                                    // empty list.
                                    recyclerAdapter.setDataList(codeData.getData() != null ? codeData.getData()
                                            .getElements() : new ArrayList<HomeJobBean.DataEntity.ElementsEntity>());
                                    if (codeData.getData() != null && codeData.getData().getElements().size() > 0) {
                                        // The cursor becomes the reqKey of the last row on the
                                        // page. For a page of 15 rows, it comes from index 14.
                                        lastReqKey = codeData.getData()
                                                .getElements()
                                                .get(codeData.getData().getElements().size() - 1).getReqKey();
                                        if (inflate != null) {
                                            inflate.setVisibility(View.GONE);
                                        }
                                    } else {
                                        // The first empty result inflates the stub, hides its add
                                        // button and sets the hint text. Later empty results make
                                        // inflate() throw because the stub is already replaced, so
                                        // the catch block shows the view inflated earlier.
                                        try {
                                            inflate = vsNull.inflate();
                                            inflate.findViewById(R.id.tv_pm_addp).setVisibility(View.GONE);
                                            ((TextView) inflate.findViewById(R.id.tv_pm_hint)).setText("暂时没有相关内容");
                                        } catch (Exception e) {
                                            inflate.setVisibility(View.VISIBLE);
                                        }
                                    }
                                    // The row count passed here lets the list end its refresh
                                    // state. A null data block reports 0.
                                    mRv.refreshComplete(codeData.getData() != null ? codeData.getData()
                                            .getElements().size() : 0);
                                } else {
                                    // A non-empty page moves the cursor to its last row and
                                    // appends the rows. An empty page marks the list as having no
                                    // more pages.
                                    if (codeData.getData() != null && codeData.getData().getElements().size() > 0) {
                                        lastReqKey = codeData.getData()
                                                .getElements()
                                                .get(codeData.getData().getElements().size() - 1).getReqKey();
                                        // When the wrapper reports more than one header view, one
                                        // header is removed before the new rows are appended.
                                        if (mLRecyclerViewAdapter.getHeaderViewsCount() > 1) {
                                            mLRecyclerViewAdapter.removeHeaderView();
                                        }
                                        recyclerAdapter.addAll(codeData.getData()
                                                .getElements());
                                        mRv.refreshComplete(codeData.getData().getElements().size());
                                    } else {
                                        mRv.setNoMore(true);
                                    }
                                }
                            }
                        });
                    }
                }

                @Override
                public void onTimeout() {
                    //超时  加载错误
                    mTvCity.post(new Runnable() {
                        @Override
                        public void run() {
                            // Ends any running refresh or load with a count of 0, then shows the
                            // timeout error bar.
                            mRv.refreshComplete(0);
                            TSnackbar snackbar = TSnackbar.make(getWindow().getDecorView(), getString(R.string.net_error_time), -1, 0);
                            snackbar.setPromptThemBackground(Prompt.ERROR);
                            snackbar.show();
                        }
                    });
                }
            });
        } catch (Exception e) {
            // Failures while building or sending the request are only printed, so the screen stays
            // as it was.
            e.printStackTrace();
        }
    }

    //加载提示联想词句
    private void loadHintData(final String key) {
        // The autocomplete body holds only the city and the typed key. It has no paging fields.
        JSONObject data = new JSONObject();
        try {
            data.put("cityName", mCityName);
            data.put("searchKey", key);
            new HttpUtils().postJsonData("/companyJob/getAutocompletePost", data, new HttpUtils.HttpResultCallback() {

                @Override
                public void onCallbackDo(final JSONObject result) {
                    //获取联想词的回调
                    try {
                        // getString and getJSONArray throw JSONException when a field is missing;
                        // the catch below turns that into a printed stack trace with no UI change.
                        if (result.getString("code").equals("200000")) {
                            JSONArray jsonArray = result.getJSONArray("data");
                            // mDatas is the list the hint adapter shows, so it is cleared and
                            // refilled on the UI thread, right before the adapter is told.
                            final List<String> names = new ArrayList<>();
                            // Collects the positionName of each array element into a new list, so
                            // mDatas is not changed off the main thread.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                names.add(jsonObject.getString("positionName"));
                            }
                            mTvCity.post(new Runnable() {
                                @Override
                                public void run() {
                                    mDatas.clear();
                                    mDatas.addAll(names);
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
                    //超时  加载错误
                    mTvCity.post(new Runnable() {
                        @Override
                        public void run() {
                            // A suggestion timeout shows the same error bar as a search timeout,
                            // but it leaves the lists as they are.
                            TSnackbar snackbar = TSnackbar.make(getWindow().getDecorView(), getString(R.string.net_error_time), -1, 0);
                            snackbar.setPromptThemBackground(Prompt.ERROR);
                            snackbar.show();
                        }
                    });
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //加载搜索历史数据
    private void loadDataL() {
        // A null history hides the history title and chips. A non-null list, even an empty one,
        // goes through refreshFluidLayoutL, which also hides both when the list is empty.
        if (AppCore.getInstance(this).getUserPrefs().getSearchHistory() != null) {
            mDataL.addAll(AppCore.getInstance(this).getUserPrefs().getSearchHistory());
            refreshFluidLayoutL();
        } else {
            mFlL.setVisibility(View.GONE);
            mTvHistory.setVisibility(View.GONE);
        }
    }

    //加载热点搜索
    private void loadDataF() {
        // Six fixed hot terms. This method runs once, from onCreate.
        mDataF.add("UI设计师");
        mDataF.add("界面设计师");
        mDataF.add("前端开发工程师");
        mDataF.add("Android开发工程师");
        mDataF.add("IOS开发工程师");
        mDataF.add("JAVA开发工程师");
        refreshFluidLayoutF();
    }

    //刷新热点搜索布局
    private void refreshFluidLayoutF() {
        // Removes all chips and rebuilds them, one TextView per entry of mDataF.
        mFlf.removeAllViews();
        for (int i = 0; i < mDataF.size(); i++) {
            final TextView tv = new TextView(this);
            tv.setText(mDataF.get(i));
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                    11);
            // The padding goes through UiUtils.dip2px, while the margins set below are raw pixel
            // values of 10.
            tv.setPadding(UiUtils.dip2px(13),
                    UiUtils.dip2px(6), UiUtils.dip2px(13),
                    UiUtils.dip2px(6));
            tv.setGravity(Gravity.CENTER);
            tv.setBackgroundResource(R.drawable.search_lable_bg);
            tv.setTextColor(getResources().getColor(R.color.ll_tv_title_desc));
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A hot chip fills the box, which also fires the autocomplete watcher. It then
                    // starts a fresh search and records the term in history, like a keyboard
                    // search.
                    mEdt.setText(tv.getText().toString());
                    mEdt.setSelection(tv.getText().toString().length());
                    loadData(tv.getText().toString(), false);
                    //添加到搜索历史
                    if (!haveData(mEdt.getText().toString().trim())) {
                        if (mDataL.size() == 10) {
                            mDataL.remove(0);
                        }
                        mDataL.add(mEdt.getText().toString().trim());
                    }
                    AppCore.getInstance(JobSearchActivity.this).getUserPrefs().setSearchHistory(mDataL);
                    refreshFluidLayoutL();
                }
            });
            FluidLayout.LayoutParams params = new FluidLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(10, 10, 10, 10);
            mFlf.addView(tv, params);
        }
    }

    //是否已经包含了这个搜索历史
    private boolean haveData(String data) {
        // Uses exact, case-sensitive equals. Callers pass trimmed text, and history holds only
        // trimmed strings, so " UI" and "UI" count as the same entry.
        for (int i = 0; i < mDataL.size(); i++) {
            if (mDataL.get(i).equals(data)) {
                return true;
            }
        }
        return false;
    }

    //刷新搜索历史布局
    private void refreshFluidLayoutL() {
        mFlL.removeAllViews();
        // The history title and chip area are shown or hidden together, based only on whether
        // history is empty.
        if (mDataL.size() == 0) {
            mFlL.setVisibility(View.GONE);
            mTvHistory.setVisibility(View.GONE);
        } else {
            mFlL.setVisibility(View.VISIBLE);
            mTvHistory.setVisibility(View.VISIBLE);
        }
        // Walks history backwards so the newest entry comes first. History [A, B, C] is drawn as
        // C, B, A.
        for (int i = mDataL.size() - 1; i >= 0; i--) {
            final TextView tv = new TextView(this);
            tv.setText(mDataL.get(i));
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                    12);
            tv.setPadding(UiUtils.dip2px(13),
                    UiUtils.dip2px(6), UiUtils.dip2px(13),
                    UiUtils.dip2px(6));
            tv.setGravity(Gravity.CENTER);
            tv.setBackgroundResource(R.drawable.search_lable_bg);
            tv.setTextColor(getResources().getColor(R.color.ll_tv_title_desc));
            // Tapping a history chip searches again but does not reorder or resave history.
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mEdt.setText(tv.getText().toString());
                    mEdt.setSelection(tv.getText().toString().length());
                    loadData(tv.getText().toString(), false);
                }
            });
            FluidLayout.LayoutParams params = new FluidLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(10, 10, 10, 10);
            mFlL.addView(tv, params);
        }
    }

    /**
     * Adapter for the search results. It binds each job entity in mDataList to
     * adapter_job_position_item and opens the detail screen when a row is tapped.
     */
    public class RecyclerAdapter extends ListBaseAdapter<HomeJobBean.DataEntity.ElementsEntity> {
        public RecyclerAdapter(FragmentActivity context) {
            super(context);
        }

        @Override
        public int getLayoutId() {
            return R.layout.adapter_job_position_item;
        }

        @Override
        public void onBindItemHolder(SuperViewHolder holder, int position) {
            final HomeJobBean.DataEntity.ElementsEntity item = mDataList.get(position);
            TextView postText = holder.getView(R.id.tv_positoinName);
            postText.setText(item.getPositionName());

            TextView companyNameText = holder.getView(R.id.tv_companyName);
            companyNameText.setText(item.getCompanyName());

            TextView cityText = holder.getView(R.id.tv_city_workExp_edu);
            // City, work experience and education share one line, separated by two spaces.
            cityText.setText(item.getCityName() + "  " + item.getWorkExp() + "  " + item.getEdu());

            TextView positionInfoText = holder.getView(R.id.tv_positionInfo);
            positionInfoText.setText(item.getJobIndustry() + " " + item.getCompanyRanges() + " " + item.getCompanyProperty());

            TextView putDateText = holder.getView(R.id.tv_putDate);
            putDateText.setText(item.getCreateTime());

            TextView salaryText = holder.getView(R.id.tv_salary);
            salaryText.setText(item.getSalaryDesc());

            System.out.println("item.getLogoUrl():" + item.getLogoUrl());
            // A logo is loaded only when the URL is not blank; otherwise the view shows the grey
            // default logo.
            if (StringUtils.isNotBlank(item.getLogoUrl())) {
                ImageView logonView = holder.getView(R.id.iv_logoUrl);
                // The logo address is the constant base joined with the entity's relative logo
                // path.
                String logoUrl = Constant.LOGO_LICENSE_URL + item.getLogoUrl();
                // Uses the application context, caches on disk with DiskCacheStrategy.ALL, shows
                // the grey logo while loading, and rounds the corners with GlideRoundTransform at
                // 10.
                Glide.with(SeekingApp.getApplication()).load(logoUrl)
                        .placeholder(R.drawable.logo_grey)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)//缓存全尺寸
                        .crossFade()
                        .bitmapTransform(new GlideRoundTransform(SeekingApp.getApplication(), 10))
                        .into(logonView);
            } else {
                ImageView logonView = holder.getView(R.id.iv_logoUrl);
                // Glide.clear cancels any load still bound to this recycled view, so an earlier
                // row's logo cannot replace the grey default.
                Glide.clear(logonView);
                logonView.setImageResource(R.drawable.logo_grey);
            }

            // Tapping a row opens JobDetailActivity. The row's companyId and id are passed as long
            // extras.
            holder.getView(R.id.ll_item_rootview).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(JobSearchActivity.this, JobDetailActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putLong("companyId", item.getCompanyId());
                    bundle.putLong("id", item.getId());
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });
        }
    }
}
