/*
 * Edits a résumé job intention: the expected position type, a typed position name, the work mode,
 * the city, the salary and a short supplementary note. Values from the "content" extra fill the
 * screen and seed the id fields. After that, each picker and the note editor overwrites a
 * displayed text together with its matching id. saveData checks that the required displays are
 * non-empty, posts the ids and texts as JSON, and on the success code broadcasts refresh events
 * before closing. Network callbacks touch the UI only through a view's post.
 */
package com.fenvivia.android.ui.fragment.me;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.fenvivia.android.R;
import com.fenvivia.android.app.AppCore;
import com.fenvivia.android.app.SeekingApp;
import com.fenvivia.android.base.BaseAction2;
import com.fenvivia.android.entity.CascadeData;
import com.fenvivia.android.entity.MyEditContent;
import com.fenvivia.android.entity.ResumeBean;
import com.fenvivia.android.event.HomeEvent;
import com.fenvivia.android.event.ResumeRefEvent;
import com.fenvivia.android.helper.HttpUtils;
import com.trycatch.mysnackbar.Prompt;
import com.trycatch.mysnackbar.TSnackbar;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener, so one onClick dispatches by view id for all seven clickable
 * views.
 */
public class WorkIntentionActivity extends BaseAction2 implements View.OnClickListener {
    private TextView mTvCity;
    private TextView mTvMode;
    private TextView mTvPay;
    private TextView mTvReplenish;
    private EditText mEdtPositionName;
    private TextView mTvPosition;
    private ImageView mIvBack;
    private ImageView mIvSave;
    //保存数据
    private ResumeBean.JobIntensionEntity mContent;
    /**
     * Ids sent on save; each changes only together with the text shown beside it. mJobPositionId
     * and mCityId are built from the loaded numeric ids by appending "", while mPayId is taken
     * directly as a string.
     */
    private String mJobPositionId;
    /**
     * Set in two ways: parsed from the loaded wproperty id, or taken as the picked row index in
     * showModeView. It is sent as an int under wpropertyId.
     */
    private int mModeId;
    private String mCityId;
    private String mPayId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work_intention);
        mTvCity = (TextView) findViewById(R.id.tv_workintention_city);
        mTvMode = (TextView) findViewById(R.id.tv_workintention_mode);
        mTvPay = (TextView) findViewById(R.id.tv_workintention_pay);
        mTvPosition = (TextView) findViewById(R.id.tv_workintention_position);
        mTvReplenish = (TextView) findViewById(R.id.tv_workintention_replenish);
        mEdtPositionName = (EditText) findViewById(R.id.edt_workintention_positionname);
        mIvBack = (ImageView) findViewById(R.id.iv_workintention_back);
        mIvSave = (ImageView) findViewById(R.id.iv_workintention_save);

        mTvCity.setOnClickListener(this);
        mTvMode.setOnClickListener(this);
        mTvPosition.setOnClickListener(this);
        mTvPay.setOnClickListener(this);
        mTvReplenish.setOnClickListener(this);
        mIvSave.setOnClickListener(this);
        mIvBack.setOnClickListener(this);
        // 接受参数
        mContent = getIntent().getParcelableExtra("content");
        if (mContent != null) {
            mTvPay.setText(mContent.getHopeSalary());
            mTvCity.setText(mContent.getHopeCity().getName());
            mTvMode.setText(mContent.getWproperty());
            mTvPosition.setText(mContent.getJobPositionName());
            mEdtPositionName.setText(mContent.getPositionName());
            mTvReplenish.setText(mContent.getDescText());
            mJobPositionId = mContent.getJobPositionId() + "";
            mCityId = mContent.getHopeCity().getId() + "";
            mPayId = mContent.getHopeSalaryId();
            // Integer.parseInt throws NumberFormatException when the loaded wproperty id is null
            // or not a plain integer, which aborts onCreate.
            mModeId = Integer.parseInt(mContent.getWpropertyId());
        }
        // Runs after the views are filled from the extra, so any view state it reads already holds
        // the loaded values.
        setOldContent();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_workintention_back:
                myFinish();
                break;
            case R.id.iv_workintention_save:
                saveData();
                break;
            case R.id.tv_workintention_position:
                showPickerView();
                break;
            case R.id.tv_workintention_mode:
                showModeView();
                break;
            case R.id.tv_workintention_city:
                showCityView();
                break;
            case R.id.tv_workintention_pay:
                showPayView();
                break;
            case R.id.tv_workintention_replenish:
                // The note is edited on a separate screen under request code 1. The current
                // trimmed text is passed in with maxCount 20 and minCount 1, and the reply is
                // handled in onActivityResult.
                Intent intent = new Intent(this, EditContentActivity.class);
                intent.putExtra("title", "补充说明");
                intent.putExtra("hint", "请简洁的补充说明");
                intent.putExtra("content", mTvReplenish.getText().toString().trim());
                intent.putExtra("maxCount", 20);
                intent.putExtra("minCount", 1);
                startActivityForResult(intent, 1);
                break;
        }
    }

    private void showPayView() {
        // Single-wheel salary picker over the cached salary list. The list is captured as final so
        // the listener indexes the same list the wheel was built from, and the chosen row's name
        // and id are kept as a pair.
        final List<CascadeData> payDatas = AppCore.getInstance(this).payListElementData.getElements();
        OptionsPickerView pvOptions = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //返回的分别是三个级别的选中位置

                mTvPay.setText(payDatas.get(options1).getName());
                mPayId = payDatas.get(options1).getId();
            }
        })
                .setTitleText("")
                .setCancelText(getResources().getString(R.string.cancel))
                .setSubmitText(getResources().getString(R.string.sure))
                .setTitleBgColor(getResources().getColor(R.color.colorPrimary))//标题背景颜色
                .setSubmitColor(Color.WHITE)
                .setCancelColor(Color.WHITE)
                .setTitleColor(Color.WHITE)
                .setDividerColor(getResources().getColor(R.color.hint))
                .setTextColorCenter(getResources().getColor(R.color.ll_tv_title)) //设置选中项文字颜色
                .build();

        pvOptions.setPicker(payDatas);
        pvOptions.show();
    }

    private void showModeView() {
        // Mode rows come from AppCore.getMode, unlike the element lists the other pickers read.
        final List<CascadeData> modeData = AppCore.getInstance(this).getMode();
        OptionsPickerView pvOptions = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //返回的分别是三个级别的选中位置

                mTvMode.setText(modeData.get(options1).getName());
                // Stores the row index, not an id from modeData: picking the third row saves 2.
                mModeId = options1;

            }
        })
                .setTitleText("")
                .setCancelText(getResources().getString(R.string.cancel))
                .setSubmitText(getResources().getString(R.string.sure))
                .setTitleBgColor(getResources().getColor(R.color.colorPrimary))//标题背景颜色
                .setSubmitColor(Color.WHITE)
                .setCancelColor(Color.WHITE)
                .setTitleColor(Color.WHITE)
                .setDividerColor(getResources().getColor(R.color.hint))
                .setTextColorCenter(getResources().getColor(R.color.ll_tv_title)) //设置选中项文字颜色
                .build();

        pvOptions.setPicker(modeData);
        pvOptions.show();
    }

    private void showCityView() {
        // Local list, separate from the secondItem field used by showPickerView.
        final List<List<CascadeData>> secondItem = new ArrayList<List<CascadeData>>();
        final List<CascadeData> cityData = AppCore.getInstance(this).areaListElementData.getElements();

        //设置二级数据
        for (CascadeData rootData : cityData) {
            // secondItem.get(i) holds the children of cityData.get(i), so the second wheel for row
            // i shows that area's children.
            secondItem.add(rootData.getChildren());
        }

        OptionsPickerView pvOptions = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                //将地域ID保存一下方便上传!!!

                mTvCity.setText(cityData.get(options1).getChildren().get(option2).getName());
                // Only the child area is shown and stored; the top-level choice serves just to
                // narrow the second wheel.
                mCityId = cityData.get(options1).getChildren().get(option2).getId();
            }
        })
                .setTitleText("")
                .setCancelText(getResources().getString(R.string.cancel))
                .setSubmitText(getResources().getString(R.string.sure))
                .setTitleBgColor(getResources().getColor(R.color.colorPrimary))//标题背景颜色
                .setSubmitColor(Color.WHITE)
                .setCancelColor(Color.WHITE)
                .setTitleColor(Color.WHITE)
                .setDividerColor(getResources().getColor(R.color.hint))
                .setTextColorCenter(getResources().getColor(R.color.ll_tv_title)) //设置选中项文字颜色
                .build();

        pvOptions.setPicker(cityData, secondItem);//二级选择器
        pvOptions.show();

    }

    /**
     * Data for the three-level position picker, filled in showPickerView. secondItem.get(i) holds
     * the children of cascadeDatas.get(i), and thirdItem.get(i).get(j) holds the children of that
     * entry's j-th child.
     */
    List<CascadeData> cascadeDatas;
    List<List<CascadeData>> secondItem = new ArrayList();
    List<List<List<CascadeData>>> thirdItem = new ArrayList<>();

    private void showPickerView() {
        //初始化数据
        cascadeDatas = SeekingApp.getInstance().getAppCore().jobPositionElementData.getElements();

        for (CascadeData rootData : cascadeDatas) {
            secondItem.add(rootData.getChildren());
            List<List<CascadeData>> third = new ArrayList<>();
            for (CascadeData secondItemData : rootData.getChildren()) {
                third.add(secondItemData.getChildren());
            }
            thirdItem.add(third);
        }
        OptionsPickerView pvOptions = new OptionsPickerView.Builder(WorkIntentionActivity.this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                // The three indices address the leaf directly: options 2, 0, 1 resolve to
                // thirdItem.get(2).get(0).get(1), which is both shown and saved as mJobPositionId.
                mTvPosition.setText(thirdItem.get(options1).get(option2).get(options3).getName());
                mJobPositionId = thirdItem.get(options1).get(option2).get(options3).getId();
            }
        })
                .setTitleText("")
                .setCancelText(getResources().getString(R.string.cancel))
                .setSubmitText(getResources().getString(R.string.sure))
                .setTitleBgColor(getResources().getColor(R.color.colorPrimary))//标题背景颜色
                .setSubmitColor(Color.WHITE)
                .setCancelColor(Color.WHITE)
                .setTitleColor(Color.WHITE)
                .setDividerColor(getResources().getColor(R.color.hint))
                .setTextColorCenter(getResources().getColor(R.color.ll_tv_title)) //设置选中项文字颜色
                .build();

        pvOptions.setPicker(cascadeDatas, secondItem, thirdItem);//三级选择器
        pvOptions.show();
    }

    private void saveData() {
        // Required fields are checked in this order: position type, name, mode, city, salary. The
        // first empty one shows its error and stops, so one message appears per tap. The note is
        // not checked and may be sent empty.
        if (mTvPosition.getText().toString().trim().length() == 0) {
            TSnackbar.make(getWindow().getDecorView(), "请选择你期望的职位类型", TSnackbar.LENGTH_SHORT, TSnackbar.APPEAR_FROM_TOP_TO_DOWN).setPromptThemBackground(Prompt.ERROR).show();
            return;
        } else if (mEdtPositionName.getText().toString().trim().length() == 0) {
            TSnackbar.make(getWindow().getDecorView(), "请输入期望职位名称", TSnackbar.LENGTH_SHORT, TSnackbar.APPEAR_FROM_TOP_TO_DOWN).setPromptThemBackground(Prompt.ERROR).show();
            return;
        } else if (mTvMode.getText().toString().trim().length() == 0) {
            TSnackbar.make(getWindow().getDecorView(), "请选择你期望的工作方式", TSnackbar.LENGTH_SHORT, TSnackbar.APPEAR_FROM_TOP_TO_DOWN).setPromptThemBackground(Prompt.ERROR).show();
            return;
        } else if (mTvCity.getText().toString().trim().length() == 0) {
            TSnackbar.make(getWindow().getDecorView(), "请选择你期望的城市", TSnackbar.LENGTH_SHORT, TSnackbar.APPEAR_FROM_TOP_TO_DOWN).setPromptThemBackground(Prompt.ERROR).show();
            return;
        } else if (mTvPay.getText().toString().trim().length() == 0) {
            TSnackbar.make(getWindow().getDecorView(), "请选择你期望的薪水", TSnackbar.LENGTH_SHORT, TSnackbar.APPEAR_FROM_TOP_TO_DOWN).setPromptThemBackground(Prompt.ERROR).show();
            return;
        }
        // 保存数据
        try {
            JSONObject params = new JSONObject();
            // Ids come from the fields set by the pickers or the loaded content, not from the
            // displayed text.
            params.put("userId", AppCore.getInstance(this).getUserPrefs().getUserId());
            params.put("positionName", mEdtPositionName.getText().toString().trim());
            params.put("jobPositionId", mJobPositionId);
            params.put("wpropertyId", mModeId);
            params.put("hopeSalaryId", mPayId);
            params.put("descText", mTvReplenish.getText().toString().trim());
            params.put("cityId", mCityId);

            new HttpUtils().postJsonData("/resume/postIntention", params, new HttpUtils.HttpResultCallback() {
                @Override
                public void onCallbackDo(JSONObject result) {
                    try {

                        // Only the exact string "200000" counts as success. A missing code key
                        // throws JSONException, which the catch below only logs, so the screen
                        // stays open with no message.
                        if (result.getString("code").equals("200000")) {
                            // Both events are posted before finish is queued.
                            EventBus.getDefault().post(new ResumeRefEvent(true));
                            EventBus.getDefault().post(new HomeEvent(1, 1));
                            // finish and the snackbars are queued through a view's post so they
                            // run on the UI thread.
                            mTvCity.post(new Runnable() {
                                @Override
                                public void run() {
                                    finish();
                                }
                            });
                        } else {
                            // The server's message text is shown as-is.
                            final String msg = result.getString("message");
                            mTvCity.post(new Runnable() {
                                @Override
                                public void run() {
                                    TSnackbar.make(getWindow().getDecorView(), msg, TSnackbar.LENGTH_SHORT, TSnackbar.APPEAR_FROM_TOP_TO_DOWN).setPromptThemBackground(Prompt.ERROR).show();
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
                            TSnackbar.make(getWindow().getDecorView(), getString(R.string.net_error_time), TSnackbar.LENGTH_SHORT, TSnackbar.APPEAR_FROM_TOP_TO_DOWN).setPromptThemBackground(Prompt.ERROR).show();
                        }
                    });
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request 1 (the note editor) with result code 10 updates the note. Any other result,
        // or a null content extra, leaves the note unchanged.
        if (requestCode == 1 && resultCode == 10) {
            if (data.getStringExtra("content") != null)
                mTvReplenish.setText(data.getStringExtra("content") + "");
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On each finger-down, if the focused view is an EditText and the touch falls outside it,
        // the soft keyboard is hidden; the event is then dispatched normally either way.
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

    @Override
    public boolean isShouldHideInput(View v, MotionEvent event) {
        // True only when v is an EditText and the touch lies outside its bounds in window
        // coordinates. Example: a field at (40, 300) sized 600 by 80 spans x 40–640 and y 300–380.
        // A touch at (100, 350) returns false, and one at (100, 400) returns true. The comparisons
        // are strict, so a touch exactly on an edge counts as outside.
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

    @Override
    public void editStringBuilder(MyEditContent myEditContent) {
        // Appends the six trimmed displayed values in a fixed order: salary, city, mode, position
        // type, position name, note.
        myEditContent.addEditContent(mTvPay.getText().toString().trim());
        myEditContent.addEditContent(mTvCity.getText().toString().trim());
        myEditContent.addEditContent(mTvMode.getText().toString().trim());
        myEditContent.addEditContent(mTvPosition.getText().toString().trim());
        myEditContent.addEditContent(mEdtPositionName.getText().toString().trim());
        myEditContent.addEditContent(mTvReplenish.getText().toString().trim());
    }
}
