/*
 * Lets the user create or edit one work-history entry of a résumé and send it to the server. When
 * a "content" parcel arrives in the intent, the form is prefilled and that entry's id is sent on
 * save; without it no id is sent. Entry and leave months come from a year-month picker, which
 * writes both the shown text and the mEntryTime/mLeaveTime fields that the request actually sends.
 * The work description comes back from EditContentActivity through onActivityResult. A successful
 * save posts refresh events on EventBus and closes the screen, and touching outside a focused
 * EditText hides the soft keyboard.
 */
package com.fenvivia.android.ui.fragment.me;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePickerView;
import com.fenvivia.android.R;
import com.fenvivia.android.app.AppCore;
import com.fenvivia.android.base.BaseAction2;
import com.fenvivia.android.entity.MyEditContent;
import com.fenvivia.android.entity.WorkExperienceBean;
import com.fenvivia.android.event.HomeEvent;
import com.fenvivia.android.event.ResumeRefEvent;
import com.fenvivia.android.helper.HttpUtils;
import com.trycatch.mysnackbar.Prompt;
import com.trycatch.mysnackbar.TSnackbar;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener itself, so the single onClick switch handles back, save, both month
 * fields and the description field.
 */
public class EditWorkExperienceActivity extends BaseAction2 implements View.OnClickListener {


    //入职
    private TextView mTvEntry;
    //离职
    private TextView mTvLeave;
    //工作内容
    private TextView mTvContent;
    //标题
    private TextView mTvTitle;
    //返回
    private ImageView mIvBack;
    //保存
    private ImageView mIvSave;
    //公司
    private EditText mEdtCompany;
    //职位
    private EditText mEdtPositio;
    //进入时间
    private String mEntryTime;
    /**
     * Leave month sent as endDate. Like mEntryTime, it is written only together with its TextView,
     * either from the loaded entry or from the picker, so the two hold the same text. Both stay
     * null for a new entry until a month is picked.
     */
    private String mLeaveTime;

    /**
     * Entry handed in for editing, or null when adding; its id is what the save request uses to
     * name an existing record.
     */
    private WorkExperienceBean.Content mContent = null;

