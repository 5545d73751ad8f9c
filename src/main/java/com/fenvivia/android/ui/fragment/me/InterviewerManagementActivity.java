/*
 * Lists a company's staff fetched from "/company/v3/getCompanyStaff". The user can filter the
 * list, jump by letter, edit, add or remove entries, or pick one for the calling screen. Two lists
 * share the data: mDatas holds each fetched entry and mDatas2 the filtered, sorted subset the
 * adapter shows, so loadData fills mDatas and copies it across, while searchData rebuilds mDatas2
 * from mDatas. A successful removal and any AddPositionSuccessEvent whose isFinish is true both
 * rerun loadData. The activity registers with EventBus in onCreate, unregisters in onDestroy, and
 * hides the keyboard when a touch lands outside the focused text field.
 */
package com.fenvivia.android.ui.fragment.me;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvivia.android.R;
import com.fenvivia.android.adpater.InterviewerListAdapter;
import com.fenvivia.android.app.AppCore;
import com.fenvivia.android.base.BaseAction;
import com.fenvivia.android.entity.InterviewerBean;
import com.fenvivia.android.event.AddPositionSuccessEvent;
import com.fenvivia.android.helper.HttpUtils;
import com.fenvivia.android.helper.LoaddingUtils;
import com.fenvivia.android.weiget.MyListView2;
import com.fenvivia.android.weiget.pmweiget.SideBar;
import com.trycatch.mysnackbar.Prompt;
import com.trycatch.mysnackbar.TSnackbar;

