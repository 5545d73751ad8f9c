/*
 * Lets the user choose up to five job labels and returns them to the caller as one comma-joined
 * string. Labels already chosen arrive in the "content" extra and fill mSelectData, which is the
 * single list of selected labels. loadData asks the server for recommended labels for
 * "jobCategoryId", and dataToView shows them as toggleable chips in mFluidLayout.
 * refreshFluidLayout rebuilds mFluidLayoutSelect from mSelectData after every change, ending with
 * an EditText for typing custom labels. The save button sends the list back under "lable" with
 * result code 1.
 */
package com.fenvivia.android.ui.fragment.me;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvivia.android.R;
import com.fenvivia.android.helper.HttpUtils;
import com.fenvivia.android.helper.UiUtils;
import com.fenvivia.android.weiget.FluidLayout;
import com.fenvivia.fragmentation.SupportActivity;
import com.trycatch.mysnackbar.Prompt;
import com.trycatch.mysnackbar.TSnackbar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PositionLableActivity extends SupportActivity {
    private FluidLayout mFluidLayout;
    private FluidLayout mFluidLayoutSelect;
    private ImageView mIvBack;
    private ImageView mIvSave;
    private LinearLayout mRootView;
    private TextView mTvHint;
    /**
     * Recommended labels in server order; stays null until the server answers, and each index
     * equals the child index of the matching chip in mFluidLayout.
     */
    private ArrayList<String> mNorDatas;
    /**
     * Selected labels in display order; the order matters because removeData drops the last entry.
     */
    private List<String> mSelectData;
    private String jobCategoryId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_position_lable);
        mFluidLayoutSelect = (FluidLayout) findViewById(R.id.fl_positionlable_select);
        mFluidLayout = (FluidLayout) findViewById(R.id.fl_positionlable);
        mRootView = (LinearLayout) findViewById(R.id.ll_positionlable_rootview);
        mIvBack = (ImageView) findViewById(R.id.iv_positionlable_back);
        mIvSave = (ImageView) findViewById(R.id.iv_positionlable_save);
        mTvHint = (TextView) findViewById(R.id.tv_positionlable_hint);
        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UiUtils.hintKb(PositionLableActivity.this);
                PositionLableActivity.this.finish();
            }
        });
        mIvSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UiUtils.hintKb(PositionLableActivity.this);
                // An empty selection is rejected here, so getDataString is only reached with at
                // least one label.
                if (mSelectData.size()==0){
                    TSnackbar.make(PositionLableActivity.this.getWindow().getDecorView(), "标签不能少于一个", TSnackbar.LENGTH_SHORT, 0).setPromptThemBackground(Prompt.ERROR).show();
                }else{
                    Intent intent=new Intent();
                    intent.putExtra("lable",getDataString());
                    // Result code 1 plus the "lable" extra form what this screen returns to the
                    // caller.
                    PositionLableActivity.this.setResult(1,intent);
                    PositionLableActivity.this.finish();
                }

            }
        });
        // Estimates keyboard height as screen height minus the bottom of the visible frame, e.g.
        // 1920 - 1100 = 820, which is above 150, so the hint is shown; with no keyboard the
        // difference is near 0 and the hint is hidden.
        mRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                mRootView.getWindowVisibleDisplayFrame(r);
                int screenHeight = UiUtils.getScreenHeight(PositionLableActivity.this);
                int keyboardHeight = screenHeight - r.bottom;
                if (keyboardHeight > 150) {
                    mTvHint.setVisibility(View.VISIBLE);
                } else {
                    mTvHint.setVisibility(View.GONE);
                }
            }
        });
        mSelectData=new ArrayList<String>();
        String sContent=getIntent().getStringExtra("content");
        jobCategoryId=getIntent().getStringExtra("jobCategoryId");
        // An empty extra is skipped because "".split(",") yields one empty string, which would
        // become a blank label; "Java,Android" gives two labels.
        if (sContent!=null&& !sContent.equals("")){
            String[] split = sContent.split(",");
            for (int i=0;i<split.length;i++){
                mSelectData.add(split[i]);
            }
        }
        // The selected area is drawn right away from the extras, before the network call returns.
        refreshFluidLayout();
        loadData();
    }
    /**
     * Only code "200000" leads to drawing; other codes are ignored without a message, and JSON
     * errors are only printed.
     */
    private void loadData(){
        try{
            JSONObject jsonObject=new JSONObject();
            jsonObject.put("jobCategoryId",jobCategoryId);
            new HttpUtils().postJsonData("/companyJob/getRecommendLabel", jsonObject, new HttpUtils.HttpResultCallback() {
                @Override
                public void onCallbackDo(JSONObject re) {
                    try{
                        String code=re.getString("code");
                        if (code.equals("200000")){
                            final String content = re.getString("data");
                            // View.post hands the work to the main thread, since the callback may
                            // run off it and views must only be touched on the main thread.
                            mFluidLayout.post(new Runnable() {
                                @Override
                                public void run() {
                                    dataToView(content);
                                }
                            });
                        }
                    }catch(JSONException e){
                        e.printStackTrace();
                    }

                }

                @Override
                public void onTimeout() {
                    mIvBack.post(new Runnable() {
                        @Override
                        public void run() {
                            TSnackbar.make(PositionLableActivity.this.getWindow().getDecorView(), PositionLableActivity.this.getString(R.string.net_error_time), TSnackbar.LENGTH_SHORT, 0).setPromptThemBackground(Prompt.ERROR).show();
                        }
                    });
                }
            });
        }catch (JSONException e){
            e.printStackTrace();
        }
    }
    /**
     * Replaces mNorDatas and all chips together, one chip per entry in the same order, which is
     * what lets removeData and the selected-chip handler find a chip by mNorDatas.indexOf.
     */
    private void dataToView(String re){
        mNorDatas = new ArrayList<String>();
        String[] split = re.split(",");
        for (int i=0;i<split.length;i++){
            mNorDatas.add(split[i]);
        }
        mFluidLayout.removeAllViews();
        for (int i=0;i<mNorDatas.size();i++) {
            final TextView tv = new TextView(this);
            tv.setText(mNorDatas.get(i));
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            tv.setPadding(UiUtils.dip2px(8), UiUtils.dip2px(5), UiUtils.dip2px(8), UiUtils.dip2px(5));
            tv.setGravity(Gravity.CENTER);
            tv.setBackgroundResource(R.drawable.lable_bg1);
            tv.setTextColor(getResources().getColor(R.color.ll_tv_title));
            tv.setTag(0);//0  点击添加标签 1 选中颜色
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tag 0 means the chip can be added. When five labels are already selected,
                    // the tap is refused and the chip keeps its state.
                    if ((int) tv.getTag() == 0) {
                        if (mSelectData.size()==5){
                            TSnackbar.make(PositionLableActivity.this.getWindow().getDecorView(), "最多添加5个职位标签", TSnackbar.LENGTH_SHORT, 0).setPromptThemBackground(Prompt.ERROR).show();
                            return;
                        }else{
                            // The contains check stops a label that was already chosen, e.g.
                            // passed in through "content", from being added twice, but the chip is
                            // still marked selected.
                            if (!mSelectData.contains(tv.getText().toString())) {
                                mSelectData.add(tv.getText().toString());
                            }
                            tv.setTextColor(getResources().getColor(R.color.colorPrimary));
                            tv.setTag(1);
                        }

                    } else {
                        // List.remove(Object) removes only the first equal entry.
                        mSelectData.remove(tv.getText().toString());
                        tv.setTextColor(getResources().getColor(R.color.ll_tv_title));
                        tv.setTag(0);
                    }
                    // The selected row is rebuilt, which also recreates the EditText, so any text
                    // being typed there is lost.
                    refreshFluidLayout();

                }
            });
            FluidLayout.LayoutParams params = new FluidLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // setMargins takes raw pixels, while the padding goes through dip2px.
            params.setMargins(10, 10, 10, 10);
            mFluidLayout.addView(tv, params);
        }
    }

    /**
     * Joins with a trailing comma, then cuts off the last character, e.g. [A, B] becomes "A,B,",
     * which becomes "A,B". On an empty list the substring end would be -1, so callers must pass a
     * non-empty selection.
     */
    private String getDataString(){
        StringBuilder sb=new StringBuilder();
        for (int i=0;i<mSelectData.size();i++){
            sb.append(mSelectData.get(i)+",");
        }
        String s = sb.toString();
        s=s.substring(0,s.length()-1);
        sb.delete(0,sb.length());
        return s;
    }

    /**
     * Adds custom text without a duplicate check; the same five-label limit applies as for chip
     * taps.
     */
    private void addData(String data) {
        if (mSelectData.size() == 5) {
            TSnackbar.make(PositionLableActivity.this.getWindow().getDecorView(), "最多添加5个职位标签", TSnackbar.LENGTH_SHORT, 0).setPromptThemBackground(Prompt.ERROR).show();
        } else {
            mSelectData.add(data);
            refreshFluidLayout();
        }
    }

    /**
     * Runs when Delete is pressed in an empty EditText and drops the last selected label. If that
     * label is also a recommended one, its chip is found by the shared index and reset to
     * unselected (tag 0).
     */
    private void removeData() {
        if (mSelectData.size() > 0) {
            if (mNorDatas != null && mNorDatas.contains(mSelectData.get(mSelectData.size() - 1))) {
                TextView tvc = (TextView) mFluidLayout.getChildAt(mNorDatas.indexOf(mSelectData.get(mSelectData.size() - 1)));
                tvc.setTextColor(getResources().getColor(R.color.ll_tv_title));
                tvc.setTag(0);
            }
            mSelectData.remove(mSelectData.size() - 1);
            refreshFluidLayout();
        }
    }

    /**
     * Rebuilds every selected chip from scratch, so the views never hold state of their own beyond
     * mSelectData. Tapping a selected chip removes that label and clears the matching recommended
     * chip.
     */
    private void refreshFluidLayout() {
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
                public void onClick(View view) {
                    mSelectData.remove(tv.getText().toString());
                    if (mNorDatas != null && mNorDatas.contains(tv.getText().toString())) {
                        TextView tvc = (TextView) mFluidLayout.getChildAt(mNorDatas.indexOf(tv.getText().toString()));
                        tvc.setTextColor(getResources().getColor(R.color.ll_tv_title));
                        tvc.setTag(0);
                    }
                    refreshFluidLayout();
                }
            });
            FluidLayout.LayoutParams params = new FluidLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(10, 10, 10, 10);
            mFluidLayoutSelect.addView(tv, params);
        }
        // The input box is always the last child, placed after the selected chips, and takes focus
        // on every rebuild.
        final EditText edt = new EditText(this);
        edt.setHint("点击添加标签+");
        edt.setSingleLine(true);
        // Custom labels are capped at 10 characters.
        edt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
        edt.setTextColor(getResources().getColor(R.color.light_gray));
        edt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        edt.setPadding(UiUtils.dip2px(8), UiUtils.dip2px(5), UiUtils.dip2px(8), UiUtils.dip2px(5));
        edt.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        edt.setBackground(null);
        edt.setTextColor(Color.BLACK);
        edt.setHintTextColor(getResources().getColor(R.color.light_gray));
        edt.setInputType(InputType.TYPE_CLASS_TEXT);
        // The IME "next" action is the one handled below to commit the typed label.
        edt.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        edt.setFocusable(true);
        edt.setFocusableInTouchMode(true);
        edt.requestFocus();
        edt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                edt.setFocusable(true);
                edt.setFocusableInTouchMode(true);
                edt.requestFocus();
                // Makes the soft keyboard stay visible while this window has focus.
                PositionLableActivity.this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            }
        });
        edt.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Delete is handled by hand and consumed: text is cut by one character with the
                // cursor kept at the end, and only an empty box removes a whole selected label.
                // Key-up events fall through unhandled.
                if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                    String sLable = edt.getText().toString();
                    if (sLable.length() > 0) {
                        String lable = sLable.substring(0, sLable.length() - 1);
                        edt.setText(lable);
                        edt.setSelection(lable.length());
                    } else {
                        removeData();
                    }
                    return true;
                } else {
                    return false;
                }
            }
        });
        edt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Trimmed, non-empty text becomes a label through addData. Blank input still
                // returns true, so the action is consumed without adding anything.
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    if (edt.getText().toString().trim().length() > 0) {
                        addData(edt.getText().toString().trim());
                    }
                    return true;
                } else {
                    return false;
                }
            }
        });
        FluidLayout.LayoutParams params = new FluidLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(10, 10, 10, 10);
        mFluidLayoutSelect.addView(edt, params);
    }

    /**
     * On a press it hides the keyboard when the touch lands outside the focused EditText, then
     * dispatches normally. Other actions go straight to the window, and fall back to onTouchEvent
     * when no view consumes them.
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
        return onTouchEvent(ev);
    }

    /**
     * Compares the touch point with the focused view's rectangle in window coordinates, using
     * strict bounds. For an EditText at left 100, top 400, 200 wide and 50 high, a touch at (150,
     * 420) is inside and gives false, while (50, 420) gives true. A null view or one that is not
     * an EditText also gives false.
     */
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
