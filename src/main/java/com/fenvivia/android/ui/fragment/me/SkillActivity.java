/*
 * Lets the user pick up to five skill tags, either from a server-recommended list or by typing
 * them, and save them to the resume. onCreate starts a loading indicator, wires the back and save
 * buttons, then calls loadData, which sends two independent requests: one fills mSelectData with
 * the already saved skills, the other fills mFluidLayout with recommended tags. Every change to
 * mSelectData is followed by refreshFluidLayout, which rebuilds the selected area from scratch.
 * Recommended chips carry an int tag (0 unselected, 1 selected) that must match mSelectData.
 * saveInfo sends the comma-joined list and closes the screen on success.
 */
package com.fenvivia.android.ui.fragment.me;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvivia.android.R;
import com.fenvivia.android.app.AppCore;
import com.fenvivia.android.event.HomeEvent;
import com.fenvivia.android.event.ResumeRefEvent;
import com.fenvivia.android.helper.HttpUtils;
import com.fenvivia.android.helper.LoaddingUtils;
import com.fenvivia.android.helper.UiUtils;
import com.fenvivia.android.weiget.FluidLayout;
import com.fenvivia.fragmentation.SupportActivity;
import com.trycatch.mysnackbar.Prompt;
import com.trycatch.mysnackbar.TSnackbar;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class SkillActivity extends SupportActivity {

    private ImageView mIvBack;
    private ImageView mIvSave;
    /**
     * Recommended tags; child view i corresponds to mNorDatas entry i, and removeData and the
     * selected-chip handler rely on that index match to find the chip to reset.
     */
    private FluidLayout mFluidLayout;
    /**
     * Selected tags as white chips, always followed by one EditText for typing a new tag.
     */
    private FluidLayout mFluidLayoutSelect;
    /**
     * Stays null until the recommended-skills response arrives, so every lookup checks it for null
     * first.
     */
    private ArrayList<String> mNorDatas;
    /**
     * Started in onCreate and stopped by whichever response or timeout path reaches it first.
     */
    private LoaddingUtils mUtils;

    /**
     * Ordered list of chosen tag texts; the tap handler and addData refuse to grow it past five,
     * and removeData treats its last entry as the most recent.
     */
    private List<String> mSelectData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_skill);
        mUtils = new LoaddingUtils(this);
        // Started before the requests so the indicator covers both loads.
        mUtils.start();
        mIvBack = (ImageView) findViewById(R.id.iv_skill_back);
        mIvSave = (ImageView) findViewById(R.id.iv_skill_save);
        mFluidLayoutSelect = (FluidLayout) findViewById(R.id.fl_skill_select);
        mFluidLayout = (FluidLayout) findViewById(R.id.fl_skill);
        mSelectData = new ArrayList<>();
        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mIvSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UiUtils.hintKb(SkillActivity.this);
                // At least one tag is required, which also keeps getDataString from stripping a
                // comma off an empty string.
                if (mSelectData.size() == 0){
                    TSnackbar.make(getWindow().getDecorView(), "标签不能少于一个", -1, 0)
                            .setPromptThemBackground(Prompt.ERROR).show();
                }else {
                    saveInfo();
                }
            }
        });
        loadData();
    }

    /**
     * Splits the comma-separated recommendation string and builds one chip per entry; for
     * "Java,Kotlin" mNorDatas becomes [Java, Kotlin] and two chips are added at child indexes 0
     * and 1.
     */
    private void dataToView(String data){
        mNorDatas = new ArrayList<>();
        String[] splitData = data.split(",");
        for (int i = 0 ; i < splitData.length ; i++){
            mNorDatas.add(splitData[i]);
        }

        // Clearing first keeps child indexes aligned with the freshly built mNorDatas.
        mFluidLayout.removeAllViews();
        for (int i = 0; i < mNorDatas.size(); i++) {
            final TextView tv = new TextView(this);
            tv.setText(mNorDatas.get(i));
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            tv.setPadding(UiUtils.dip2px(8), UiUtils.dip2px(5), UiUtils.dip2px(8), UiUtils.dip2px(5));
            tv.setGravity(Gravity.CENTER);
            tv.setBackgroundResource(R.drawable.lable_bg1);
            tv.setTextColor(getResources().getColor(R.color.ll_tv_title));
            // Tag 0 means not selected; the click handler flips it to 1 when the chip is added to
            // mSelectData.
            tv.setTag(0);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if ((int)tv.getTag() == 0){
                        // With five tags already chosen the chip is left unselected (tag stays 0)
                        // and only a message is shown.
                        if (mSelectData.size() == 5){
                            TSnackbar.make(getWindow().getDecorView(), "最多添加5个职位标签", -1, 0)
                                    .setPromptThemBackground(Prompt.ERROR).show();
                            return;
                        }
                        // The text may already be in mSelectData from the saved skills or from
                        // typing, so it is only added once, though the chip is still marked
                        // selected.
                        if (!mSelectData.contains(tv.getText().toString())){
                            mSelectData.add(tv.getText().toString());
                        }
                        tv.setTextColor(getResources().getColor(R.color.colorPrimary));
                        tv.setTag(1);
                    }else {
                        // Deselecting removes the first matching text from mSelectData and
                        // restores the normal colour.
                        mSelectData.remove(tv.getText().toString());
                        tv.setTextColor(getResources().getColor(R.color.ll_tv_title));
                        tv.setTag(0);
                    }
                    // Rebuilds the selected area so it reflects the toggle.
                    refreshFluidLayout();
                }
            });
            FluidLayout.LayoutParams params = new FluidLayout.LayoutParams(FluidLayout.LayoutParams.WRAP_CONTENT, FluidLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(10, 10, 10, 10);
            mFluidLayout.addView(tv, params);
        }
    }

    /**
     * Joins the selection with commas and drops the trailing one: [A, B] gives "A,B," then "A,B".
     * Needs at least one entry, since on an empty list substring(0, -1) throws
     * StringIndexOutOfBoundsException.
     */
    private String getDataString(){
        StringBuilder sb = new StringBuilder();
        for (int i = 0 ; i < mSelectData.size() ; i++){
            sb.append(mSelectData.get(i) + ",");
        }
        String s = sb.toString();
        s = s.substring(0,s.length() - 1);
        sb.delete(0, sb.length());
        return s;
    }

    /**
     * Called for typed tags; the same five-tag cap applies. The rebuild also replaces the
     * EditText, so the typed text disappears once added.
     */
    private void addData(String data){
        if (mSelectData.size() == 5){
            TSnackbar.make(getWindow().getDecorView(), "最多添加5个职位标签", -1, 0)
                    .setPromptThemBackground(Prompt.ERROR).show();
        }else {
            mSelectData.add(data);
            refreshFluidLayout();
        }
    }

    /**
     * Drops the most recently added tag. If it came from the recommended list, its chip is found
     * by the tag's index in mNorDatas and reset: with mNorDatas [A, B, C] and B last, child 1 goes
     * back to tag 0.
     */
    private void removeData(){
        if (mSelectData.size() > 0){
            if (mNorDatas != null && mNorDatas.contains(mSelectData.get(mSelectData.size() - 1))){
                TextView tvc= (TextView) mFluidLayout.getChildAt(mNorDatas.indexOf(mSelectData.get(mSelectData.size() - 1)));
                tvc.setTextColor(getResources().getColor(R.color.ll_tv_title));
                tvc.setTag(0);
            }
            mSelectData.remove(mSelectData.size() - 1);
            refreshFluidLayout();
        }
    }

    /**
     * Recreates every selected chip plus the trailing EditText on each call, so views built here
     * never outlive the next change.
     */
    private void refreshFluidLayout(){
        mFluidLayoutSelect.removeAllViews();
        for (int i = 0; i < mSelectData.size(); i++) {
            final TextView tv = new TextView(this);
            tv.setText(mSelectData.get(i));
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            tv.setPadding(UiUtils.dip2px(8), UiUtils.dip2px(5), UiUtils.dip2px(8), UiUtils.dip2px(5));
            tv.setGravity(Gravity.CENTER);
            tv.setBackgroundResource(R.drawable.lable_bg2);
            tv.setTextColor(Color.WHITE);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping a selected chip removes it and, if it is also a recommended tag,
                    // resets that chip to unselected so both areas agree.
                    mSelectData.remove(tv.getText().toString());
                    if (mNorDatas != null && mNorDatas.contains(tv.getText().toString())){
                        TextView tvc= (TextView) mFluidLayout.getChildAt(mNorDatas.indexOf(tv.getText().toString()));
                        tvc.setTextColor(getResources().getColor(R.color.ll_tv_title));
                        tvc.setTag(0);
                    }
                    refreshFluidLayout();
                }
            });
            FluidLayout.LayoutParams params = new FluidLayout.LayoutParams(FluidLayout.LayoutParams.WRAP_CONTENT, FluidLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(10, 10, 10, 10);
            mFluidLayoutSelect.addView(tv, params);
        }


        // A new EditText each rebuild; it takes focus so typing can continue right after a chip is
        // added or removed.
        final EditText edt = new EditText(this);
        edt.setHint("点击添加标签+");
        edt.setSingleLine(true);
        edt.setMaxEms(10);
        // Limits typed tags to 10 characters.
        edt.setFilters(new InputFilter[] { new InputFilter.LengthFilter(10)});
        edt.setTextColor(getResources().getColor(R.color.light_gray));
        edt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        edt.setPadding(UiUtils.dip2px(8), UiUtils.dip2px(5), UiUtils.dip2px(8), UiUtils.dip2px(5));
        edt.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        edt.setBackground(null);
        edt.setTextColor(Color.BLACK);
        edt.setHintTextColor(getResources().getColor(R.color.light_gray));
        edt.setInputType(InputType.TYPE_CLASS_TEXT);
        // The NEXT action is what the editor action listener below treats as submitting the tag.
        edt.setImeOptions(EditorInfo.IME_ACTION_NEXT);

        edt.setFocusable(true);
        edt.setFocusableInTouchMode(true);
        edt.requestFocus();
        edt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                edt.setFocusable(true);
                edt.setFocusableInTouchMode(true);
                edt.requestFocus();
                // Keeps the soft keyboard showing once the user taps into the input.
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            }
        });

        edt.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean consumed = false;
                // The delete key trims the input, or drops the last selected tag when empty
                if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN ){
                    String text = edt.getText().toString();
                    // The key is consumed, so deletion is done by hand: one character is cut off
                    // the end and the cursor moved back to the end.
                    if (text.length() > 0){
                        text = text.substring(0, text.length() - 1);
                        edt.setText(text);
                        edt.setSelection(text.length());
                    }else {
                        // On an empty input, delete acts like backspacing over the last chip.
                        removeData();
                    }
                    // Returning true stops the default delete handling from running as well.
                    consumed = true;
                }
                return consumed;
            }
        });
        edt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean consumed = false;
                // Blank or whitespace-only input is ignored, but the action is still consumed so
                // focus does not move on.
                if (actionId == EditorInfo.IME_ACTION_NEXT){
                    if (edt.getText().toString().trim().length() > 0){
                        addData(edt.getText().toString().trim());
                    }
                    consumed = true;
                }
                return consumed;
            }
        });

        FluidLayout.LayoutParams params = new FluidLayout.LayoutParams(FluidLayout.LayoutParams.WRAP_CONTENT, FluidLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(10, 10, 10, 10);
        // Added after all chips so the input always sits at the end of the selected area.
        mFluidLayoutSelect.addView(edt, params);
    }

    /**
     * Sends two requests in turn without waiting for the first; their responses can arrive in
     * either order.
     */
    private void loadData(){
        try {
            JSONObject params = new JSONObject();
            params.put("userId", AppCore.getInstance(this).getUserPrefs().
                    getUserId());
            new HttpUtils().postJsonData("/resume/v3/getSkill", params, new HttpUtils.HttpResultCallback() {
                @Override
                public void onCallbackDo(JSONObject jsonObject) {
                    try {
                        // The server marks success with code "200000"; any other code only stops
                        // the indicator.
                        if (jsonObject.getString("code").equals("200000")){
                            final String sContent = jsonObject.getString("data");
                            // Posting through a view runs the UI changes on the main thread.
                            mIvBack.post(new Runnable() {
                                @Override
                                public void run() {
                                    // A missing or empty data string means no saved skills,
                                    // leaving only the input field to show.
                                    if (sContent != null && !sContent.equals("")) {
                                        String[] split = sContent.split(",");
                                        for (int i = 0 ; i < split.length ; i++){
                                            mSelectData.add(split[i]);
                                        }
                                    }
                                    refreshFluidLayout();
                                    // Either response can stop the loading indicator. It may be
                                    // stopped before the other request has finished. A timeout of
                                    // this request stops it too.
                                    mUtils.stop();
                                }
                            });
                        }else {
                            mIvBack.post(new Runnable() {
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
                            TSnackbar.make(getWindow().getDecorView(), getString(R.string.net_error_time), -1, 0)
                                    .setPromptThemBackground(Prompt.ERROR).show();
                            mUtils.stop();
                        }
                    });
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The second request builds its own parameter object; a failure to add userId is only
        // logged and the request is still sent.
        JSONObject params = new JSONObject();
        try {
            params.put("userId", AppCore.getInstance(this).getUserPrefs().
                    getUserId());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Fetches the recommended tags that become tappable chips via dataToView.
        new HttpUtils().postJsonData("/resume/getRecommendSkill", params, new HttpUtils.HttpResultCallback() {
            @Override
            public void onCallbackDo(JSONObject jsonObject) {
                try {
                    if (jsonObject.getString("code").equals("200000")){
                        final String content = jsonObject.getString("data");
                        mIvBack.post(new Runnable() {
                            @Override
                            public void run() {
                                // If the saved skills arrived first, matching recommended chips
                                // are still drawn as unselected (tag 0), because dataToView does
                                // not consult mSelectData.
                                dataToView(content);
                                mUtils.stop();
                            }
                        });
                    }else {
                        mIvBack.post(new Runnable() {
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
                // Unlike the first request's timeout, this path shows the message without stopping
                // the indicator.
                mIvBack.post(new Runnable() {
                    @Override
                    public void run() {
                        TSnackbar.make(getWindow().getDecorView(), getString(R.string.net_error_time), -1, 0)
                                .setPromptThemBackground(Prompt.ERROR).show();
                    }
                });
            }
        });
    }

    /**
     * Sends the selection as one comma-joined labelName; the save button only calls this with at
     * least one tag.
     */
    private void saveInfo(){
        try {
            JSONObject params = new JSONObject();
            params.put("userId", AppCore.getInstance(this).getUserPrefs().
                    getUserId());
            params.put("labelName", getDataString());
            new HttpUtils().postJsonData("/resume/v3/postSkill", params, new HttpUtils.HttpResultCallback() {
                @Override
                public void onCallbackDo(JSONObject jsonObject) {
                    try {
                        if (jsonObject.getString("code").equals("200000")){
                            mIvBack.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Posts ResumeRefEvent(true) and HomeEvent(1,1) on the default
                                    // EventBus for subscribers elsewhere before closing the
                                    // screen.
                                    EventBus.getDefault().post(new ResumeRefEvent(true));
                                    EventBus.getDefault().post(new HomeEvent(1,1));
                                    finish();
                                }
                            });
                        }else {
                            // On a failure code the screen stays open with the current selection
                            // so the user can retry.
                            mIvBack.post(new Runnable() {
                                @Override
                                public void run() {
                                    TSnackbar.make(getWindow().getDecorView(), "保存失败", -1, 0)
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
     * On each finger-down, hides the keyboard when the touch lands outside the focused EditText,
     * then dispatches normally so the touched view still gets the event.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        // 必不可少，否则所有的组件都不会有TouchEvent了
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        // Other actions go to the window first and fall back to the activity's own onTouchEvent,
        // matching the default dispatch order.
        return onTouchEvent(ev);
    }

    /**
     * Compares the touch point against the focused view's rectangle in window coordinates. For an
     * EditText at (100, 200) sized 300×50, a touch counts as inside only when 100 < x < 400 and
     * 200 < y < 250; touches exactly on an edge count as outside.
     */
    public  boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0],
                    top = l[1],
                    bottom = top + v.getHeight(),
                    right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 点击EditText的事件，忽略它。
                return false;
            } else {
                return true;
            }
        }
        // 如果焦点不是EditText则忽略。
        return false;
    }

}
