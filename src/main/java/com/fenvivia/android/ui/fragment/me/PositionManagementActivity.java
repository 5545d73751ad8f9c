/*
 * Shows the current company's job positions in a list sorted by first letter, with a side letter
 * bar, a text filter and a delete action on each row. onCreate starts a loading indicator, then
 * loadData fetches positions into mDatas and, on the UI thread, copies and sorts them into
 * mDatas2, which is the list the SortAdapter actually displays. searchData later rebuilds mDatas2
 * from mDatas by substring match, and loadMessage fetches badge entries into mHashMap and hands
 * them to the adapter. When the screen is opened with an "other" extra, tapping an approved row
 * returns it as result code 20 instead of opening its detail page. EventBus events for added
 * positions, refreshes and page messages trigger reloads, so the registration in onCreate is
 * paired with unregistration in onDestroy.
 */
package com.fenvivia.android.ui.fragment.me;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenvivia.android.R;
import com.fenvivia.android.adpater.SortAdapter;
import com.fenvivia.android.app.AppCore;
import com.fenvivia.android.base.BaseAction;
import com.fenvivia.android.comm.AppPage;
import com.fenvivia.android.data.CodeData;
import com.fenvivia.android.entity.PositionBean;
import com.fenvivia.android.entity.SysMessage;
import com.fenvivia.android.event.AddPositionSuccessEvent;
import com.fenvivia.android.event.NetMessageEvent;
import com.fenvivia.android.event.RefreshEvent;
import com.fenvivia.android.helper.HttpUtils;
import com.fenvivia.android.helper.LoaddingUtils;
import com.fenvivia.android.ui.fragment.home.JobDetailActivity;
import com.fenvivia.android.weiget.MyListView2;
import com.fenvivia.android.weiget.pmweiget.SideBar;
import com.trycatch.mysnackbar.Prompt;
import com.trycatch.mysnackbar.TSnackbar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PositionManagementActivity extends BaseAction {


    private ImageView mIvBack;
    private EditText mEdtSearch;
    private TextView mTvSearchHint;
    private MyListView2 listView;
    /**
     * Full, unfiltered set of positions from the last load, used as the source that searchData
     * filters from.
     */
    private ArrayList<PositionBean> mDatas;
    /**
     * Filtered and sorted list bound to the adapter, so an index here is a row position in
     * listView.
     */
    private ArrayList<PositionBean> mDatas2;
    private TextView mTvAdd;
    private SideBar sideBar;
    private SortAdapter mAdapter;
    /**
     * Non-null when the "other" extra was passed, which switches row taps into pick-and-return
     * mode.
     */
    private String mOther = null;
    private LoaddingUtils mUtils;
    private FrameLayout mFlSearch;
    private ViewStub vsNull;
    /**
     * Empty-state view, null until the ViewStub is inflated the first time.
     */
    private View inflate;
    private TextView mTvAddP;
    /**
     * Badge map from each row's value to its key, filled by loadMessage and shared with the
     * adapter.
     */
    private HashMap<String, String> mHashMap = new HashMap<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_position_management);

        // Registration comes before any loads so the @Subscribe handlers below receive events, and
        // onDestroy undoes it.
        EventBus.getDefault().register(this);
        mUtils = new LoaddingUtils(this);
        // The indicator is stopped only inside loadData's callbacks: success, a non-success code,
        // or timeout.
        mUtils.start();
        // initView must run before loadData, because loadData clears mDatas and mDatas2 and
        // notifies mAdapter, all of which initView creates.
        initView();
        loadData();
        loadMessage();

    }


    /**
     * Posts the user id and page name to fetch badge rows for this page; on code "200000" it
     * refills mHashMap and pushes it to the adapter, otherwise it shows the server's message.
     */
    private void loadMessage() {
        JSONObject data = new JSONObject();
        try {
            data.put("userId", AppCore.getInstance(this).getUserPrefs().getUserId());
            data.put("pageName", AppPage.JOB_MNG.name);
            new HttpUtils().postJsonData("/message//getCurPageBadge", data, new HttpUtils.HttpResultCallback() {
                @SuppressWarnings("unchecked")
                @Override
                public void onCallbackDo(JSONObject result) {
                    CodeData<SysMessage> codeData = new Gson().fromJson(result.toString(),
                            new TypeToken<CodeData<SysMessage>>() {
                            }.getType());
                    if ("200000".equals(codeData.getCode())) {
                        // Clearing first means a successful reply with no data leaves the adapter
                        // with an empty map rather than old badges.
                        mHashMap.clear();

                        if (codeData.getData() != null) {

                            for (SysMessage.BadgeRowsEntity data1 : codeData.getData().getBadgeRows()) {
                                mHashMap.put(data1.getVal(), data1.getKey());
                            }
                        }
                        // The callback may run off the main thread, so adapter updates are posted
                        // to the UI thread through a view.
                        mIvBack.post(new Runnable() {
                            @Override
                            public void run() {
                                mAdapter.setmHashMap(mHashMap);
                                mAdapter.notifyDataSetChanged();
                            }
                        });

                    } else {
                        mIvBack.post(new Runnable() {
                            @Override
                            public void run() {
                                TSnackbar.make(getWindow().getDecorView(), codeData.getMessage(), -1, 0).setPromptThemBackground(Prompt.ERROR).show();
                            }
                        });
                    }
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
        } catch (Exception e) {
            e.printStackTrace();
        }


    }


    /**
     * Clears both lists, then requests the positions for the stored company id; each element of
     * data.elements becomes a PositionBean appended to mDatas in the callback, and the copy into
     * mDatas2 happens on the UI thread.
     */
    private void loadData() {
        // Clearing and notifying first keeps the adapter from showing old rows while the request
        // runs and avoids duplicate rows when reloading after a delete or an event.
        mDatas.clear();
        mDatas2.clear();
        mAdapter.notifyDataSetChanged();
        try {
            JSONObject params = new JSONObject();
            params.put("companyId", AppCore.getInstance(this).getUserPrefs().getCompanyId());
            String url ="/companyJob/getJobByCompany";
            Log.e("info", "companyId" + AppCore.getInstance(this).getUserPrefs().getCompanyId());
            Log.e("info", "url" + url);
            new HttpUtils().postJsonData(url, params, new HttpUtils.HttpResultCallback() {
                @Override
                public void onCallbackDo(JSONObject result) {
                    try {
                        if (result.getString("code").equals("200000")) {
                            JSONArray arrayJson = result.getJSONObject("data").getJSONArray("elements");
                            // Each element must carry all six fields read below; a missing one
                            // makes getString or getInt throw JSONException, which the catch at
                            // the end prints.
                            for (int i = 0; i < arrayJson.length(); i++) {
                                JSONObject jsonObject = arrayJson.getJSONObject(i);
                                PositionBean positionBean = new PositionBean(jsonObject.getString("positionName"));
                                positionBean.setCityName(jsonObject.getString("cityName"));
                                positionBean.setSalaryDesc(jsonObject.getString("salaryDesc"));
                                positionBean.setWproperty(jsonObject.getString("wproperty"));
                                positionBean.setId(jsonObject.getInt("id"));
                                positionBean.setStatus(jsonObject.getInt("status"));
                                mDatas.add(positionBean);
                            }
                            // mDatas is filled on the callback thread, but mDatas2 is only changed
                            // here on the UI thread because it is the adapter's backing list.
                            mTvAdd.post(new Runnable() {
                                @Override
                                public void run() {
                                    mUtils.stop();
                                    // An empty result shows the empty-state view with its own add
                                    // button instead of list rows.
                                    if (mDatas.size()==0){
                                        try {
                                            // A ViewStub can only be inflated once and a second
                                            // call throws, so on later empty loads the catch makes
                                            // the already inflated view visible again.
                                            inflate = vsNull.inflate();
                                        } catch (Exception e) {
                                            inflate.setVisibility(View.VISIBLE);
                                        }

                                        mTvAddP = (TextView) inflate.findViewById(R.id.tv_pm_addp);

                                        mTvAddP.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                Intent intent1 = new Intent(PositionManagementActivity.this, AddPositionActivity.class);
                                                startActivity(intent1);
                                            }
                                        });
                                    }else {
                                        if (inflate!=null)
                                            inflate.setVisibility(View.GONE);
                                        // mDatas2 was cleared at the start of loadData, so this
                                        // copies exactly the new result; the order comes from
                                        // PositionBean's Comparable ordering.
                                        mDatas2.addAll(mDatas);
                                        Collections.sort(mDatas2);
                                        mAdapter.notifyDataSetChanged();
                                    }
                                }
                            });
                        } else {
                            // For a non-success code only the indicator is stopped and no message
                            // is shown.
                            listView.post(new Runnable() {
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
                    listView.post(new Runnable() {
                        @Override
                        public void run() {
                            mUtils.stop();
                            TSnackbar.make(getWindow().getDecorView(), getString(R.string.net_error_time), -1,0).setPromptThemBackground(Prompt.ERROR).show();
                        }
                    });
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }


    /**
     * Asks the server to delete the position with this id for the current company; on success the
     * whole list is reloaded rather than the row being removed locally.
     */
    private void removeData(long id) {

        try {
            JSONObject params = new JSONObject();
            params.put("id", id);
            params.put("companyId", AppCore.getInstance(this).getUserPrefs().getCompanyId());
            new HttpUtils().postJsonData("/companyJob/remove", params, new HttpUtils.HttpResultCallback() {
                @Override
                public void onCallbackDo(JSONObject result) {
                    try {
                        if(result.getString("code").equals("200000")){

                            mFlSearch.post(new Runnable() {
                                @Override
                                public void run() {
                                    // loadData copies every loaded position into mDatas2, so any
                                    // text still in the search field is not applied to the rows
                                    // until the field changes again.
                                    loadData();
                                    TSnackbar.make(getWindow().getDecorView(), "删除成功", -1, 0).setPromptThemBackground(Prompt.ERROR).show();
                                }
                            });
                        }else {
                            mFlSearch.post(new Runnable() {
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
                    mIvBack.post(new Runnable() {
                        @Override
                        public void run() {
                            TSnackbar.make(getWindow().getDecorView(), getString(R.string.net_error_time), -1,0).setPromptThemBackground(Prompt.ERROR).show();
                        }
                    });
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds the views and wires their listeners, and also creates both lists and the adapter that
     * loadData and searchData depend on.
     */
    private void initView() {

        vsNull = (ViewStub) findViewById(R.id.vs_pm_null);
        listView = (MyListView2) findViewById(R.id.listView);
        mFlSearch = (FrameLayout) findViewById(R.id.fl_pm_search);
        mEdtSearch = (EditText) findViewById(R.id.edt_pm_search);
        mTvSearchHint = (TextView) findViewById(R.id.tv_pm_searchhint);
        mTvAdd = (TextView) findViewById(R.id.tv_pm_addintitle);
        sideBar = (SideBar) findViewById(R.id.side_bar);
        mIvBack = (ImageView) findViewById(R.id.iv_pm_back);

        mOther = getIntent().getStringExtra("other");


        // Tapping a letter on the side bar jumps to the first row whose first letter matches,
        // ignoring case; if no row matches, the scroll position stays as it is.
        sideBar.setOnStrSelectCallBack(new SideBar.ISideBarSelectCallBack() {
            @Override
            public void onSelectStr(int index, String selectStr) {
                // search the sorted list the adapter shows, so the index matches the row
                for (int i = 0; i < mDatas2.size(); i++) {
                    if (selectStr.equalsIgnoreCase(mDatas2.get(i).getFirstLetter())) {
                        listView.setSelection(i); // 选择到首字母出现的位置
                        return;
                    }
                }
            }
        });

        // The lists are created after the side bar callback that reads mDatas2, which works
        // because that callback only runs on later user touches.
        mDatas = new ArrayList<>();
        mDatas2 = new ArrayList<>();

        // The adapter holds mDatas2 itself, so every change to that list must be followed by
        // notifyDataSetChanged.
        mAdapter = new SortAdapter(this, mDatas2);
        mAdapter.setOnItemClickListener(new SortAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int i, PositionBean data) {
                // In pick mode, statuses 0, 2 and 3 each show a message and keep the screen open;
                // any other status returns the bean under "content" with result code 20 and closes
                // the screen.
                if (mOther != null) {
                    if (data.getStatus()==0){
                        TSnackbar.make(getWindow().getDecorView(), "您选择的职位还在审核中", -1, 0).setPromptThemBackground(Prompt.ERROR).show();
                    }else if (data.getStatus()==2){
                        TSnackbar.make(getWindow().getDecorView(), "您选择的职位审核未通过", -1, 0).setPromptThemBackground(Prompt.ERROR).show();
                    }else if (data.getStatus()==3){
                        TSnackbar.make(getWindow().getDecorView(), "您选择的职位已失效", -1, 0).setPromptThemBackground(Prompt.ERROR).show();
                    }else {
                        Intent intent = new Intent();
                        intent.putExtra("content", data);
                        setResult(20, intent);
                        finish();
                    }
                } else {
                    // In normal mode a tap opens the detail page with the position id and a
                    // "controll" flag set to true.
                    Intent intentInfo = new Intent(PositionManagementActivity.this, JobDetailActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putLong("id", data.getId());
                    bundle.putBoolean("controll", true);
                    intentInfo.putExtras(bundle);
                    startActivity(intentInfo);
                }
            }

            @Override
            public void onRemoveItemClick(int i,PositionBean data) {

                // The server delete is sent straight away with no confirmation here, and the list
                // refreshes through loadData only on success.
                removeData(data.getId());

            }
        });
        listView.setAdapter(mAdapter);


        // The cursor stays hidden until the field is tapped, and the hint view covers the field
        // while it is empty and not in use.
        mEdtSearch.setCursorVisible(false);
        mEdtSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mTvSearchHint.setVisibility(View.GONE);
                mEdtSearch.setCursorVisible(true);
            }
        });
        // The search key hides the keyboard, filters the list and brings back the hint if the
        // trimmed text is empty; any other action returns false so default handling continues.
        mEdtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm.isActive()) {
                        imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                    }
                    // The text is trimmed here, while afterTextChanged below passes it untrimmed.
                    searchData(mEdtSearch.getText().toString().trim());
                    mEdtSearch.setCursorVisible(false);
                    if (mEdtSearch.getText().toString().trim().length() == 0)
                        mTvSearchHint.setVisibility(View.VISIBLE);
                    handled = true;
                }
                return handled;
            }
        });

        mEdtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Filters on every keystroke with the raw text, so a trailing space narrows the
                // match.
                searchData(editable.toString());
            }
        });

        mTvAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent1 = new Intent(PositionManagementActivity.this, AddPositionActivity.class);
                startActivity(intent1);
            }
        });
        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Joins the name, salary, city and work type of each position in mDatas with no separator and
     * keeps the position in mDatas2 if that string contains data, removing it otherwise.
     * contains() stops duplicates when a row that is already shown still matches. The match is
     * case-sensitive and can span field boundaries: name "Java" followed by salary "10k" gives
     * "Java10k", which matches "a10". An empty string matches every position and restores the full
     * list.
     */
    private void searchData(String data) {


        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < mDatas.size(); i++) {
            sb.append(mDatas.get(i).getPositionName()).append(mDatas.get(i).getSalaryDesc()).append(mDatas.get(i).getCityName()).append(mDatas.get(i).getWproperty());
            String s = sb.toString();
            if (s.indexOf(data) == -1) {
                mDatas2.remove(mDatas.get(i));
            } else {
                if (!mDatas2.contains(mDatas.get(i))) {
                    mDatas2.add(mDatas.get(i));
                }
            }
            // Resetting the builder for each item keeps each test limited to that position's own
            // fields.
            sb.delete(0, sb.length());
        }
        // Re-sorting is needed because positions added again by the loop go to the end of mDatas2.
        Collections.sort(mDatas2);
        mAdapter.notifyDataSetChanged();


    }
    /**
     * Reloads the list only when the event reports that it is finished.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoonEvent(AddPositionSuccessEvent event) {
        if (event.isFinish())
            loadData();
    }
//接收NetMessageEvent消息

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoonEvent(NetMessageEvent event) {
        // Place 10 selects this page's messages, and badges are reloaded only when the count is
        // positive.
        if (event.getPlace() == 10) {
            if (event.getMessageCount() > 0)
                loadMessage();

        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * On a finger down outside the focused EditText, hides the keyboard and resets the search
     * field's cursor and hint, then dispatches the event normally; other actions go to the window
     * first and fall back to onTouchEvent if the window does not handle them.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    mEdtSearch.setCursorVisible(false);
                    if (mEdtSearch.getText().toString().trim().length() == 0)
                        mTvSearchHint.setVisibility(View.VISIBLE);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        // 必不可少，否则所有的组件都不会有TouchEvent了
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    @Override
    public boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 点击的是输入框区域，保留点击EditText的事件
                return false;
            } else {
                return true;
            }
        }
        return false;
    }
    /**
     * Every RefreshEvent reloads the full list, with no condition.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoonEvent(RefreshEvent even) {
        loadData();
    }

}
