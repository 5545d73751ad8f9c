/*
 * Runs the screen for creating a job position or editing one passed in as a JobPositionBean under
 * the "content" extra. Each tappable row opens a wheel picker built from lists held by AppCore, or
 * starts a child editor activity. The chosen display text goes into the row's TextView and the
 * matching id into a field. Saving checks the rows in a fixed order, skips the request when
 * nothing changed, and posts the form as JSON to /companyJob/save. A tap outside the focused
 * EditText hides the soft keyboard.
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
import com.fenvivia.android.entity.JobPositionBean;
import com.fenvivia.android.entity.MyEditContent;
import com.fenvivia.android.event.AddPositionSuccessEvent;
import com.fenvivia.android.helper.HttpUtils;
import com.fenvivia.android.helper.PreferenceUtils;
import com.trycatch.mysnackbar.Prompt;
import com.trycatch.mysnackbar.TSnackbar;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class AddPositionActivity extends BaseAction2 implements View.OnClickListener{

    private ImageView mIvBack;
    private ImageView mIvSave;
    private TextView mTvTitle;
    private TextView mTvKind;
    private EditText mEdtName;
    private TextView mTvMode;
    private TextView mTvCity;
    private TextView mTvEdu;
    private TextView mTvWorkYear;
    private TextView mTvMoneyInfo;
    private TextView mTvLable;
    private TextView mTvValidity;
    private TextView mTvDescribe;

    /**
     * Work-mode value sent as wpropertyId: parsed from the bean's wpropertyId when editing, but
     * set to the picker row index by showModeView.
     */
    private int mModeId;
    /**
     * Server ids for education, work experience, salary and job category; they stay null until
     * loaded from the bean or picked, but saveInfo only checks the visible texts.
     */
    private String mXueLiId,mWorkExpId,mPayId,mJobPositionId;
    /**
     * City id from the second level of the city picker, also written to PreferenceUtils when
     * picked.
     */
    private long mCityId;
    /**
     * Second- and third-level columns for the job category picker, filled by showPickerView from
     * the root list held in cascadeDatas.
     */
    List<List<CascadeData>> secondItem = new ArrayList<>();
    List<List<List<CascadeData>>> thirdItem = new ArrayList<>();
    List<CascadeData>cascadeDatas;
    /**
     * Non-null only in edit mode; it switches the title, adds the record id to the request and
     * makes a successful save return that id as the result.
     */
    private JobPositionBean mJobPositionBean;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_position);
        mEdtName = (EditText) findViewById(R.id.edt_addposition_name);
        mIvBack = (ImageView) findViewById(R.id.iv_addposition_back);
        mIvSave = (ImageView) findViewById(R.id.iv_addposition_save);
        mTvTitle = (TextView) findViewById(R.id.tv_addposition_title);
        mTvKind = (TextView) findViewById(R.id.tv_addposition_kind);
        mTvMode = (TextView) findViewById(R.id.tv_addposition_mode);
        mTvCity = (TextView) findViewById(R.id.tv_addposition_city);
        mTvEdu = (TextView) findViewById(R.id.tv_addposition_edu);
        mTvWorkYear = (TextView) findViewById(R.id.tv_addposition_workyear);
        mTvMoneyInfo = (TextView) findViewById(R.id.tv_addposition_moneyinfo);
        mTvLable = (TextView) findViewById(R.id.tv_addposition_lable);
        mTvValidity = (TextView) findViewById(R.id.tv_addposition_validity);
        mTvDescribe = (TextView) findViewById(R.id.tv_addposition_describe);

        mIvBack.setOnClickListener(this);
        mIvSave.setOnClickListener(this);
        mTvMode.setOnClickListener(this);
        mTvKind.setOnClickListener(this);
        mTvCity.setOnClickListener(this);
        mTvEdu.setOnClickListener(this);
        mTvWorkYear.setOnClickListener(this);
        mTvMoneyInfo.setOnClickListener(this);
        mTvLable.setOnClickListener(this);
        mTvValidity.setOnClickListener(this);
        mTvDescribe.setOnClickListener(this);
        // With no "content" extra the screen stays in add mode with blank rows and the title from
        // the layout.
        mJobPositionBean = getIntent().getParcelableExtra("content");
        if (mJobPositionBean != null){
            mTvTitle.setText("修改职位");
            mTvKind.setText(mJobPositionBean.getJobCategoryName());
            mEdtName.setText(mJobPositionBean.getPositionName());
            mTvMode.setText(mJobPositionBean.getWproperty());
            mTvCity.setText(mJobPositionBean.getCityName());
            mTvEdu.setText(mJobPositionBean.getEdu());
            mTvWorkYear.setText(mJobPositionBean.getWorkExp());
            mTvMoneyInfo.setText(mJobPositionBean.getSalaryDesc());
            mTvLable.setText(mJobPositionBean.getPositionLabel());
            // Validity is shown as the day count plus the "天" suffix, e.g. releaseTime 60 shows
            // "60天"; saveInfo strips that last character again before sending.
            mTvValidity.setText(mJobPositionBean.getReleaseTime()+"天");
            // A null description is skipped so the row keeps its layout text instead of being set
            // from null.
            if (mJobPositionBean.getJobDesc()!=null){
                mTvDescribe.setText(mJobPositionBean.getJobDesc());
            }
            mJobPositionId = String.valueOf(mJobPositionBean.getPositionId());
            mCityId = mJobPositionBean.getCityId();
            mWorkExpId = mJobPositionBean.getWorkExpId();
            mXueLiId = mJobPositionBean.getEduId();
            // wpropertyId must be numeric text here; any other value throws NumberFormatException
            // and onCreate fails.
            mModeId = Integer.parseInt(mJobPositionBean.getWpropertyId());
            mPayId = mJobPositionBean.getSalaryId();
        }
        // Runs after the rows are filled, so in edit mode the old-content snapshot holds the
        // loaded values that saveInfo later compares against.
        setOldContent();
    }

    @Override
    public void editStringBuilder(MyEditContent myEditContent) {
        myEditContent.addEditContent(mTvKind.getText().toString().trim());
        myEditContent.addEditContent(mEdtName.getText().toString().trim());
        myEditContent.addEditContent(mTvMode.getText().toString().trim());
        myEditContent.addEditContent(mTvCity.getText().toString().trim());
        myEditContent.addEditContent(mTvEdu.getText().toString().trim());
        myEditContent.addEditContent(mTvWorkYear.getText().toString().trim());
        myEditContent.addEditContent(mTvMoneyInfo.getText().toString().trim());
        myEditContent.addEditContent(mTvLable.getText().toString().trim());
        myEditContent.addEditContent(mTvValidity.getText().toString().trim());
        myEditContent.addEditContent(mTvDescribe.getText().toString().trim());
    }

    @Override
    public void onClick(View view) {
        // Looked up once per click; each picker branch hides the keyboard first so an open
        // keyboard for the name field does not stay over the picker.
        View v = this.getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        switch (view.getId()){
            case R.id.iv_addposition_back:
                myFinish();
                break;
            case R.id.iv_addposition_save:
                saveInfo();
                break;
            case R.id.tv_addposition_kind:
                //hide keyboard
                if (imm != null && v != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                showPickerView();
                break;
            case R.id.tv_addposition_mode:
                //hide keyboard
                if (imm != null && v != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                showModeView();
                break;
            case R.id.tv_addposition_city:
                //hide keyboard
                if (imm != null && v != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                showCityView();
                break;
            case R.id.tv_addposition_edu:
                //hide keyboard
                if (imm != null && v != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                showEduView();
                break;
            case R.id.tv_addposition_workyear:
                //hide keyboard
                if (imm != null && v != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                showWorkexpPickerView();
                break;
            case R.id.tv_addposition_moneyinfo:
                //hide keyboard
                if (imm != null && v != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                showPayView();
                break;
            // Labels depend on the chosen category, so with an empty category row only an error
            // snackbar is shown and no activity starts.
            case R.id.tv_addposition_lable:
                if (mTvKind.getText().toString().length()==0){
                    TSnackbar snackbar = TSnackbar.make(getWindow().getDecorView(), "请先选择职位分类", TSnackbar.LENGTH_SHORT, TSnackbar.APPEAR_FROM_TOP_TO_DOWN);
                    snackbar.setPromptThemBackground(Prompt.ERROR);
                    snackbar.show();
                    break;
                }else {
                    // Passes the current labels and mJobPositionId (under "jobCategoryId");
                    // request code 20 routes the reply in onActivityResult.
                    Intent intent = new Intent(this, PositionLableActivity.class);
                    intent.putExtra("content", mTvLable.getText().toString());
                    intent.putExtra("jobCategoryId",mJobPositionId);
                    startActivityForResult(intent, 20);
                    break;
                }
            case R.id.tv_addposition_validity:
                //hide keyboard
                if (imm != null && v != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                showTimeView();
                break;
            case R.id.tv_addposition_describe:
                // Opens the shared text editor with the current description and 10 to 2000
                // character limits; request code 10 routes the reply back.
                Intent intentDes = new Intent(this, EditContentActivity.class);
                intentDes.putExtra("content", mTvDescribe.getText().toString().trim());
                intentDes.putExtra("title", "职位描述");
                intentDes.putExtra("hint", "请完善工作职责/任职条件/工作所要求的技能,以便让求职者全面了解职位");
                intentDes.putExtra("maxCount", 2000);
                intentDes.putExtra("minCount", 10);
                startActivityForResult(intentDes,10);
                break;
        }
    }

    /**
     * Offers three fixed durations; the chosen string keeps its "天" suffix, which saveInfo relies
     * on when it strips the last character.
     */
    private void showTimeView() {
        List<String> dataFanWei = new ArrayList<>();
        dataFanWei.add("30天");
        dataFanWei.add("60天");
        dataFanWei.add("180天");

        OptionsPickerView pvOptions = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                mTvValidity.setText(dataFanWei.get(options1));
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
                .setTextColorCenter(getResources().getColor(R.color.ll_tv_title))
                .build();
        pvOptions.setPicker(dataFanWei);
        pvOptions.show();
    }


    private void showWorkexpPickerView() {
        // The same list feeds the picker and the callback, so the index options1 maps straight to
        // the chosen item and its id.
        final List<CascadeData> cascadeDatas = SeekingApp.getInstance().getAppCore().workExpList;
        OptionsPickerView pvOptions = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                mWorkExpId = cascadeDatas.get(options1).getId();
                mTvWorkYear.setText(cascadeDatas.get(options1).getName());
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
                .setTextColorCenter(getResources().getColor(R.color.ll_tv_title))
                .setContentTextSize(20)

                .build();
        pvOptions.setPicker(cascadeDatas);
        pvOptions.show();
    }



    private void showEduView() {
        // Education picker: row options1 gives both the shown name and mXueLiId from the same
        // list.
        final List<CascadeData> cascadeDatas = AppCore.getInstance(this).educList;
        OptionsPickerView pvOptions = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                mTvEdu.setText(cascadeDatas.get(options1).getName());
                mXueLiId = cascadeDatas.get(options1).getId();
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
                .setTextColorCenter(getResources().getColor(R.color.ll_tv_title))
                .setContentTextSize(20)
                .build();
        pvOptions.setPicker(cascadeDatas);
        pvOptions.show();
    }

    private void showPayView() {
        // Salary choices come from the element data held by AppCore; the picked row sets both the
        // text and mPayId.
        final List<CascadeData> payDatas = AppCore.getInstance(this).payListElementData.getElements();
        OptionsPickerView pvOptions = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                mTvMoneyInfo.setText(payDatas.get(options1).getName());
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
                .setTextColorCenter(getResources().getColor(R.color.ll_tv_title))
                .build();
        pvOptions.setPicker(payDatas);
        pvOptions.show();
    }

    private void showPickerView() {
        // Builds the column lists in step with the roots: secondItem[i] is root i's children and
        // thirdItem[i][j] is the children of child j of root i.
        cascadeDatas = SeekingApp.getInstance().getAppCore().jobPositionElementData.getElements();
        for (CascadeData rootData : cascadeDatas) {
            secondItem.add(rootData.getChildren());
            List<List<CascadeData>> third = new ArrayList<>();
            for (CascadeData secondItemData : rootData.getChildren()) {
                third.add(secondItemData.getChildren());
            }
            thirdItem.add(third);
        }

        // For picks (1, 0, 2) the result is root 1, its first child, and that child's third child;
        // only this third-level item's name and id are kept.
        OptionsPickerView pvOptions = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                mTvKind.setText(thirdItem.get(options1).get(option2).get(options3).getName());
                // This grandchild id is sent as positionId and passed to the label screen as
                // jobCategoryId.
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
                .setTextColorCenter(getResources().getColor(R.color.ll_tv_title))
                .build();
        pvOptions.setPicker(cascadeDatas, secondItem, thirdItem);//三级选择器
        pvOptions.show();
    }

    private void showModeView() {


        // Single-column picker; unlike the other pickers it stores the selected row index, not the
        // item's id.
        final List<CascadeData> modeData = AppCore.getInstance(this).getMode();
        OptionsPickerView pvOptions = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                mTvMode.setText(modeData.get(options1).getName());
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
        // A local list that shadows the field of the same name; it is rebuilt on each call and
        // only fills the picker's second column.
        List<List<CascadeData>> secondItem = new ArrayList<>();
        final List<CascadeData> cityData = AppCore.getInstance(this).areaListElementData.getElements();
        for (CascadeData rootData : cityData) {
            secondItem.add(rootData.getChildren());
        }

        OptionsPickerView pvOptions = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                // Reads the child straight from cityData, which holds the same lists that
                // secondItem was built from, so (options1, option2) picks the same city.
                mTvCity.setText(cityData.get(options1).getChildren().get(option2).getName());
                // City ids are numeric strings here; parseLong throws on any other text.
                mCityId = Long.parseLong(cityData.get(options1).getChildren().get(option2).getId());
                // Picking a city also overwrites the stored preferred city id and name, not just
                // this form.
                PreferenceUtils.getInstance().setCityid(mCityId);
                PreferenceUtils.getInstance().setCityname(cityData.get(options1).getChildren().get(option2).getName());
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
                .setTextColorCenter(getResources().getColor(R.color.ll_tv_title))
                .build();
        pvOptions.setPicker(cityData, secondItem);
        pvOptions.show();
    }

    private void saveInfo() {
        // Checks run in the on-screen order and stop at the first empty row, whose message is
        // shown; nothing is sent until every row has text.
        if (mTvKind.getText().toString().trim().length() == 0) {
            TSnackbar snackbar = TSnackbar.make(getWindow().getDecorView(), "请选择职位分类", TSnackbar.LENGTH_SHORT, TSnackbar.APPEAR_FROM_TOP_TO_DOWN);
            snackbar.setPromptThemBackground(Prompt.ERROR);
            snackbar.show();
        } else if (mEdtName.getText().toString().trim().length() == 0) {
            TSnackbar snackbar = TSnackbar.make(getWindow().getDecorView(), "请填写职位名称", TSnackbar.LENGTH_SHORT, TSnackbar.APPEAR_FROM_TOP_TO_DOWN);
            snackbar.setPromptThemBackground(Prompt.ERROR);
            snackbar.show();
        } else if (mTvMode.getText().toString().trim().length() == 0) {
            TSnackbar snackbar = TSnackbar.make(getWindow().getDecorView(), "请选择工作性质", TSnackbar.LENGTH_SHORT, TSnackbar.APPEAR_FROM_TOP_TO_DOWN);
            snackbar.setPromptThemBackground(Prompt.ERROR);
            snackbar.show();
        } else if (mTvCity.getText().toString().trim().length() == 0) {
            TSnackbar snackbar = TSnackbar.make(getWindow().getDecorView(), "请选择所在城市", TSnackbar.LENGTH_SHORT, TSnackbar.APPEAR_FROM_TOP_TO_DOWN);
            snackbar.setPromptThemBackground(Prompt.ERROR);
            snackbar.show();
        } else if (mTvEdu.getText().toString().trim().length() == 0) {
            TSnackbar snackbar = TSnackbar.make(getWindow().getDecorView(), "请选择最高学历", TSnackbar.LENGTH_SHORT, TSnackbar.APPEAR_FROM_TOP_TO_DOWN);
            snackbar.setPromptThemBackground(Prompt.ERROR);
            snackbar.show();
        } else if (mTvWorkYear.getText().toString().trim().length() == 0) {
            TSnackbar snackbar = TSnackbar.make(getWindow().getDecorView(), "请选择工作年限", TSnackbar.LENGTH_SHORT, TSnackbar.APPEAR_FROM_TOP_TO_DOWN);
            snackbar.setPromptThemBackground(Prompt.ERROR);
            snackbar.show();
        } else if (mTvMoneyInfo.getText().toString().trim().length() == 0) {
            TSnackbar snackbar = TSnackbar.make(getWindow().getDecorView(), "请选择待遇说明", TSnackbar.LENGTH_SHORT, TSnackbar.APPEAR_FROM_TOP_TO_DOWN);
            snackbar.setPromptThemBackground(Prompt.ERROR);
            snackbar.show();
        } else if (mTvLable.getText().toString().trim().length() == 0) {
            TSnackbar snackbar = TSnackbar.make(getWindow().getDecorView(), "请完善职位标签", TSnackbar.LENGTH_SHORT, TSnackbar.APPEAR_FROM_TOP_TO_DOWN);
            snackbar.setPromptThemBackground(Prompt.ERROR);
            snackbar.show();
        } else if (mTvValidity.getText().toString().trim().length() == 0) {
            TSnackbar snackbar = TSnackbar.make(getWindow().getDecorView(), "请选择职位发布时长", TSnackbar.LENGTH_SHORT, TSnackbar.APPEAR_FROM_TOP_TO_DOWN);
            snackbar.setPromptThemBackground(Prompt.ERROR);
            snackbar.show();
        } else if (mTvDescribe.getText().toString().trim().length() == 0) {
            TSnackbar snackbar = TSnackbar.make(getWindow().getDecorView(), "请填写职位描述", TSnackbar.LENGTH_SHORT, TSnackbar.APPEAR_FROM_TOP_TO_DOWN);
            snackbar.setPromptThemBackground(Prompt.ERROR);
            snackbar.show();
        } else {

            // Takes the new snapshot only after validation passes; if it equals the one from
            // onCreate the screen closes without a request.
            setNewContent();
            if (eOld.getEditContent().equals(eNew.getEditContent())) {
                finish();
            } else {
                try {
                    JSONObject params = new JSONObject();
                    // The record id is added only when editing, which is the only field that tells
                    // an update from a new position.
                    if (mJobPositionBean != null){
                        params.put("id",mJobPositionBean.getId());
                    }
                    // Company and user ids come from the stored user preferences, not from the
                    // form.
                    params.put("companyId", AppCore.getInstance(this).getUserPrefs().getCompanyId());
                    params.put("userId", AppCore.getInstance(this).getUserPrefs().getUserId());
                    params.put("cityId", mCityId);
                    params.put("positionId", mJobPositionId);
                    params.put("positionName", mEdtName.getText().toString().trim());
                    params.put("jobDesc", mTvDescribe.getText().toString().trim());
                    params.put("wpropertyId", mModeId);
                    params.put("salaryId", mPayId);
                    params.put("positionLabel", mTvLable.getText().toString().trim());
                    params.put("eduId", mXueLiId);
                    // Drops the last character, the "天" suffix, e.g. "180天" becomes "180";
                    // validation has already ensured the text is not empty.
                    params.put("releaseTime", mTvValidity.getText().toString().trim().substring(0,mTvValidity.getText().toString().trim().length()-1) );
                    params.put("workExpId", mWorkExpId);

                    new HttpUtils().postJsonData("/companyJob/save", params, new HttpUtils.HttpResultCallback() {
                        @Override
                        public void onCallbackDo(JSONObject result) {
                            try {
                                // Success is the string code "200000"; any other code shows the
                                // server's message and keeps the screen open.
                                if (result.getString("code").equals("200000")) {
                                    // View.post runs the UI work on the main thread, whatever
                                    // thread delivers the callback.
                                    mTvMode.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            TSnackbar snackbar = TSnackbar.make(getWindow().getDecorView(), "职位已提交成功，审核将在24小时内完成", TSnackbar.LENGTH_SHORT, TSnackbar.APPEAR_FROM_TOP_TO_DOWN);
                                            snackbar.setPromptThemBackground(Prompt.SUCCESS);
                                            snackbar.show();
                                            // Broadcasts the success so any EventBus subscriber
                                            // for AddPositionSuccessEvent can react.
                                            EventBus.getDefault().post(new AddPositionSuccessEvent(true));
                                            if (mJobPositionBean != null){
                                                Intent intent = new Intent();
                                                intent.putExtra("id",mJobPositionBean.getId());
                                                // Result code 10 with the record id is set only in
                                                // edit mode; a new position closes without a result.
                                                setResult(10,intent);
                                            }
                                            // Waits 2000 ms before closing so the success snackbar
                                            // can be seen.
                                            mTvMode.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    finish();
                                                }
                                            }, 2000);

                                        }
                                    });
                                } else {
                                    final String msg = result.getString("message");
                                    mTvMode.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            TSnackbar snackbar = TSnackbar.make(getWindow().getDecorView(), msg, TSnackbar.LENGTH_SHORT, TSnackbar.APPEAR_FROM_TOP_TO_DOWN);
                                            snackbar.setPromptThemBackground(Prompt.ERROR);
                                            snackbar.show();
                                        }
                                    });
                                }
                            } catch (JSONException e) {
                                // A reply without the expected keys is only logged; the user gets
                                // no message and the screen stays open.
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onTimeout() {
                            // A timeout shows the network error text on the main thread and leaves
                            // the form as filled so it can be saved again.
                            mIvBack.post(new Runnable() {
                                @Override
                                public void run() {
                                    TSnackbar snackbar = TSnackbar.make(getWindow().getDecorView(), getString(R.string.net_error_time), TSnackbar.LENGTH_SHORT, TSnackbar.APPEAR_FROM_TOP_TO_DOWN);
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
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an exact request and result code pair updates a row; a cancel or any other result
        // code leaves the label and description as they were.
        if (requestCode == 20 && resultCode == 1) {
            mTvLable.setText(data.getStringExtra("lable"));
        }
        if (requestCode == 10 && resultCode ==10){
            mTvDescribe.setText(data.getStringExtra("content"));
        }

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On a press, the keyboard is hidden when the touch lands outside the focused EditText,
        // then the event goes through normal dispatch.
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
        // Events the window did not consume fall back to onTouchEvent, the same route the
        // framework's own dispatch uses.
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
            // E.g. a box at left 40, top 300, 600 wide and 100 high gives right 640 and bottom
            // 400. A touch at (100, 350) is inside and returns false; one at (100, 450) returns
            // true.
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            // The comparisons are strict, so a touch exactly on an edge counts as outside and
            // hides the keyboard.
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
}