    /**
     * 初始化控件
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_work_experience);
        initView();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        mTvEntry = (TextView) findViewById(R.id.tv_editworkexperience_entry);
        mTvContent = (TextView) findViewById(R.id.tv_editworkexperience_content);
        mTvLeave = (TextView) findViewById(R.id.tv_editworkexperience_leave);
        mTvTitle = (TextView) findViewById(R.id.tv_editworkexperience_title);
        mEdtCompany = (EditText) findViewById(R.id.edit_editworkexperience_company);
        mEdtPositio = (EditText) findViewById(R.id.edt_editworkexperience_position);
        mIvBack = (ImageView) findViewById(R.id.iv_editworkexperience_back);
        mIvSave = (ImageView) findViewById(R.id.iv_editworkexperience_save);

        //设置标题
        mTvTitle.setText(getIntent().getStringExtra("editWorkTitle"));


        //设置点击事件
        mTvContent.setOnClickListener(this);
        mTvEntry.setOnClickListener(this);
        mTvLeave.setOnClickListener(this);
        mIvBack.setOnClickListener(this);
        mIvSave.setOnClickListener(this);

        // getParcelableExtra gives null when no "content" extra was sent, which is the add case;
        // the fields then stay empty.
        mContent = getIntent().getParcelableExtra("content");
        if (mContent != null) {
            mTvContent.setText(mContent.getDescText());
            mTvEntry.setText(mContent.getBeginDate());
            mTvLeave.setText(mContent.getEndDate());
            mEdtPositio.setText(mContent.getPositionName());
            mEdtCompany.setText(mContent.getCompanyName());
            // Kept in step with the TextViews because saveInfo validates the TextView text but
            // sends these two fields.
            mEntryTime=mContent.getBeginDate();
            mLeaveTime=mContent.getEndDate();
        }
        // Runs after every field has been filled from the entry, so it works with the prefilled
        // values rather than empty ones.
        setOldContent();
    }

    @Override
    public void onClick(View view) {

        // May be null when no view holds focus; the date cases below call getWindowToken on it
        // only when it and the input manager exist.
        View v = getCurrentFocus();
        //获取输入方法管理对象
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        // The five views register this activity as their listener in initView; any other id
        // matches no case and does nothing.
        switch (view.getId()) {
            //返回
            case R.id.iv_editworkexperience_back:
                myFinish();
                break;

            //保存
            case R.id.iv_editworkexperience_save:
                saveInfo();
                break;

            //入职
            case R.id.tv_editworkexperience_entry:
                // Hides the keyboard before the picker opens; this is skipped when no view holds
                // focus.
                if (imm != null && v != null) {
                    //隐藏软键盘
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                showTimeView(R.id.tv_editworkexperience_entry);
                break;

            //离职
            case R.id.tv_editworkexperience_leave:
                if (imm != null && v != null) {
                    //隐藏软键盘
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                showTimeView(R.id.tv_editworkexperience_leave);
                break;

            //工作内容
            case R.id.tv_editworkexperience_content:
                //工作内容
                Intent intent = new Intent(this, EditContentActivity.class);
                // The current description is handed over trimmed, along with a title, a hint and a
                // length bound of 10 to 1600 characters through the extras.
                intent.putExtra("content", mTvContent.getText().toString().trim());
                intent.putExtra("title", "工作内容");
                intent.putExtra("hint","请简洁地描述工作内容");
                intent.putExtra("maxCount", 1600);
                intent.putExtra("minCount", 10);
                // Request code 0 is not checked in onActivityResult; only the result code decides
                // whether the text is taken.
                startActivityForResult(intent, 0);
                break;
        }
    }

    /**
     * 保存个人简历信息
     */
    private void saveInfo() {

        // Checks run in on-screen order: company, position, entry month, leave month, then
        // description. The first empty one shows an error snackbar and stops the save, so at most
        // one message appears per tap.
        if (mEdtCompany.getText().toString().trim().length() == 0) {
            TSnackbar.make(getWindow().getDecorView(), "请填写所在公司!", TSnackbar.LENGTH_SHORT, TSnackbar.APPEAR_FROM_TOP_TO_DOWN)
                    .setPromptThemBackground(Prompt.ERROR).show();
            return;
        }

        if (mEdtPositio.getText().toString().trim().length() == 0) {
            TSnackbar.make(getWindow().getDecorView(), "请填写你的职位!", TSnackbar.LENGTH_SHORT, TSnackbar.APPEAR_FROM_TOP_TO_DOWN)
                    .setPromptThemBackground(Prompt.ERROR).show();
            return;
        }

        if (mTvEntry.getText().toString().trim().length() == 0) {
            TSnackbar.make(getWindow().getDecorView(), "请选择入职时间!", TSnackbar.LENGTH_SHORT, TSnackbar.APPEAR_FROM_TOP_TO_DOWN)
                    .setPromptThemBackground(Prompt.ERROR).show();
            return;
        }


        if (mTvLeave.getText().toString().trim().length() == 0) {
            TSnackbar.make(getWindow().getDecorView(), "请选择离职时间!", TSnackbar.LENGTH_SHORT, TSnackbar.APPEAR_FROM_TOP_TO_DOWN)
                    .setPromptThemBackground(Prompt.ERROR).show();
            return;
        }

        if (mTvContent.getText().toString().trim().length() == 0) {
            TSnackbar.make(getWindow().getDecorView(), "请简洁地描述工作内容!", TSnackbar.LENGTH_SHORT, TSnackbar.APPEAR_FROM_TOP_TO_DOWN)
                    .setPromptThemBackground(Prompt.ERROR).show();
            return;
        }


        // Plain string comparison. With both months in the picker's yyyy.MM form (a four-digit
        // year, a dot and a two-digit month), string order equals date order. A result of zero or
        // more means the leave month is the same as or before the entry month, and that is
        // rejected, so equal months also fail.
        int entry = mTvEntry.getText().toString().trim().compareTo(mTvLeave.getText().toString().trim());

        if (entry >= 0) {
            TSnackbar.make(getWindow().getDecorView(), "离职时间不得早于入职时间!", TSnackbar.LENGTH_SHORT, TSnackbar.APPEAR_FROM_TOP_TO_DOWN)
                    .setPromptThemBackground(Prompt.ERROR).show();
            return;
        }

        doFinish();


        try {
            // Values are trimmed here too, so leading or trailing spaces never reach the server.
            JSONObject params = new JSONObject();
            //用户id
            params.put("userId", AppCore.getInstance(this).getUserPrefs().getUserId());
            //公司名
            params.put("companyName", mEdtCompany.getText().toString().trim());
            //职位名
            params.put("positionName", mEdtPositio.getText().toString().trim());
            //开始时间
            params.put("beginDate", mEntryTime);
            //结束时间
            params.put("endDate", mLeaveTime);
            //描述
            params.put("descText", mTvContent.getText().toString().trim());

            // Only the edit case sends an id; a new entry is posted without one.
            if (mContent != null) {
                params.put("id", mContent.getId());
            }
            // UI work inside these callbacks is posted through a view, so it runs on the main
            // thread.
            new HttpUtils().postJsonData("/resume/postWorkHis", params, new HttpUtils.HttpResultCallback() {
                @Override
                public void onCallbackDo(JSONObject result) {

                    try {
                        // Only the code string "200000" counts as success; any other code shows
                        // the server's message field. A missing code or message throws a
                        // JSONException that is only printed, so nothing is shown.
                        if (result.getString("code").equals("200000")) {

                            // ResumeRefEvent(true) makes subscribers that check isRef, such as
                            // EduActivity, reload their lists from the server.
                            EventBus.getDefault().post(new ResumeRefEvent(true));
                            EventBus.getDefault().post(new HomeEvent(1, 1));
                            mTvContent.post(new Runnable() {
                                @Override
                                public void run() {
                                    finish();
                                }
                            });
                        } else {
                            final String msg = result.getString("message");
                            mTvContent.post(new Runnable() {
                                @Override
                                public void run() {
                                    TSnackbar.make(getWindow().getDecorView(), msg , TSnackbar.LENGTH_SHORT, TSnackbar.APPEAR_FROM_TOP_TO_DOWN)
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
                    // A timeout only shows a snackbar and leaves the screen open, so the user can
                    // tap save again.
                    mIvBack.post(new Runnable() {
                        @Override
                        public void run() {
                            TSnackbar.make(getWindow().getDecorView(), getString(R.string.net_error_time) , TSnackbar.LENGTH_SHORT, TSnackbar.APPEAR_FROM_TOP_TO_DOWN)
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
     * 选择时间视图
     */
    private void showTimeView(final int viewId) {

        // The picker opens on the current moment. The range below runs from the same day 40 years
        // back up to today, so a current year Y allows years Y-40 to Y.
        Calendar selectedDate = Calendar.getInstance();
        Calendar startDate = Calendar.getInstance();
        Calendar endDate = Calendar.getInstance();
        Date time = new Date();
        endDate.setTime(time);
        int year = endDate.get(Calendar.YEAR);
        //最大时间
        endDate.set(year, time.getMonth(), time.getDate());
        //最小时间
        startDate.set(year - 40, time.getMonth(), time.getDate());


        // Only the year and month wheels are shown. The callback uses the captured viewId to
        // decide which field receives the chosen month.
        TimePickerView pvTime = new TimePickerView.Builder(this,
                new TimePickerView.OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date, View v) {
                        // This yyyy.MM text is the form that saveInfo's string comparison depends
                        // on.
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM");
                        String str = sdf.format(date);
                        if (viewId == R.id.tv_editworkexperience_entry) {
                            mEntryTime = str;
                            mTvEntry.setText(str);
                        } else {
                            mLeaveTime = str;
                            mTvLeave.setText(str);
                        }
                    }
                }).setType(new boolean[]{true, true, false, false, false, false})// 只显示年月
                .setLabel("年", "月", "日", "点", "分", "")
                .isCenterLabel(false)
                .setTitleBgColor(getResources().getColor(R.color.colorPrimary))
                .setSubmitColor(Color.WHITE)
                .setCancelColor(Color.WHITE)
                .setTitleColor(Color.WHITE)
                .setDividerColor(getResources().getColor(R.color.hint))
                .setTextColorCenter(getResources().getColor(R.color.ll_tv_title))
                .setContentSize(20)
                .setDate(selectedDate)
                .isCyclic(true)
                .setRangDate(startDate, endDate)
                .setBackgroundId(0xFFFFFF)
                .setDecorView(null)
                .build();
        pvTime.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 10 with a non-null content extra replaces the description. Other codes,
        // including a cancel, leave it unchanged, and requestCode is ignored.
        if (resultCode == 10 && data.getStringExtra("content") != null) {
            mTvContent.setText("" + data.getStringExtra("content"));
        }
    }

    /*************************************
     * 处理软键盘的隐藏
     *****************************************************/

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only a finger-down is checked, so the keyboard hides at most once per touch, before the
        // touch reaches the views; the event is then dispatched normally.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null) {
                    // v is non-null here because isShouldHideInput returns true only for a
                    // non-null EditText.
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        // 必不可少，否则所有的组件都不会有TouchEvent了
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        // Other actions go to the window first and fall back to the activity's own onTouchEvent
        // when no view consumes them.
        return onTouchEvent(ev);
    }

    @Override
    public  boolean isShouldHideInput(View v, MotionEvent event) {
        // Returns true only when the focused view is an EditText and the touch lies outside its
        // rectangle in window coordinates. A null view, a view that is not an EditText, or a touch
        // inside the field all return false.
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            // The bounds are strict, so a touch exactly on an edge counts as outside. For example,
            // an EditText at left 0 with width 300 keeps the keyboard for x from 1 to 299.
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
        // Adds the five trimmed values in a fixed order: description, entry, leave, position,
        // company. Two results built by this method can be compared field by field only while this
        // order stays the same.
        myEditContent.addEditContent(mTvContent.getText().toString().trim());
        myEditContent.addEditContent(mTvEntry.getText().toString().trim());
        myEditContent.addEditContent(mTvLeave.getText().toString().trim());
        myEditContent.addEditContent(mEdtPositio.getText().toString().trim());
        myEditContent.addEditContent(mEdtCompany.getText().toString().trim());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