import java.util.ArrayList;
import java.util.Collections;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InterviewerManagementActivity extends BaseAction {

    private ImageView mIvBack;
    private MyListView2 listView;
    private EditText mEdtSearch;
    private TextView mTvSearchHint;
    /**
     * Holds each entry from the last successful fetch, in response order; searchData reads it but
     * never changes it.
     */
    private ArrayList<InterviewerBean> mDatas;
    /**
     * The subset the adapter displays, sorted again after each load and each search.
     */
    private ArrayList<InterviewerBean> mDatas2;
    private InterviewerListAdapter mAdapter;
    private TextView mTvAdd;
    private SideBar sideBar;
    private LoaddingUtils mUtils;
    /**
     * Non-null when the caller passed the "other" extra, which turns a row tap into picking that
     * entry and returning it.
     */
    private String mOther = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_interviewer_management);

        EventBus.getDefault().register(this);
        mUtils = new LoaddingUtils(this);
        // The loader is stopped by the success, non-success and timeout branches of loadData.
        mUtils.start();
        initView();
        loadData();
    }

    private void initView() {
        listView = (MyListView2)findViewById(R.id.lv_im);
        mEdtSearch = (EditText)findViewById(R.id.edt_im_search);
        mTvSearchHint = (TextView)findViewById(R.id.tv_im_searchhint);
        mTvAdd = (TextView)findViewById(R.id.tv_im_addintitle);
        sideBar = (SideBar)findViewById(R.id.side_im_bar);
        mIvBack = (ImageView)findViewById(R.id.iv_im_back);

        mOther = getIntent().getStringExtra("other");

        sideBar.setOnStrSelectCallBack(new SideBar.ISideBarSelectCallBack() {
            @Override
            public void onSelectStr(int index, String selectStr) {
                // Jumps to the first entry whose first letter matches the side bar letter,
                // ignoring case, in mDatas2: the sorted list the adapter shows.
                for (int i = 0; i < mDatas2.size(); i++) {
                    if (selectStr.equalsIgnoreCase(mDatas2.get(i).getFirstLetter())) {
                        listView.setSelection(i);
                        break;
                    }
                }
            }
        });

        mDatas = new ArrayList<>();
        mDatas2 = new ArrayList<>();

        mAdapter = new InterviewerListAdapter(this, mDatas2);
        mAdapter.setOnItemClickListener(new InterviewerListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int i, InterviewerBean data) {
                // In picking mode the bean goes back under "content" with result code 10 and this
                // screen closes; no roleId check applies here.
                if(mOther != null) {
                    Intent intent = new Intent();
                    intent.putExtra("content", data);
                    setResult(10, intent);
                    finish();
                }else {
                    // Entries with roleId 1 can't be opened for editing, and the same check blocks
                    // their removal below; each case shows an error snackbar.
                    if (data.getRoleId() == 1) {
                        TSnackbar.make(getWindow().getDecorView(), "企业管理员不能被修改", -1, 0)
                                .setPromptThemBackground(Prompt.ERROR).show();
                    } else {
                        Intent intentInfo = new Intent(InterviewerManagementActivity.this, AddInterviewerActivity.class);
                        intentInfo.putExtra("interviewerBean", data);
                        startActivity(intentInfo);
                    }
                }
             }

            @Override
            public void onRemoveItemClick(int i, InterviewerBean data) {
                if(data.getRoleId() == 1){
                    TSnackbar.make(getWindow().getDecorView(), "企业管理员不能被删除", -1, 0)
                            .setPromptThemBackground(Prompt.ERROR).show();
                }else {
                    removeData(data.getUserId(), data.getCompanyId());
                }
            }
        });
        listView.setAdapter(mAdapter);

        // The cursor stays hidden and the hint view stays visible until the field is tapped; the
        // tap hides the hint and shows the cursor.
        mEdtSearch.setCursorVisible(false);
        mEdtSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTvSearchHint.setVisibility(View.GONE);
                mEdtSearch.setCursorVisible(true);
            }
        });

        mEdtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is handled; returning false for any other
                // action lets the default handling run.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm.isActive()) {
                        imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                    }

                    // The text watcher already filters on each change, so this call reruns the
                    // filter on the trimmed text, which differs when the text has leading or
                    // trailing spaces.
                    searchData(mEdtSearch.getText().toString().trim());
                    mEdtSearch.setCursorVisible(false);

                    if(mEdtSearch.getText().toString().trim().length() == 0) {
                        mTvSearchHint.setVisibility(View.VISIBLE);
                    }

                    return true;
                }
                return false;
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
                // Filters on every edit with the untrimmed text, so " ann" with a leading space
                // matches only where a space comes before "ann" in the joined fields.
                searchData(editable.toString());
            }
        });

        mTvAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(InterviewerManagementActivity.this, AddInterviewerActivity.class);
                startActivity(intent);
            }
        });

        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoonEvent(AddPositionSuccessEvent event) {
        // Runs on the main thread; an event whose isFinish is false is ignored.
        if(event.isFinish()) {
            loadData();
        }
    }

    private void loadData(){
        // Both lists are emptied at once, before the response arrives. The adapter is notified
        // straight away, so the view shows no rows until the response is applied.
        mDatas.clear();
        mDatas2.clear();
        mAdapter.notifyDataSetChanged();
        try {
            JSONObject params = new JSONObject();
            params.put("companyId", AppCore.getInstance(this).getUserPrefs().getCompanyId());

            HttpUtils httpUtils = new HttpUtils();
            httpUtils.postJsonData("/company/v3/getCompanyStaff", params, new HttpUtils.HttpResultCallback() {
                @Override
                public void onCallbackDo(JSONObject ret) {
                    try {
                        // Only code "200000" fills the list; other codes just stop the loader,
                        // leaving the list empty with no message.
                        if(ret.getString("code").equals("200000")){
                            JSONObject json = ret.getJSONObject("data");
                            JSONArray arrayJson = json.getJSONArray("elements");
                            for (int i = 0; i < arrayJson.length(); i++) {
                                JSONObject jsonObject = arrayJson.getJSONObject(i);
                                InterviewerBean interviewerBean = new InterviewerBean();
                                interviewerBean.setUserName(jsonObject.getString("userName"));
                                interviewerBean.setCompanyId(jsonObject.getLong("companyId"));
                                interviewerBean.setMobile(jsonObject.getString("mobile"));
                                interviewerBean.setRoleId(jsonObject.getInt("roleId"));
                                interviewerBean.setUserId(jsonObject.getInt("userId"));
                                interviewerBean.setPositionName(jsonObject.getString("positionName"));

                                // Entries go into mDatas on the callback's thread; the displayed
                                // mDatas2 changes only in the posted Runnable below.
                                mDatas.add(interviewerBean);
                            }



                            mTvAdd.post(new Runnable() {
                                @Override
                                public void run() {
                                    mUtils.stop();
                                    // The full list is copied and sorted by InterviewerBean's own
                                    // ordering. Text already in the search field is not applied
                                    // again, so every entry shows until the text changes.
                                    mDatas2.addAll(mDatas);
                                    Collections.sort(mDatas2);
                                    mAdapter.notifyDataSetChanged();
                                }
                            });
                        }else {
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
                            TSnackbar.make(getWindow().getDecorView(), getString(R.string.net_error_time), -1, 0)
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
     * Posts the user and company ids to "/company/v3/removeCompanyStaff". The lists are not edited
     * here, because success reloads them.
     */
    private void removeData(long userId, long companyId){
        try {
            JSONObject params = new JSONObject();
            params.put("userId", userId);
            params.put("companyId", companyId);

            HttpUtils httpUtils = new HttpUtils();
            httpUtils.postJsonData("/company/v3/removeCompanyStaff", params, new HttpUtils.HttpResultCallback() {
                @Override
                public void onCallbackDo(JSONObject ret) {
                    try {
                        if(ret.getString("code").equals("200000")){
                            mIvBack.post(new Runnable() {
                                @Override
                                public void run() {
                                    // loadData clears both lists and fetches again, so the removed
                                    // entry is gone once the new response arrives.
                                    loadData();

                                    TSnackbar.make(getWindow().getDecorView(), "删除成功", -1, 0)
                                            .setPromptThemBackground(Prompt.SUCCESS).show();
                                }
                            });

                        }else {
                            mIvBack.post(new Runnable() {
                                @Override
                                public void run() {
                                    TSnackbar.make(getWindow().getDecorView(), "删除失败", -1, 0)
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
                            TSnackbar.make(getWindow().getDecorView(), getString(R.string.net_error_time), -1, 0)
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
     * Rebuilds mDatas2 in place from mDatas. For each entry it joins positionName, mobile and
     * userName and runs a case-sensitive substring test. Matches missing from mDatas2 are added,
     * non-matches are removed, and the result is sorted again. An empty query matches every entry,
     * since indexOf of "" is 0, which restores the full list. A match may span two fields:
     * position "QA" and mobile "138..." join to "QA138...", so "A13" matches. A null field is
     * appended as "null".
     */
    private void searchData(String data){
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < mDatas.size(); i++) {
            sb.append(mDatas.get(i).getPositionName());
            sb.append(mDatas.get(i).getMobile());
            sb.append(mDatas.get(i).getUserName());

            String s = sb.toString();
            if(s.indexOf(data) == -1) {
                // remove and contains rely on the bean's equals to find an entry already in
                // mDatas2.
                mDatas2.remove(mDatas.get(i));
            }else {
                if(!mDatas2.contains(mDatas.get(i))) {
                    mDatas2.add(mDatas.get(i));
                }
            }

            // The builder is emptied so the next entry's text does not include this one's.
            sb.delete(0, sb.length());
        }

        Collections.sort(mDatas2);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * On ACTION_DOWN this first hides the keyboard when isShouldHideInput reports a touch outside
     * the focused EditText, then dispatches as usual. Other actions go to the window and then to
     * onTouchEvent, the same route Activity takes for them.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {

                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null) {
                    // v is non-null here because isShouldHideInput returns true only for a focused
                    // EditText. The cursor is hidden and, for an empty field, the hint is shown,
                    // as after a search.
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                    mEdtSearch.setCursorVisible(false);
                    if(mEdtSearch.getText().toString().trim().length() == 0) {
                        mTvSearchHint.setVisibility(View.VISIBLE);
                    }
                }
            }

            return super.dispatchTouchEvent(ev);
        }

        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    /**
     * Returns true only when the focused view is an EditText and the touch falls outside its
     * bounds in the window; edges count as outside because the tests are strict. For a field at
     * left 0, top 100, 720 wide and 80 high, a touch at y 150 keeps the keyboard and a touch at y
     * 300 hides it.
     */
    @Override
    public boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                return false;
            } else {
                return true;
            }
        }
        return false;
    }
}
