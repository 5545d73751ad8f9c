/*
 * Lets the user pick up to five welfare tags and returns them to the caller as one comma-separated
 * string. Tags preselected through the "lable" intent extra seed mSelectData, and the server's tag
 * list fills mNorDatas and the upper FluidLayout. The lower FluidLayout shows the current
 * selection followed by a text field for typing custom tags. Both layouts and both lists must stay
 * in step: clicking an upper chip, clicking a selected chip, pressing delete in the empty field or
 * confirming typed text each edits mSelectData and then rebuilds the lower layout through
 * refreshFluidLayout. Saving joins mSelectData and finishes with result code 10.
 */
package com.fenvivia.android.ui.fragment.me;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenvivia.android.R;
import com.fenvivia.android.app.AppCore;
import com.fenvivia.android.data.CodeData;
import com.fenvivia.android.entity.WelfareLableBean;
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

public class WelfareLableActivity extends SupportActivity {
    //标签
    private FluidLayout mFluidLayout;
    //已选标签
    private FluidLayout mFluidLayoutSelect;
    //已选择数据
    private List<String> mSelectData;
    //原始数据
    private ArrayList<String> mNorDatas;
    //返回
    private ImageView mIvBack;
    //保存
    private ImageView mIvSave;
    //数据
    private CodeData<WelfareLableBean> mCodeData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welfare_lable);

        mFluidLayout = (FluidLayout) findViewById(R.id.fl_welfarelable);
        mFluidLayoutSelect = (FluidLayout) findViewById(R.id.fl_welfarelable_select);

        mIvBack = (ImageView) findViewById(R.id.iv_welfare_back);
        mIvSave = (ImageView) findViewById(R.id.iv_welfare_save);

        mIvSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveLable();
            }
        });
        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UiUtils.hintKb(WelfareLableActivity.this);
                finish();
            }
        });

        // mSelectData keeps insertion order, which removeData relies on to drop the most recently
        // added tag.
        mSelectData = new ArrayList<>();
        mNorDatas = new ArrayList<>();
        String lables = getIntent().getStringExtra("lable");
        // A null or empty extra leaves the selection empty, and "A,B" yields ["A","B"]; split
        // drops trailing empty strings, so "A,B," also yields two entries.
        if (lables!=null&&lables.length()>0){
            String[] split = lables.split(",");
            for (int i = 0; i < split.length; i++) {
                mSelectData.add(split[i]);
            }
        }
        // The selection is drawn now so that preselected tags and the input field appear before
        // the server list arrives; dataToView redraws it once the tags load.
        refreshFluidLayout();
        loadData();

    }
    //保存标签
    private void saveLable(){
        UiUtils.hintKb(this);

        // At least one tag is required; with none, only an error snackbar is shown and the
        // activity stays open.
        if (mSelectData.size() == 0) {
            TSnackbar.make(getWindow().getDecorView(), "标签不能少于一个", -1, 0).setPromptThemBackground(Prompt.ERROR).show();
        }else {
            Intent intent=new Intent();
            String lable="";
            // Each tag is followed by a comma and the final comma is then cut off, so ["A","B"]
            // builds "A,B," and returns "A,B"; the list is non-empty in this branch, so length-1
            // is never negative.
            for (int i = 0; i < mSelectData.size(); i++) {
                lable=lable+mSelectData.get(i)+",";
            }
            lable = lable.substring(0,lable.length()-1);
            intent.putExtra("content",lable);
            // The caller reads the joined string from the "content" extra under result code 10.
            setResult(10,intent);
            finish();
        }
    }
    //服务器加载数据
    private void loadData() {

        try {
            JSONObject params = new JSONObject();
            // companyId is sent only when it is not 1; when it is 1, the request carries an empty
            // JSON object.
            if (1L != AppCore.getInstance(this).getUserPrefs().getCompanyId().longValue()){
                params.put("companyId", AppCore.getInstance(this).getUserPrefs().getCompanyId());
            }
            new HttpUtils().postJsonData("/base/getWelfareData", params, new HttpUtils.HttpResultCallback() {
                @Override
                public void onCallbackDo(final JSONObject result) {
                    Log.e("info", "result=" + result);
                    try {
                        // Only code "200000" is treated as success; any other code leaves the tag
                        // list empty without showing a message.
                        if (result.getString("code").equals("200000")) {
                            Gson gson = new Gson();
                            // The anonymous TypeToken subclass keeps the generic type
                            // CodeData<WelfareLableBean>, so Gson can fill the nested bean.
                            mCodeData = gson.fromJson(result.toString(), new TypeToken<CodeData<WelfareLableBean>>() {
                            }.getType());

                            // Filling mNorDatas and building the chip views are posted to a view,
                            // so they run on the UI thread whichever thread delivers the callback.
                            mFluidLayout.post(new Runnable() {
                                @Override
                                public void run() {
                                    for (int i = 0; i < mCodeData.getData().getTags().size(); i++) {
                                        mNorDatas.add( mCodeData.getData().getTags().get(i).getName());
                                    }
                                    dataToView();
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
                            TSnackbar.make(getWindow().getDecorView(), getString(R.string.net_error_time), -1, 0).setPromptThemBackground(Prompt.ERROR).show();
                        }
                    });
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    //原始数据处理
    private void dataToView(){
        // Children are added one per mNorDatas entry, in order, so child index i matches mNorDatas
        // index i; the selected-chip and delete handlers rely on this to find a chip through
        // mNorDatas.indexOf.
        mFluidLayout.removeAllViews();
        for (int i = 0; i < mNorDatas.size(); i++) {
            final TextView tv = new TextView(this);
            tv.setText(mNorDatas.get(i));
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            tv.setPadding(UiUtils.dip2px(8), UiUtils.dip2px(5), UiUtils.dip2px(8), UiUtils.dip2px(5));
            tv.setGravity(Gravity.CENTER);
            tv.setBackgroundResource(R.drawable.lable_bg1);
            // The view tag records selection state, 0 for unselected and 1 for selected, and the
            // click handler below reads it.
            tv.setTag(0);
            if (mSelectData.contains(mNorDatas.get(i))) {
                tv.setTextColor(getResources().getColor(R.color.colorPrimary));
                tv.setTag(1);
            } else {
                tv.setTextColor(getResources().getColor(R.color.time_gray));
            }
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if ((int) tv.getTag() == 0) {
                        // Selecting is refused once five tags are chosen, the same cap that
                        // addData applies to typed tags.
                        if (mSelectData.size() == 5) {
                            TSnackbar.make(getWindow().getDecorView(), "最多添加5个福利标签", -1, 0).setPromptThemBackground(Prompt.ERROR).show();
                            return;
                        } else {
                            // The contains check keeps out a duplicate entry when the same text
                            // was already typed as a custom tag.
                            if (!mSelectData.contains(tv.getText().toString()))
                                mSelectData.add(tv.getText().toString());
                            tv.setTextColor(getResources().getColor(R.color.colorPrimary));
                            tv.setTag(1);
                        }
                    } else {
                        mSelectData.remove(tv.getText().toString());
                        tv.setTextColor(getResources().getColor(R.color.ll_tv_title));
                        tv.setTag(0);
                    }
                    // The lower layout is rebuilt after every toggle so that it mirrors
                    // mSelectData.
                    refreshFluidLayout();
                }
            });
            FluidLayout.LayoutParams params = new FluidLayout.LayoutParams(FluidLayout.LayoutParams.WRAP_CONTENT, FluidLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(10, 10, 10, 10);
            mFluidLayout.addView(tv, params);
        }
        refreshFluidLayout();
    }
    //刷新已选中
    private void refreshFluidLayout() {
        // Every call discards all selected chips and the input field and recreates them, so text
        // that was typed but not yet confirmed is lost and focus moves to the new field.
        mFluidLayoutSelect.removeAllViews();
        for (int i = 0; i < mSelectData.size(); i++) {
            final TextView tv = new TextView(this);
            tv.setText(mSelectData.get(i));
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            tv.setPadding(UiUtils.dip2px(8), UiUtils.dip2px(5), UiUtils.dip2px(8), UiUtils.dip2px(5));
            tv.setGravity(Gravity.CENTER);

            tv.setBackgroundResource(R.drawable.lable_bg2);
            tv.setTextColor(Color.WHITE);
            tv.setTag(i);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Removing a selected chip also resets its upper chip to unselected when the
                    // tag came from the server list; custom tags have no upper chip, so for them
                    // only the list entry is removed.
                    mSelectData.remove(tv.getText().toString());
                    if (mNorDatas.contains(tv.getText().toString())) {
                        TextView tvc = (TextView) mFluidLayout.getChildAt(mNorDatas.indexOf(tv.getText().toString()));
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
        final EditText edt = new EditText(this);
        edt.setHint("点击添加标签+");
        edt.setSingleLine(true);
        edt.setMaxEms(10);
        // Typed tags are capped at ten characters.
        edt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
        edt.setTextColor(getResources().getColor(R.color.light_gray));
        edt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        edt.setPadding(UiUtils.dip2px(8), UiUtils.dip2px(5), UiUtils.dip2px(8), UiUtils.dip2px(5));
        edt.setGravity((Gravity.LEFT | Gravity.CENTER));

        edt.setBackground(null);
        edt.setTextColor(Color.BLACK);
        edt.setHintTextColor(getResources().getColor(R.color.light_gray));

        edt.setInputType(InputType.TYPE_CLASS_TEXT);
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

                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            }
        });

        edt.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // The delete key is consumed here: with text in the field it removes the last
                // character by hand, and with an empty field it removes the most recently added
                // tag, so repeated deletes walk back through the selection.
                if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                    String content = edt.getText().toString();
                    if (content.length() > 0) {
                        String newContent = content.substring(0, content.length() - 1);
                        edt.setText(newContent);
                        edt.setSelection(newContent.length());
                    } else {
                        removeData();
                    }
                    return true;
                }
                return false;
            }
        });
        edt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // The keyboard's next action adds the trimmed text as a tag; blank input is
                // ignored, but the action is still consumed.
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    if (edt.getText().toString().trim().length() > 0) {
                        addData(edt.getText().toString().trim());
                    }
                    return true;
                }
                return false;
            }
        });
        FluidLayout.LayoutParams params = new FluidLayout.LayoutParams(FluidLayout.LayoutParams.WRAP_CONTENT, FluidLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(10, 10, 10, 10);
        mFluidLayoutSelect.addView(edt, params);
    }
    //移除数据
    private void removeData() {
        // Nothing happens when the selection is empty; otherwise the last entry is removed, and if
        // it came from the server list its upper chip is reset through the same index mapping that
        // dataToView sets up.
        if (mSelectData.size() > 0) {
            if (mNorDatas.contains(mSelectData.get(mSelectData.size() - 1))) {
                TextView tvc = (TextView) mFluidLayout.getChildAt(mNorDatas.indexOf(mSelectData.get(mSelectData.size() - 1)));
                tvc.setTextColor(getResources().getColor(R.color.ll_tv_title));
                tvc.setTag(0);
            }
            mSelectData.remove(mSelectData.size() - 1);
            refreshFluidLayout();
        }
    }
    //添加数据
    private void addData(String data) {
        // Typed tags count toward the same five-tag cap as chosen chips.
        if (mSelectData.size() == 5) {
            TSnackbar.make(getWindow().getDecorView(), "最多添加5个福利标签", -1, 0).setPromptThemBackground(Prompt.ERROR).show();
        } else {
            mSelectData.add(data);
            refreshFluidLayout();
        }
    }

}
